// Stand-in for the desktop host's embedded browser: a page's alert; setUseDefaultDialog(false) keeps
// the browser from showing it.
package com.ibm.rcp.browser.service;

public class AlertEvent {
	private final String text;
	boolean useDefaultDialog = true;

	AlertEvent(String text) {
		this.text = text;
	}

	public String getAlertText() {
		return text;
	}

	public void setUseDefaultDialog(boolean useDefaultDialog) {
		this.useDefaultDialog = useDefaultDialog;
	}
}
