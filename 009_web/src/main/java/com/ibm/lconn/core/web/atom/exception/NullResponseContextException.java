/*
 * Unchecked coding error for a missing ResponseContext, offering the usual message and cause
 * constructors of CodingErrorException.
 */
package com.ibm.lconn.core.web.atom.exception;

public class NullResponseContextException extends CodingErrorException {

	private static final long serialVersionUID = -4431577598864115277L;

	public NullResponseContextException() {
	}

	public NullResponseContextException(String message) {
		super(message);
	}

	public NullResponseContextException(Throwable cause) {
		super(cause);
	}

	public NullResponseContextException(String message, Throwable cause) {
		super(message, cause);
	}

}
