// Stand-in for the desktop host's embedded browser: answers a page's confirm question.
package com.ibm.rcp.browser.service;

public interface ConfirmListener {
	void handleConfirmDialog(ConfirmEvent event);
}
