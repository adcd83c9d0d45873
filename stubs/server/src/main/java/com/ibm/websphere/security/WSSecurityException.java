package com.ibm.websphere.security;

import java.security.GeneralSecurityException;

/** Stand-in for the application server's security error. */
public class WSSecurityException extends GeneralSecurityException {
	private static final long serialVersionUID = 1L;

	public WSSecurityException(String message) {
		super(message);
	}
}
