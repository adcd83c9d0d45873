// Stand-in for ICU's locale: a locale id over java.util.Locale, with the default per category
// (the members the workbench and the web library call).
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

	public static final ULocale ENGLISH = new ULocale(Locale.ENGLISH);

	private final Locale locale;

	public ULocale(String localeId) {
		this.locale = Locale.forLanguageTag(localeId.replace('_', '-'));
	}

	private ULocale(Locale locale) {
		this.locale = locale;
	}

	public static ULocale forLocale(Locale locale) {
		return new ULocale(locale);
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

	public Locale toLocale() {
		return locale;
	}

	public String getLanguage() {
		return locale.getLanguage();
	}

	public String getScript() {
		return locale.getScript();
	}

	public String getCountry() {
		return locale.getCountry();
	}

	/** The full id: language, script, country and variant joined by "_", e.g. "zh_Hant_TW". */
	public String getName() {
		StringBuilder b = new StringBuilder(getLanguage());
		if (getScript().length() > 0)
			b.append('_').append(getScript());
		if (getCountry().length() > 0 || locale.getVariant().length() > 0)
			b.append('_').append(getCountry());
		if (locale.getVariant().length() > 0)
			b.append('_').append(locale.getVariant());
		return b.toString();
	}

	public String toString() {
		return getBaseName();
	}
}
