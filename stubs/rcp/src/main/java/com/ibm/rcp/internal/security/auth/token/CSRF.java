// Stand-in for the desktop host's CSRF token: the value of the server's CSRF cookie.
package com.ibm.rcp.internal.security.auth.token;

import com.ibm.rcp.security.auth.HttpCookie;

import java.util.Date;

public class CSRF {
	private final HttpCookie cookie;

	public CSRF(HttpCookie cookie) {
		this.cookie = cookie;
	}

	public boolean isExpired() {
		return cookie.getExpires() != null && cookie.getExpires().before(new Date());
	}

	public String getValue() {
		return cookie.getValue();
	}
}
