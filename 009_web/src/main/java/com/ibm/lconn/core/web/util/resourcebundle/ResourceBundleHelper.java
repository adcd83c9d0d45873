package com.ibm.lconn.core.web.util.resourcebundle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of one bundle in the JVM's locale, formatted by this package's MessageFormatter
 * (its quoting rule); a missing key gives the key itself.
 */
public class ResourceBundleHelper {

	private final ResourceBundle bundle;

	public ResourceBundleHelper(String bundleName) {
		bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), ResourceBundleHelper.class.getClassLoader());
	}

	public String getString(String key, Object... args) {
		try {
			return MessageFormatter.format(bundle.getString(key), args);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
