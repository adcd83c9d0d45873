/*
 * Unchecked exception for failures inside the event origin code; each constructor only passes its
 * message and cause to RuntimeException, so callers need not declare it.
 */
package com.ibm.lconn.events.internal.impl;

/**
 * 
 * Runtime exceptions internal to the events origin component.
 *
 */
public class EventRuntimeException extends RuntimeException {
	
	private static final long serialVersionUID = -5545907275761542332L;

	public EventRuntimeException() {
		super();
	}

	public EventRuntimeException(String message) {
		super(message);
	}

	public EventRuntimeException(Throwable cause) {
		super(cause);
	}

	public EventRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
