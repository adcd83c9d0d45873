package com.ibm.lconn.core.web.exception;

/**
 * The user that the request asks to run as cannot be found.
 */
public class InvalidUserImpersonationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidUserImpersonationException() {
	}
}
