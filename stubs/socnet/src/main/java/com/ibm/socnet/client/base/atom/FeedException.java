// Stand-in for the desktop host's social-network API: a failed request or feed; its cause is the
// I/O error, or a FeedException holding the server's error text.
package com.ibm.socnet.client.base.atom;

public class FeedException extends Exception {
	private static final long serialVersionUID = 1L;

	public FeedException(String message) {
		super(message);
	}

	public FeedException(String message, Throwable cause) {
		super(message, cause);
	}
}
