// Stand-in for the desktop host's SAML token in its second form: it gives the token as a SAML object.
package com.ibm.rcp.accounts.internal.auth.module;

import com.ibm.rcp.internal.security.auth.token.SAML;
import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.SingleSignonToken2;

public class SAMLTokenImpl2 extends SAMLTokenImpl implements SingleSignonToken2 {
	public SAMLTokenImpl2(String token, AuthProperties account) {
		super(token, account);
	}

	public <E> E getTokenObject(Class<E> type) {
		return type == SAML.class ? type.cast(new SAML(token)) : null;
	}
}
