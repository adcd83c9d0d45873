package com.ibm.connections.mtconfig.interfaces;

/**
 * The settings cannot be read (yet).
 */
public class ConfigEngineNotReadyException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigEngineNotReadyException(Throwable cause) {
		super(cause);
	}
}
