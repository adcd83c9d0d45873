package com.ibm.lconn.core.web.exception;

/**
 * The request asks to run as another user, but impersonation is not allowed for it.
 */
public class InvalidImpersonationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidImpersonationException() {
	}
}
