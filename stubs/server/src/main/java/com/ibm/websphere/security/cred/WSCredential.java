package com.ibm.websphere.security.cred;

import com.ibm.websphere.security.auth.CredentialDestroyedException;

import java.nio.charset.StandardCharsets;

import javax.security.auth.login.CredentialExpiredException;

/**
 * Stand-in for the application server's credential, held in a subject's public credentials.
 */
public interface WSCredential {
	boolean isUnauthenticated();

	boolean isCurrent();

	boolean isDestroyed();

	String getSecurityName() throws CredentialExpiredException, CredentialDestroyedException;

	/** The credential's token in serialized form: here, the security name in UTF-8. */
	default byte[] getCredentialToken() throws CredentialExpiredException, CredentialDestroyedException {
		return getSecurityName().getBytes(StandardCharsets.UTF_8);
	}
}
