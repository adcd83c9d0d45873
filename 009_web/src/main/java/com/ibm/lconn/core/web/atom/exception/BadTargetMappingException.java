/*
 * Unchecked coding error for a bad target mapping; no constructor accepts a cause.
 */
package com.ibm.lconn.core.web.atom.exception;

public class BadTargetMappingException extends CodingErrorException {

	private static final long serialVersionUID = -7444638816775399624L;

	public BadTargetMappingException() {
	}

	public BadTargetMappingException(String message) {
		super(message);
	}

}
