// Stand-in for the desktop host's embedded browser: a page closes its window.
package com.ibm.rcp.browser.service;

public interface CloseWindowListener {
	void close(WindowEvent event);
}
