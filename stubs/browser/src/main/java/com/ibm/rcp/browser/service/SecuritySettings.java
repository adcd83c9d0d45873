// Stand-in for the desktop host's embedded browser: what a page may do. Scripts policy 1 allows
// scripts (0 forbids them). SWT's browser opens no pop-up window of its own either way.
package com.ibm.rcp.browser.service;

import org.eclipse.swt.browser.Browser;

public class SecuritySettings {
	private final Browser browser;

	SecuritySettings(Browser browser) {
		this.browser = browser;
	}

	public void setScriptsPolicy(int policy) {
		browser.setJavascriptEnabled(policy != 0);
	}

	public void setEnablePopups(boolean enable) {
	}
}
