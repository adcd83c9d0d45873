package com.ibm.websphere.security.auth;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the application server's error for a credential that was destroyed.
 */
public class CredentialDestroyedException extends GeneralSecurityException {
	private static final long serialVersionUID = 1L;

	public CredentialDestroyedException(String message) {
		super(message);
	}
}
