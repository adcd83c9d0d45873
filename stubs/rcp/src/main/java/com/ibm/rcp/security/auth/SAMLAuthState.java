// Stand-in for the desktop host's SAML sign-in states.
package com.ibm.rcp.security.auth;

public enum SAMLAuthState {
	STATE_Initialize, STATE_ContactingServer, STATE_LoginSuccess, STATE_LoginFailed
}
