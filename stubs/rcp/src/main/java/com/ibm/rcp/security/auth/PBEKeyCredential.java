// Stand-in for the desktop host's password credential (a private credential of a login subject).
package com.ibm.rcp.security.auth;

import javax.crypto.spec.PBEKeySpec;

public class PBEKeyCredential {
	private final String alias;
	private PBEKeySpec keySpec;

	public PBEKeyCredential(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public PBEKeySpec getKeySpec() {
		return keySpec;
	}

	public void setKeySpec(PBEKeySpec keySpec) {
		this.keySpec = keySpec;
	}
}
