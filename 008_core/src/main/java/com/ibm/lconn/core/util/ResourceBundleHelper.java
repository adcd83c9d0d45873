package com.ibm.lconn.core.util;

import com.ibm.lconn.core.util.localization.ResourceBundleCache;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of one bundle for one locale (default: the JVM's), loaded through the customization
 * aware bundle cache and formatted with MessageFormatter. A missing key gives the key itself.
 */
public class ResourceBundleHelper {

	private final ResourceBundle bundle;

	public ResourceBundleHelper(String bundleName) {
		this(bundleName, null, null);
	}

	public ResourceBundleHelper(String bundleName, Locale locale) {
		this(bundleName, locale, null);
	}

	public ResourceBundleHelper(String bundleName, ClassLoader loader) {
		this(bundleName, null, loader);
	}

	public ResourceBundleHelper(String bundleName, Locale locale, ClassLoader loader) {
		this.bundle = ResourceBundleCache.getBundle(bundleName, locale == null ? Locale.getDefault() : locale, loader);
	}

	public String getString(String key, Object... args) {
		String text;
		try {
			text = bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		if (args == null || args.length == 0) {
			return text;
		}
		return new MessageFormatter(text).format(args, new StringBuffer(), null).toString();
	}
}
