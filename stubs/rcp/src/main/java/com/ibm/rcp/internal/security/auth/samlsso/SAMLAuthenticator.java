// Stand-in for the desktop host's SAML form sign-in (one per identity provider URL). The host
// fills the identity provider's login form in a hidden browser; this stand-in does the same over
// the host's HTTP layer: it reads the login page, fills the user name and password into the form
// that has the configured field ids (else the first text and password fields), posts it, takes the
// SAMLResponse and its form action from the answer and posts that on, as the answer's page does in
// a browser, so that the server's session cookies land in the host's cookie store.
package com.ibm.rcp.internal.security.auth.samlsso;

import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.security.auth.PBEKeyCredential;
import com.ibm.rcp.security.auth.SAMLAuthState;
import com.ibm.rcp.security.auth.URLConnectionUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SAMLAuthenticator extends Job {
	public enum SAMLAuthRequestor { SERVICE }

	public enum SAMLIdPAuthType { UNKNOW }

	private static final Logger logger = Logger.getLogger(SAMLAuthenticator.class.getName());
	private static final Map<String, SAMLAuthenticator> authenticators = new HashMap<>();
	private static final Pattern FORM = Pattern.compile("(?is)<form\\b([^>]*)>(.*?)</form>");
	private static final Pattern INPUT = Pattern.compile("(?is)<input\\b([^>]*)>");
	private static final Pattern ATTR = Pattern.compile("(?is)([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	private final String authServer;
	private volatile SAMLAuthState state = SAMLAuthState.STATE_Initialize;
	private List<String> trustSites = new ArrayList<>();
	private String loginHelpText, userNameID, passwordID, submitBtnID, username, samlToken, actionUrl;
	private PBEKeyCredential cred;
	private boolean sslEnforced = true, trustedSitesEnforced;

	private SAMLAuthenticator(String authServer) {
		super(authServer);
		this.authServer = authServer;
	}

	public static SAMLAuthenticator getAuthenticater(String authServer, SAMLAuthRequestor requestor, SAMLIdPAuthType type) {
		synchronized (authenticators) {
			return authenticators.computeIfAbsent(authServer, SAMLAuthenticator::new);
		}
	}

	public void setTrustSites(List<String> sites) { trustSites = sites; }
	public void setLoginHelpText(String text) { loginHelpText = text; }
	public void setCustomUserNameID(String id) { userNameID = id; }
	public void setCustomPasswordID(String id) { passwordID = id; }
	public void setCustomSubmitBtnID(String id) { submitBtnID = id; }
	public void setUsername(String username) { this.username = username; }
	public void setCred(PBEKeyCredential cred) { this.cred = cred; }
	public void setSSLEnforced(boolean b) { sslEnforced = b; }
	public void setTrustedSitesEnforced(boolean b) { trustedSitesEnforced = b; }

	public SAMLAuthState getAuthState() { return state; }
	public void setAuthState(SAMLAuthState state) { this.state = state; }
	public String getAuthServer() { return authServer; }
	public String getSamlToken() { return samlToken; }
	public String getActionUrl() { return actionUrl; }
	public String getUsername() { return username; }

	/** This sign-in asks for no credentials of its own, so it has none to save. */
	public boolean isPersistCredentials() {
		return false;
	}

	/** Waits until the scheduled sign-in has ended. */
	public void waitForSAML() {
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected IStatus run(IProgressMonitor monitor) {
		state = SAMLAuthState.STATE_ContactingServer;
		samlToken = actionUrl = null;
		try {
			URL idp = new URL(authServer);
			if (sslEnforced && !Utils.checkSSL(idp) || trustedSitesEnforced && !Utils.checkTrustedSites(idp, trustSites))
				throw new LoginException("the identity provider " + authServer + " is not a secure trusted site");
			char[] password = cred == null || cred.getKeySpec() == null ? null : cred.getKeySpec().getPassword();
			if (username == null || username.isEmpty() || password == null || password.length == 0)
				throw new LoginException("no user name or password for " + authServer);
			String[] page = request(idp, null, true);
			Map<String, String> login = null;
			String action = null;
			for (Matcher f = FORM.matcher(page[1]); f.find() && login == null;) {
				Map<String, String> fields = new LinkedHashMap<>();
				String user = field(f.group(2), userNameID, "text", fields), pass = field(f.group(2), passwordID, "password", fields);
				if (user != null && pass != null) {
					fields.put(user, username);
					fields.put(pass, new String(password));
					login = fields;
					action = attrs(f.group(1)).getOrDefault("action", page[0]);
				}
			}
			if (login == null)
				throw new LoginException("no login form at " + page[0]);
			page = request(new URL(new URL(page[0]), action), login, true);
			for (Matcher f = FORM.matcher(page[1]); f.find() && samlToken == null;) {
				Map<String, String> fields = new LinkedHashMap<>();
				field(f.group(2), null, "", fields);
				if (fields.containsKey("SAMLResponse")) {
					samlToken = fields.get("SAMLResponse");
					actionUrl = new URL(new URL(page[0]), attrs(f.group(1)).getOrDefault("action", page[0])).toString();
					request(new URL(actionUrl), fields, false);
				}
			}
			if (samlToken == null)
				throw new LoginException("the identity provider refused " + username);
			state = SAMLAuthState.STATE_LoginSuccess;
		} catch (IOException | LoginException e) {
			logger.log(Level.WARNING, "SAML sign-in at " + authServer + " failed", e);
			state = SAMLAuthState.STATE_LoginFailed;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Collects the form's named inputs into fields and returns the name of the input whose id or
	 * name is the given one, else of the first input of the given type.
	 */
	private static String field(String form, String id, String type, Map<String, String> fields) {
		String byId = null, byType = null;
		for (Matcher m = INPUT.matcher(form); m.find();) {
			Map<String, String> a = attrs(m.group(1));
			String name = a.get("name");
			if (name == null)
				continue;
			String t = a.getOrDefault("type", "text");
			if (!t.equalsIgnoreCase("submit"))
				fields.put(name, a.getOrDefault("value", ""));
			if (id != null && !id.isEmpty() && (id.equalsIgnoreCase(a.get("id")) || id.equals(name)))
				byId = name;
			if (byType == null && t.equalsIgnoreCase(type))
				byType = name;
		}
		return byId != null ? byId : byType;
	}

	private static Map<String, String> attrs(String tag) {
		Map<String, String> a = new HashMap<>();
		for (Matcher m = ATTR.matcher(tag); m.find();)
			a.put(m.group(1).toLowerCase(), unescape(m.group(2) != null ? m.group(2) : m.group(3)));
		return a;
	}

	private static String unescape(String s) {
		return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/** GET (no fields) or POST of the fields; the final URL and the body (of the redirect's target if follow). */
	private static String[] request(URL url, Map<String, String> fields, boolean follow) throws IOException {
		URLConnection c = URLConnectionUtil.openDefaultConnection(url);
		Utils.setAgent(c);
		if (fields != null) {
			Utils.setRequestMethodAndRedirects(url, c, "POST", false);
			Properties p = new Properties();
			p.putAll(fields);
			StringBuffer body = new StringBuffer();
			Utils.fieldsToRequestString(body, p);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.US_ASCII));
			}
		}
		int rc = Utils.getResponseCode(url, c);
		if (rc >= 400)
			throw new IOException(url + " answered " + rc);
		String location = c.getHeaderField("Location");
		String text = Utils.readEntireStream(c);
		if (follow && rc >= 300 && location != null)
			return request(new URL(url, location), null, true);
		return new String[] { c.getURL().toString(), text };
	}
}
