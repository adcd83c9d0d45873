// Stand-in for the desktop host's social-network network client over HttpURLConnection, with the
// headers of 003_base's Connector (User-Agent, Accept-Language, OAuth bearer). A status of 400 or
// more throws a FeedException whose cause is a FeedException with the server's answer text.
package com.ibm.socnet.client.base.atom;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.HttpRequestHelper;
import com.ibm.lconn.client.base.common.platform.UserAgentHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUrlClient implements NetworkClient {

	public static String getUserAgent() {
		return UserAgentHelper.getUserAgent(null);
	}

	public InputStream getInputStream(String url) throws FeedException {
		return send("GET", url, null);
	}

	public InputStream postFeed(String url, InputStream entry) throws FeedException {
		return send("POST", url, entry);
	}

	public void loadFeed(AtomFeed feed) throws FeedException {
		try (InputStream in = getInputStream(feed.getUrl())) {
			feed.read(in);
		} catch (FeedException e) {
			throw e;
		} catch (Exception e) {
			throw new FeedException(feed.getUrl() + ": " + e, e);
		}
	}

	public void close() {
		// one connection per request: nothing stays open
	}

	private InputStream send(String method, String url, InputStream body) throws FeedException {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("User-Agent", getUserAgent());
			c.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
			AccountsHelper.addOAuthToken(c);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/atom+xml; charset=UTF-8");
				try (OutputStream out = c.getOutputStream()) {
					body.transferTo(out);
				}
			}
			int code = c.getResponseCode();
			if (code >= 400) {
				InputStream err = c.getErrorStream();
				String text = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8);
				throw new FeedException(method + " " + url + ": HTTP " + code, new FeedException(text));
			}
			return code == HttpURLConnection.HTTP_NO_CONTENT ? null : c.getInputStream();
		} catch (IOException e) {
			throw new FeedException(method + " " + url + ": " + e, e);
		}
	}
}
