package com.ibm.lconn.events.internal.impl;

/**
 * 
 * A {@link FatalEventException} is usually generated when the event mechanism fails due to some internal error,
 * which is not because of any inappropriate parameters sent by the event consumer.
 * 
 */
public class FatalEventException extends Exception {

	private static final long serialVersionUID = -8845206376449882872L;

	/**
	 * This exception is checked, so callers of the Events publish methods must handle it. Events
	 * wraps other failures in it and keeps the original exception as the cause.
	 */
	public FatalEventException() {
		super();
	}

	public FatalEventException(String message) {
		super(message);
	}

	public FatalEventException(Throwable cause) {
		super(cause);
	}

	public FatalEventException(String message, Throwable cause) {
		super(message, cause);
	}

}
