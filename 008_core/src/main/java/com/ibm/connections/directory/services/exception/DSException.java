package com.ibm.connections.directory.services.exception;

/**
 * A directory lookup that failed, e.g. an unreadable directory file.
 */
public class DSException extends Exception {
	private static final long serialVersionUID = 1L;

	public DSException(String message, Throwable cause) {
		super(message, cause);
	}
}
