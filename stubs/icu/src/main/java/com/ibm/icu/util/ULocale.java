// Stand-in for ICU's locale: a locale id over java.util.Locale, with the default per category
// (the members the workbench calls).
package com.ibm.icu.util;

import java.util.Locale;

public final class ULocale {
	public enum Category {
		DISPLAY(Locale.Category.DISPLAY), FORMAT(Locale.Category.FORMAT);

		final Locale.Category jdk;

		Category(Locale.Category jdk) {
			this.jdk = jdk;
		}
	}

	private final Locale locale;

	public ULocale(String localeId) {
		this.locale = Locale.forLanguageTag(localeId.replace('_', '-'));
	}

	private ULocale(Locale locale) {
		this.locale = locale;
	}

	public static ULocale getDefault(Category category) {
		return new ULocale(Locale.getDefault(category.jdk));
	}

	public static void setDefault(Category category, ULocale locale) {
		Locale.setDefault(category.jdk, locale.locale);
	}

	/** The id without keywords, e.g. "en_US". */
	public String getBaseName() {
		return locale.toString().replaceFirst("_#.*$", "");
	}

	public String toString() {
		return getBaseName();
	}
}
