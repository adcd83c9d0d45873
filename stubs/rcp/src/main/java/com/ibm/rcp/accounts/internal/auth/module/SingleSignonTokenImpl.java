// Stand-in for the desktop host's cookie single sign-on token of an account (its server's cookies
// in the host's cookie store; the caller's cookie array is not kept).
package com.ibm.rcp.accounts.internal.auth.module;

import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.SingleSignonToken;

public class SingleSignonTokenImpl implements SingleSignonToken {
	protected final AuthProperties account;

	public SingleSignonTokenImpl(Object[] cookies, AuthProperties account) {
		this.account = account;
	}
}
