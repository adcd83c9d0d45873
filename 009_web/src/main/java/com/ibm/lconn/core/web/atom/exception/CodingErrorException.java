/*
 * Unchecked base for errors in the program's own setup rather than in the request; methods need
 * not declare it, unlike BadRequestException.
 */
package com.ibm.lconn.core.web.atom.exception;

public class CodingErrorException extends RuntimeException {

	private static final long serialVersionUID = -7466183035688060656L;

	public CodingErrorException() {
	}

	public CodingErrorException(String message) {
		super(message);
	}

	public CodingErrorException(Throwable cause) {
		super(cause);
	}

	public CodingErrorException(String message, Throwable cause) {
		super(message, cause);
	}

}
