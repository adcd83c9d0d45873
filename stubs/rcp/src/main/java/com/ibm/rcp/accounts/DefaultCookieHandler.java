// Stand-in for the desktop host's cookie handler, which holds the host's one cookie store.
package com.ibm.rcp.accounts;

public class DefaultCookieHandler {
	private static final DefaultCookieHandler INSTANCE = new DefaultCookieHandler();
	private final CookieStore store = new CookieStore();

	public static DefaultCookieHandler getInstance() {
		return INSTANCE;
	}

	public CookieStore getCookieStore() {
		return store;
	}
}
