// Stand-in for the desktop host's password callback, with the SSL and trusted-sites rules the
// login prompt enforces.
package com.ibm.rcp.internal.security.auth;

import com.ibm.rcp.security.auth.PBEKeyCredential;

import javax.security.auth.callback.Callback;

public class CredCallback implements Callback {
	private final PBEKeyCredential cred;
	private boolean sslEnforced, trustedSitesEnforced;

	public CredCallback(PBEKeyCredential cred) {
		this.cred = cred;
	}

	public PBEKeyCredential getCred() { return cred; }
	public boolean isSSLEnforced() { return sslEnforced; }
	public void setSSLEnforced(boolean b) { sslEnforced = b; }
	public boolean isTrustedSitesEnforced() { return trustedSitesEnforced; }
	public void setTrustedSitesEnforced(boolean b) { trustedSitesEnforced = b; }
}
