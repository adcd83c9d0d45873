package com.ibm.ventura.internal.config.exception;

/**
 * Stand-in for the configuration provider's error: a configuration file that is missing or cannot
 * be read.
 */
public class VenturaConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public VenturaConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public VenturaConfigException(String message) {
		super(message);
	}
}
