// Stand-in for the desktop host's SAML token value (the base64 SAMLResponse).
package com.ibm.rcp.internal.security.auth.token;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SAML {
	private final String value;

	public SAML(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** True when the response is a SAML 2.0 protocol message (its namespace or Version="2.0"). */
	public static boolean isSAMLVersion20(String samlResponse) {
		String xml;
		try {
			xml = new String(Base64.getMimeDecoder().decode(samlResponse), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			xml = samlResponse;
		}
		return xml.contains("urn:oasis:names:tc:SAML:2.0:protocol") || xml.matches("(?s).*<[^>]*Response[^>]*Version=\"2\\.0\".*");
	}
}
