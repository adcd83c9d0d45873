package com.ibm.websphere.asynchbeans;

/**
 * Stand-in for the application server's failure to start work.
 */
public class WorkException extends Exception {
	private static final long serialVersionUID = 1L;

	public WorkException(String message, Throwable cause) {
		super(message, cause);
	}
}
