// Stand-in for the desktop host's SAML single sign-on token of an account.
package com.ibm.rcp.accounts.internal.auth.module;

import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.SingleSignonToken;

public class SAMLTokenImpl implements SingleSignonToken {
	protected final String token;
	protected final AuthProperties account;

	public SAMLTokenImpl(String token, AuthProperties account) {
		this.token = token;
		this.account = account;
	}
}
