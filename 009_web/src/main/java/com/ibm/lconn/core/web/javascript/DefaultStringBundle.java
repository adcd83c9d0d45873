package com.ibm.lconn.core.web.javascript;

import com.ibm.icu.util.ULocale;
import com.ibm.lconn.core.customization.ApplicationCustomization;

import java.util.ResourceBundle;

/**
 * A convenience class that can be used to provide a much simpler class that would produce
 * the "default" string bundle serialization.  Suitable for many use-cases.
 *
 *
 */
public class DefaultStringBundle extends AbstractStringBundle {
	private String bundleName;

	public DefaultStringBundle(String bundleName) {
		this.bundleName = bundleName;
	}

	@Override
	public ResourceBundle getBundle(final ULocale locale) {
		// The base name is resolved through ApplicationCustomization with the calling thread's
		// context class loader, on every call.
		return ApplicationCustomization.getInstance().getBundle(bundleName, locale.toLocale(), Thread.currentThread().getContextClassLoader());
	}
}
