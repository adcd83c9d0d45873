/*
 * Checked base exception for failures caused by the incoming request, such as an unparsable value
 * or an unsupported action, as distinct from coding errors.
 */
package com.ibm.lconn.core.web.atom.exception;

public class BadRequestException extends Exception {

	private static final long serialVersionUID = -1012051211268935998L;

	public BadRequestException() {
	}

	public BadRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	public BadRequestException(String message) {
		super(message);
	}

	public BadRequestException(Throwable cause) {
		super(cause);
	}

}
