// Stand-in for the desktop host's cookie handler, which holds the host's one cookie store. It is
// also the JVM's cookie handler once the host's connection utility (URLConnectionUtil) is used:
// the cookies that servers set on the host's HTTP connections go into the store, and requests
// carry the stored cookies that match them.
package com.ibm.rcp.accounts;

import com.ibm.rcp.security.auth.HttpCookie;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DefaultCookieHandler extends java.net.CookieHandler {
	private static final DefaultCookieHandler INSTANCE = new DefaultCookieHandler();
	private final CookieStore store = new CookieStore();

	public static DefaultCookieHandler getInstance() {
		return INSTANCE;
	}

	public CookieStore getCookieStore() {
		return store;
	}

	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
		List<String> pairs = new ArrayList<>();
		for (HttpCookie c : store.get(uri))
			pairs.add(c.getName() + "=" + c.getValue());
		return pairs.isEmpty() ? Map.of() : Map.of("Cookie", List.of(String.join("; ", pairs)));
	}

	public void put(URI uri, Map<String, List<String>> responseHeaders) {
		for (Map.Entry<String, List<String>> h : responseHeaders.entrySet()) {
			if (h.getKey() == null || !(h.getKey().equalsIgnoreCase("Set-Cookie") || h.getKey().equalsIgnoreCase("Set-Cookie2")))
				continue;
			for (String header : h.getValue()) {
				List<java.net.HttpCookie> cookies;
				try {
					cookies = java.net.HttpCookie.parse(header);
				} catch (IllegalArgumentException e) {
					continue; // not a cookie this handler can read
				}
				for (java.net.HttpCookie c : cookies) {
					String path = c.getPath();
					if (path == null) {
						String p = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
						path = p.substring(0, p.lastIndexOf('/') + 1);
					}
					Date expires = c.getMaxAge() < 0 ? null : new Date(System.currentTimeMillis() + c.getMaxAge() * 1000);
					HttpCookie cookie = new HttpCookie(c.getDomain() == null ? uri.getHost() : c.getDomain(), c.getName(), c.getValue(), path,
							expires, c.getSecure(), c.getComment());
					if (c.getMaxAge() == 0)
						store.remove(uri, cookie);
					else
						store.add(uri, cookie);
				}
			}
		}
	}
}
