// Stand-in for the desktop host's connection utility: opens a connection through the host's HTTP
// layer, where the host's cookie store (DefaultCookieHandler) keeps and sends the cookies. Such a
// connection signs in with its cookies only: no account's stored password answers a challenge.
package com.ibm.rcp.security.auth;

import com.ibm.rcp.accounts.DefaultCookieHandler;

import java.io.IOException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionUtil {
	public static URLConnection openDefaultConnection(URL url) throws IOException {
		if (CookieHandler.getDefault() != DefaultCookieHandler.getInstance())
			CookieHandler.setDefault(DefaultCookieHandler.getInstance());
		URLConnection c = url.openConnection();
		if (c instanceof HttpURLConnection)
			((HttpURLConnection) c).setAuthenticator(new Authenticator() {
				// answers no challenge
			});
		return c;
	}
}
