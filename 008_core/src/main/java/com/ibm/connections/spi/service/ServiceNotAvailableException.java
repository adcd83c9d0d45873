package com.ibm.connections.spi.service;

/**
 * A service that the configuration does not make available.
 */
public class ServiceNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
