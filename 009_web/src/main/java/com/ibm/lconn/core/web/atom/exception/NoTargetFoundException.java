/*
 * Checked bad-request failure for a request whose target cannot be found; it can be caught along
 * with other BadRequestException cases.
 */
package com.ibm.lconn.core.web.atom.exception;

public class NoTargetFoundException extends BadRequestException {

	private static final long serialVersionUID = 5032600120833765229L;

	public NoTargetFoundException() {
	}

	public NoTargetFoundException(String message) {
		super(message);
	}

	public NoTargetFoundException(Throwable cause) {
		super(cause);
	}

	public NoTargetFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
