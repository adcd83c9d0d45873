package com.ibm.connections.httpClient;

/**
 * Security settings of the application server that the HTTP clients and logins follow. Single
 * sign-on interoperability mode (the old LtpaToken cookie is sent beside LtpaToken2) is the
 * server's security property com.ibm.ws.security.ssoInteropModeEnabled, read from the system
 * properties; off unless set to true.
 */
public final class SecurityConfigHelper {

	public static final String SSO_INTEROP_MODE_PROPERTY = "com.ibm.ws.security.ssoInteropModeEnabled";

	private SecurityConfigHelper() {
	}

	public static boolean is_ssoInteropModeEnabled() {
		return Boolean.getBoolean(SSO_INTEROP_MODE_PROPERTY);
	}
}
