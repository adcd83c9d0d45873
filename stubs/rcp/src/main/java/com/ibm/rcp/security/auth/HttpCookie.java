// Stand-in for the desktop host's cookie value kept in its cookie store.
package com.ibm.rcp.security.auth;

import java.util.Date;

public class HttpCookie {
	private final String domain, name, value, path;
	private final Date expires;
	private final boolean secure;
	private String comment;

	public HttpCookie(String domain, String name, String value, String path, Date expires, boolean secure) {
		this.domain = domain;
		this.name = name;
		this.value = value;
		this.path = path;
		this.expires = expires;
		this.secure = secure;
	}

	/** A cookie as a server set it, with its comment (Set-Cookie version 1). */
	public HttpCookie(String domain, String name, String value, String path, Date expires, boolean secure, String comment) {
		this(domain, name, value, path, expires, secure);
		this.comment = comment;
	}

	public String getDomain() { return domain; }
	public String getName() { return name; }
	public String getValue() { return value; }
	public String getPath() { return path; }
	public Date getExpires() { return expires; }
	public boolean isSecure() { return secure; }
	public String getComment() { return comment; }
}
