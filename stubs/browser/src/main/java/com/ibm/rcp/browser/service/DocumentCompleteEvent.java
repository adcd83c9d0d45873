// Stand-in for the desktop host's embedded browser: a loaded page and its DOM (an HTML document
// that is also the target of the page's DOM events).
package com.ibm.rcp.browser.service;

import org.w3c.dom.html.HTMLDocument;

public class DocumentCompleteEvent {
	private final HTMLDocument document;

	DocumentCompleteEvent(HTMLDocument document) {
		this.document = document;
	}

	/** The main page, not a frame, has loaded. */
	public boolean isFinalComplete() {
		return true;
	}

	public HTMLDocument getDocument() {
		return document;
	}
}
