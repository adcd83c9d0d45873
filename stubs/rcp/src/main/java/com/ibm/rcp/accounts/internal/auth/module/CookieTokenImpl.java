// Stand-in for the desktop host's cookie token: the account server's cookies in the host's cookie store.
package com.ibm.rcp.accounts.internal.auth.module;

import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.HttpCookie;
import com.ibm.rcp.security.auth.SingleSignonToken2;

public class CookieTokenImpl implements SingleSignonToken2 {
	private final AuthProperties account;

	public CookieTokenImpl(AuthProperties account) {
		this.account = account;
	}

	public <E> E getTokenObject(Class<E> type) {
		return type == HttpCookie[].class ? type.cast(Utils.getCookies(account).toArray(new HttpCookie[0])) : null;
	}
}
