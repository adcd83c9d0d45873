// Stand-in for the desktop host's SAML token in its second form: it gives the token as a SAML object.
// It is not a SAMLTokenImpl: a module that replaces the subject's first-form tokens keeps this one.
package com.ibm.rcp.accounts.internal.auth.module;

import com.ibm.rcp.internal.security.auth.token.SAML;
import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.SingleSignonToken2;

public class SAMLTokenImpl2 implements SingleSignonToken2 {
	protected final String token;
	protected final AuthProperties account;

	public SAMLTokenImpl2(String token, AuthProperties account) {
		this.token = token;
		this.account = account;
	}

	public <E> E getTokenObject(Class<E> type) {
		return type == SAML.class ? type.cast(new SAML(token)) : null;
	}
}
