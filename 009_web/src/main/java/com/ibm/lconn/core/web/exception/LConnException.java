package com.ibm.lconn.core.web.exception;

/**
 * A failure of the web library that its caller must handle, such as a missing configuration
 * value.
 */
public class LConnException extends Exception {

	private static final long serialVersionUID = 1L;

	public LConnException(String message) {
		super(message);
	}

	public LConnException(Throwable cause) {
		super(cause);
	}
}
