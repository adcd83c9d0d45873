// Stand-in for the desktop host's cookie store: cookies kept in memory per host name, expired
// ones dropped.
package com.ibm.rcp.accounts;

import com.ibm.rcp.security.auth.HttpCookie;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CookieStore {
	private final List<HttpCookie> cookies = new ArrayList<>();

	public synchronized List<HttpCookie> get(URI uri) {
		List<HttpCookie> l = new ArrayList<>();
		Date now = new Date();
		cookies.removeIf(c -> c.getExpires() != null && c.getExpires().before(now));
		for (HttpCookie c : cookies)
			if (matches(c, uri))
				l.add(c);
		return l;
	}

	public synchronized void add(URI uri, HttpCookie cookie) {
		cookies.removeIf(c -> same(c, cookie));
		cookies.add(cookie);
	}

	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		return cookies.removeIf(c -> same(c, cookie));
	}

	private static boolean matches(HttpCookie c, URI uri) {
		String host = uri.getHost() == null ? "" : uri.getHost();
		String d = c.getDomain() == null ? host : c.getDomain();
		boolean domainOk = host.equalsIgnoreCase(d) || host.toLowerCase().endsWith("." + d.toLowerCase().replaceFirst("^\\.", ""));
		String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		return domainOk && (c.getPath() == null || path.startsWith(c.getPath()))
				&& (!c.isSecure() || "https".equalsIgnoreCase(uri.getScheme()));
	}

	private static boolean same(HttpCookie a, HttpCookie b) {
		return a.getName().equals(b.getName()) && String.valueOf(a.getDomain()).equalsIgnoreCase(String.valueOf(b.getDomain()))
				&& String.valueOf(a.getPath()).equals(String.valueOf(b.getPath()));
	}
}
