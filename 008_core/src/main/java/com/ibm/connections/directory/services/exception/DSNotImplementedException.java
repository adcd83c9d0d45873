package com.ibm.connections.directory.services.exception;

/**
 * A directory lookup that this directory does not offer.
 */
public class DSNotImplementedException extends DSException {
	private static final long serialVersionUID = 1L;

	public DSNotImplementedException(String message) {
		super(message, null);
	}
}
