// Stand-in for the desktop host's callback that hands a text to the login prompt.
package com.ibm.rcp.internal.security.auth;

import javax.security.auth.callback.Callback;

public class OutputCallback implements Callback {
	private final String text;

	public OutputCallback(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
