package com.ibm.lconn.core.web.css;

import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

/**
 * The theme settings of the deployment, from the generic properties of the configuration:
 * com.ibm.lconn.core.web.css.oneui3 (default true) and com.ibm.lconn.core.web.css.defaultTheme
 * (default "default").
 */
public class ThemeConfiguration {

	public static final String PROP_ONEUI3 = "com.ibm.lconn.core.web.css.oneui3";
	public static final String PROP_DEFAULT_THEME = "com.ibm.lconn.core.web.css.defaultTheme";

	/** Whether pages use the OneUI 3 styles (else OneUI 2). */
	public static boolean useOneUI3() {
		return Boolean.parseBoolean(VenturaConfigurationHelper.Factory.getInstance().getGenericProperties().getProperty(PROP_ONEUI3, "true"));
	}

	/** The id of the theme used when a page names none. */
	public static String getDefaultThemeId() {
		return VenturaConfigurationHelper.Factory.getInstance().getGenericProperties().getProperty(PROP_DEFAULT_THEME, "default");
	}
}
