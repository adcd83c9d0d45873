/*
 * Unchecked coding error for a target without an action; constructors take only a message or
 * nothing.
 */
package com.ibm.lconn.core.web.atom.exception;

public class NoActionForTargetException extends CodingErrorException {

	private static final long serialVersionUID = 8229910405870790914L;

	public NoActionForTargetException() {

	}

	public NoActionForTargetException(String message) {
		super(message);
	}

}
