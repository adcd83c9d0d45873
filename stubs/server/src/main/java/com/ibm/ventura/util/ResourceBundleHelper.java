package com.ibm.ventura.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the configuration provider's message helper: reads a message bundle and formats
 * its messages with MessageFormat. Built from a class, it uses the bundle "<package>_resources" of
 * the class's package or of the nearest enclosing package that has one. A key without a message
 * (or no bundle at all) is returned as it is.
 */
public class ResourceBundleHelper {

	private ResourceBundle bundle;

	public ResourceBundleHelper(Class<?> c) {
		for (String pkg = c.getPackage().getName(); bundle == null && !pkg.isEmpty();
				pkg = pkg.contains(".") ? pkg.substring(0, pkg.lastIndexOf('.')) : "") {
			bundle = load(pkg + "_resources", c.getClassLoader());
		}
	}

	public ResourceBundleHelper(String baseName) {
		bundle = load(baseName, Thread.currentThread().getContextClassLoader());
	}

	private static ResourceBundle load(String baseName, ClassLoader loader) {
		try {
			return ResourceBundle.getBundle(baseName, java.util.Locale.getDefault(), loader);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	public String getString(String key, Object... args) {
		if (bundle == null || !bundle.containsKey(key)) {
			return key;
		}
		return args.length == 0 ? bundle.getString(key) : MessageFormat.format(bundle.getString(key), args);
	}
}
