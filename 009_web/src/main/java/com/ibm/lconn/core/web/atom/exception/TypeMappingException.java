package com.ibm.lconn.core.web.atom.exception;

/**
 * An exception thrown to declare a bind failure between a container bean field and the method argument value.
 * For example, this exception is thrown when an object parameter cannot be mapped from the container request.
 */
public class TypeMappingException extends BadRequestException {

	/**
	 * Extends BadRequestException, so a failed bind is reported to the client rather than treated
	 * as a coding error.
	 */
	private static final long serialVersionUID = -9096999702238736288L;

	public TypeMappingException() {
	}

	public TypeMappingException(String message) {
		super(message);
	}

	public TypeMappingException(Throwable cause) {
		super(cause);
	}

	public TypeMappingException(String message, Throwable cause) {
		super(message, cause);
	}

}
