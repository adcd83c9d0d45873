package com.ibm.ventura.internal.config.exception;

/**
 * Stand-in for the configuration helper's error: the configuration cannot be read. Unchecked, as
 * its callers catch it around calls that declare nothing.
 */
public class VenturaConfigHelperException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public VenturaConfigHelperException(String message, Throwable cause) {
		super(message, cause);
	}

	public VenturaConfigHelperException(Throwable cause) {
		super(cause);
	}
}
