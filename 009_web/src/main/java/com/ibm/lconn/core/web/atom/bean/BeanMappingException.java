/*
 * Unchecked error thrown when a bean class or method cannot be mapped, for example a request
 * method whose return type is not a ResponseContext.
 */
package com.ibm.lconn.core.web.atom.bean;

import com.ibm.lconn.core.web.atom.exception.CodingErrorException;

public class BeanMappingException extends CodingErrorException {

	private static final long serialVersionUID = -8778185217261024893L;

	public BeanMappingException() {
	}

	public BeanMappingException(String message, Throwable cause) {
		super(message, cause);
	}

	public BeanMappingException(String message) {
		super(message);
	}

	public BeanMappingException(Throwable cause) {
		super(cause);
	}

}
