// Stand-in for the desktop host's SAML token value.
package com.ibm.rcp.internal.security.auth.token;

public class SAML {
	private final String value;

	public SAML(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
