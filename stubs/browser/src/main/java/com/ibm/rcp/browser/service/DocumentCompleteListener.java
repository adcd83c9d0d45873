// Stand-in for the desktop host's embedded browser: told when a page has loaded.
package com.ibm.rcp.browser.service;

public interface DocumentCompleteListener {
	void changed(DocumentCompleteEvent event);
}
