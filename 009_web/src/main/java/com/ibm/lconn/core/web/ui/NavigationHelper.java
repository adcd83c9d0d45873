/*
 * Hands out one shared instance whose methods do no work: isInitialized and init always return
 * true, and both the header and the footer methods return the same fixed deprecation text whatever
 * arguments they get.
 */
package com.ibm.lconn.core.web.ui;

import java.util.Locale;

/**
 * Singleton stub whose methods no longer do any work.
 */
public class NavigationHelper {

	private static final NavigationHelper _instance = new NavigationHelper();

	public boolean isInitialized() {
		return true;
	}

	public static NavigationHelper getInstance() {
		return _instance;
	}
 
	public synchronized boolean init(String currentApp, String applicationName) {
		return true;
	}

	public String getLocalizedFooter(Locale userLocale, boolean linkToLogin, boolean hideFooterText) {
		return "NavigationHelper is deprecated";
	}

	public String getLocalizedHeader(Locale userLocale, boolean linkToLogin,
			String currentAppKey, String currentAppClassName,
			String currentAppDisplayName, String divID) {
	    return "NavigationHelper is deprecated";
	}
}
