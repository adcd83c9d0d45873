package com.ibm.lconn.core.web.ui.resources;

import com.ibm.lconn.core.util.ResourceBundleHelper;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Caches resource bundle helpers by bundle name and locale.
 */
public class NavResourceHelper {
	
	private static Map<String, ResourceBundleHelper> bundleMap;
	static {
		bundleMap = new TreeMap<String, ResourceBundleHelper>();
	}
	
	public static synchronized ResourceBundleHelper getResourceHelper(String bundleName, Locale locale) {
		// Keeps one helper per bundle and locale, e.g. "a.b.ui en_US", built on the first request
		// and reused afterwards.
		String key = bundleName + ' ' + locale;
		if(null == bundleMap.get(key)) {
			ResourceBundleHelper rbh = new ResourceBundleHelper(bundleName, locale, NavResourceHelper.class.getClassLoader());			
			bundleMap.put(key, rbh);
		}
		return bundleMap.get(key);
	}
}
