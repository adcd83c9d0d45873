package com.ibm.connections.directory.services.exception;

/**
 * A directory search that found more entries than its limit.
 */
public class DSSizeLimitExceededException extends DSException {
	private static final long serialVersionUID = 1L;

	public DSSizeLimitExceededException(String message) {
		super(message, null);
	}
}
