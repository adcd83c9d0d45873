package com.ibm.lconn.core.web.atom.exception;

/**
 * Checked bad request raised when no bean method handles the requested collection action.
 */
public class UnsupportedActionMethodException extends BadRequestException {

	private static final long serialVersionUID = 6339737491678422900L;

	public UnsupportedActionMethodException() {
	}

	public UnsupportedActionMethodException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedActionMethodException(String message) {
		super(message);
	}

	public UnsupportedActionMethodException(Throwable cause) {
		super(cause);
	}

}
