package com.ibm.lconn.events.internal.resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the event framework's messages (com/ibm/lconn/events/internal_resources.properties) for
 * the loggers and exceptions of a class, formatting their arguments with MessageFormat. A key
 * without a message is returned as it is.
 */
public class ResourceBundleHelper {

	private static final String BUNDLE_NAME = "com.ibm.lconn.events.internal_resources";

	private ResourceBundle bundle = null;

	public ResourceBundleHelper(Class<?> c) {
		try {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), c.getClassLoader());
		} catch (MissingResourceException e) {
			// no bundle: keys are returned as they are
		}
	}

	public String getString(String key, Object... args) {
		if (bundle == null || !bundle.containsKey(key)) {
			return key;
		}
		return MessageFormat.format(bundle.getString(key), args);
	}
}
