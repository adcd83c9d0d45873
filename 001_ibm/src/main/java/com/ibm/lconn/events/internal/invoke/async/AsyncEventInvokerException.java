/*
 * Exception for async invoker failures, built on EventRuntimeException; the factory throws it when
 * the default invoker class does not implement AsyncEventInvoker.
 */
package com.ibm.lconn.events.internal.invoke.async;

import com.ibm.lconn.events.internal.impl.EventRuntimeException;

public class AsyncEventInvokerException extends EventRuntimeException {

	private static final long serialVersionUID = 1692026421476609397L;

	public AsyncEventInvokerException() {
		super();
	}

	public AsyncEventInvokerException(String message) {
		super(message);
	}

	public AsyncEventInvokerException(Throwable t) {
		super(t);
	}

	public AsyncEventInvokerException(String message, Throwable t) {
		super(message, t);
	}
}
