package com.ibm.lconn.core.web.resources;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the web library, from the bundle com/ibm/lconn/core/web/resources/messages in
 * the server's default locale.
 */
public final class Messages {

	private static final String BUNDLE_NAME = "com.ibm.lconn.core.web.resources.messages";

	private static final Messages INSTANCE = new Messages();

	private Messages() {
	}

	public static Messages getBundle() {
		return INSTANCE;
	}

	/**
	 * @return the message of key with {0}, {1}, ... replaced by args; the key itself if the
	 *         bundle has no such message
	 */
	public String getString(String key, Object... args) {
		try {
			return MessageFormat.format(ResourceBundle.getBundle(BUNDLE_NAME).getString(key), args);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
