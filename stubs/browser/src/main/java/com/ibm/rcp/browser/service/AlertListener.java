// Stand-in for the desktop host's embedded browser: told of a page's alert.
package com.ibm.rcp.browser.service;

public interface AlertListener {
	void handleAlertDialog(AlertEvent event);
}
