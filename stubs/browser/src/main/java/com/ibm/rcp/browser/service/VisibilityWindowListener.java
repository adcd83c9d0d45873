// Stand-in for the desktop host's embedded browser: a page's window is to be hidden or shown.
package com.ibm.rcp.browser.service;

public interface VisibilityWindowListener {
	void hide(WindowEvent event);

	void show(WindowEvent event);
}
