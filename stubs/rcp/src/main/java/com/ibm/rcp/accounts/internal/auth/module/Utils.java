// Stand-in for the desktop host's login-module helpers: credentials in the shared state, the
// account server's cookies in the host's cookie store, HTTP connection settings and the host's
// SSL and trusted-sites rules (trusted sites: preference com.ibm.rcp.security.auth/trustedSites,
// comma-separated site URLs).
package com.ibm.rcp.accounts.internal.auth.module;

import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.accounts.CookieStore;
import com.ibm.rcp.accounts.DefaultCookieHandler;
import com.ibm.rcp.security.auth.AuthProperties;
import com.ibm.rcp.security.auth.HttpCookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.Platform;

public class Utils {
	/** The shared-state list of credential ids that the credential writer module saves. */
	public static final String PBE_KEY_WRITER_LIST = "pbeKeyWriterList";

	public static void removePrivateCredentials(Subject subject, Class<?> type) {
		subject.getPrivateCredentials().removeIf(type::isInstance);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void addCredentialToSharedState(Map sharedState, String credentialId) {
		List<String> l = (List<String>) sharedState.get(PBE_KEY_WRITER_LIST);
		if (l == null) {
			l = new ArrayList<>();
			sharedState.put(PBE_KEY_WRITER_LIST, l);
		}
		if (!l.contains(credentialId))
			l.add(credentialId);
	}

	public static AccountsManager getAccountsAdapter() {
		return AccountsManagerFactory.getAccountsManager();
	}

	/** The cookies the host's cookie store holds for the account's server. */
	public static List<HttpCookie> getCookies(AuthProperties account) {
		URI uri = serverUri(account);
		return uri == null ? new ArrayList<>() : DefaultCookieHandler.getInstance().getCookieStore().get(uri);
	}

	public static void removeCookies(AuthProperties account, List<HttpCookie> cookies) {
		URI uri = serverUri(account);
		CookieStore store = DefaultCookieHandler.getInstance().getCookieStore();
		for (HttpCookie c : cookies)
			store.remove(uri, c);
	}

	private static URI serverUri(AuthProperties account) {
		try {
			String server = account.getProperty("server");
			return server == null ? null : new URI(server);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	public static void setFollowRedirects(URL url, URLConnection conn, boolean follow) {
		if (conn instanceof HttpURLConnection)
			((HttpURLConnection) conn).setInstanceFollowRedirects(follow);
	}

	public static void setAgent(URLConnection conn) {
		conn.setRequestProperty("User-Agent", System.getProperty("http.agent", "Mozilla/5.0 (desktop host)"));
	}

	public static void setRequestMethodAndRedirects(URL url, URLConnection conn, String method, boolean follow) throws IOException {
		if (conn instanceof HttpURLConnection)
			((HttpURLConnection) conn).setRequestMethod(method);
		setFollowRedirects(url, conn, follow);
	}

	public static int setRedirectsAndGetResponseCode(URL url, URLConnection conn, boolean follow) throws IOException {
		setFollowRedirects(url, conn, follow);
		return getResponseCode(url, conn);
	}

	/** The HTTP status, or -1 for a connection that is not HTTP. */
	public static int getResponseCode(URL url, URLConnection conn) throws IOException {
		return conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : -1;
	}

	/** The answer's body (the error body for an HTTP error) as UTF-8 text. */
	public static String readEntireStream(URLConnection conn) throws IOException {
		InputStream in = conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 400
				? ((HttpURLConnection) conn).getErrorStream() : conn.getInputStream();
		if (in == null)
			return "";
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			i.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** Appends the fields as an application/x-www-form-urlencoded body. */
	public static void fieldsToRequestString(StringBuffer sb, Properties fields) {
		for (String name : fields.stringPropertyNames()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(fields.getProperty(name), StandardCharsets.UTF_8));
		}
	}

	public static List<String> getTrustedSites() {
		List<String> sites = new ArrayList<>();
		for (String s : Platform.getPreferencesService().getString("com.ibm.rcp.security.auth", "trustedSites", "", null).split(","))
			if (!s.trim().isEmpty())
				sites.add(s.trim());
		return sites;
	}

	/** True when the location's host is a listed site's host or under it (a site "example.com" covers "sso.example.com"). */
	public static boolean checkTrustedSites(URL location, List<String> sites) throws LoginException {
		String host = location.getHost().toLowerCase();
		for (String site : sites) {
			String h;
			try {
				h = new URL(site).getHost().toLowerCase();
			} catch (MalformedURLException e) {
				h = site.toLowerCase();
			}
			if (host.equals(h) || host.endsWith("." + h))
				return true;
		}
		return false;
	}

	public static boolean checkSSL(URL location) throws LoginException {
		return "https".equalsIgnoreCase(location.getProtocol());
	}
}
