package com.ibm.lconn.core.web.ui.resources;

import com.ibm.lconn.core.util.ResourceBundleHelper;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Caches resource bundle helpers by locale.
 */
public class NavResourceHelper {
	
	private static Map<String, ResourceBundleHelper> bundleMap;
	static {
		bundleMap = new TreeMap<String, ResourceBundleHelper>();
	}
	
	public static ResourceBundleHelper getResourceHelper(String bundleName, Locale locale) {
		// Keeps one helper per locale string, e.g. "en_US", built on the first request and reused
		// afterwards.
		if(null == bundleMap.get(locale.toString())) {
			ResourceBundleHelper rbh = new ResourceBundleHelper(bundleName, locale, NavResourceHelper.class.getClassLoader());			
			bundleMap.put(locale.toString(), rbh);
		}
		return bundleMap.get(locale.toString());
	}
}
