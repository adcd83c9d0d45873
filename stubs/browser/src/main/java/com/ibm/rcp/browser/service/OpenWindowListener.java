// Stand-in for the desktop host's embedded browser: a page asks for a new window.
package com.ibm.rcp.browser.service;

public interface OpenWindowListener {
	void open(WindowEvent event);
}
