// Remote-server stand-in: the sign-in services the desktop plug-ins call. For 003_base the OAuth 2
// security configuration, authorization page (PKCE: the code_verifier is checked against the
// code_challenge) and token endpoint (authorization_code and refresh_token grants). For
// 007_smartcloud a plain identity provider: auth endpoint discovery, basic login answering a SAML
// form (federated users) or session cookies, the SAML post target, the CSRF token endpoint and a
// browser login form. For the desktop host's form sign-in of an account: j_security_check.
package stubs.remoteserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.remoteserver.RemoteServer.Call;
import stubs.remoteserver.RemoteServer.Fail;
import stubs.remoteserver.Store.Grant;
import stubs.remoteserver.Store.User;

final class SignIn {

	private static final SecureRandom RANDOM = new SecureRandom();
	private final Store store;

	SignIn(Store store) {
		this.store = store;
	}

	boolean handle(Call c) throws IOException {
		switch (c.method + " " + c.path) {
		case "GET /mobile/homepage/SecurityConfiguration":
			// flat JSON read by a comma splitter: no spaces, no commas inside values
			c.json(200, Store.map("OAuthAuthorizationURL", c.base + "/oauth2/authorize", "OAuthTokenURL", c.base + "/oauth2/token",
					"OAuthClientId", clientId(), "OAuthScopes", store.setting("oauthScopes", "openid offline_access").replace(" ", "%20")));
			return true;
		case "GET /oauth2/authorize":
			authorizePage(c, c.q, null);
			return true;
		case "POST /oauth2/authorize":
			authorize(c);
			return true;
		case "POST /oauth2/token":
			token(c);
			return true;
		case "GET /eai/info/getAuthEndpoint": {
			User u = store.find(c.q("loginName"));
			String type = u == null ? "basic" : u.authType;
			String path = "basic".equals(type) ? "/idp/sso" : "/idp/login";
			c.json(200, Store.map("AuthEndpointInfo", Store.map("url", c.base + path + "?authType=" + type)));
			return true;
		}
		case "GET /idp/sso":
			basicLogin(c);
			return true;
		case "GET /idp/login":
			loginForm(c, c.q("target"), null);
			return true;
		case "POST /idp/login": {
			Map<String, String> f = c.form();
			User u = store.login(f.getOrDefault("username", ""), f.getOrDefault("password", ""));
			if (u == null) {
				loginForm(c, f.get("target"), "Wrong user name or password");
				return true;
			}
			newSession(c, u);
			c.html(200, samlForm(c, u, f.getOrDefault("target", c.base + "/")));
			return true;
		}
		case "POST /sps/saml/post": {
			Map<String, String> f = c.form();
			User u = assertion(f.get("SAMLResponse"));
			if (u == null)
				throw new Fail(403, "Unknown or used SAML response");
			newSession(c, u);
			String target = f.containsKey("RelayState") ? f.get("RelayState") : f.get("TARGET");
			c.redirect(302, target == null || target.isEmpty() ? c.base + "/" : target);
			return true;
		}
		case "GET /manage/resource/getSSOToken": {
			User u = c.needUser();
			String token = random(32);
			c.header("Set-Cookie", "rest_csrf_token=" + token + "; Version=1; Comment=rest_csrf_token; Path=/");
			c.json(200, Store.map("token", token));
			return true;
		}
		default:
			return false;
		}
	}

	private String clientId() {
		return store.setting("oauthClientId", "conn-dsk-plugin");
	}

	private void checkRequest(Map<String, String> p) {
		if (!"code".equals(p.get("response_type")) || !clientId().equals(p.get("client_id")) || p.get("redirect_uri") == null
				|| p.get("code_challenge") == null)
			throw new Fail(400, "Needs response_type=code, client_id=" + clientId() + ", redirect_uri and code_challenge");
	}

	private void authorizePage(Call c, Map<String, String> p, String error) {
		checkRequest(p);
		StringBuilder sb = new StringBuilder("<html><head><title>Sign in</title></head><body><h1>Sign in to Connections</h1>");
		if (error != null)
			sb.append("<p class=\"error\">").append(Store.escapeXml(error)).append("</p>");
		sb.append("<form method=\"post\" action=\"").append(Store.escapeXml(c.base)).append("/oauth2/authorize\">");
		for (String k : new String[] { "response_type", "client_id", "redirect_uri", "state", "code_challenge", "code_challenge_method", "scope" })
			if (p.get(k) != null)
				sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(Store.escapeXml(p.get(k))).append("\">");
		sb.append("<p>E-mail <input type=\"text\" id=\"Email\" name=\"username\" value=\"\"></p>")
				.append("<p>Password <input type=\"password\" id=\"Password\" name=\"password\" value=\"\"></p>")
				.append("<p><input type=\"submit\" id=\"signin\" value=\"Sign in\"></p></form></body></html>");
		c.html(200, sb.toString());
	}

	private void authorize(Call c) throws IOException {
		Map<String, String> f = c.form();
		checkRequest(f);
		User u = store.login(f.getOrDefault("username", ""), f.getOrDefault("password", ""));
		if (u == null) {
			authorizePage(c, f, "Wrong user name or password");
			return;
		}
		Grant g = new Grant();
		g.user = u;
		g.clientId = f.get("client_id");
		g.redirectUri = f.get("redirect_uri");
		g.challenge = f.get("code_challenge");
		// Any method other than S256, an unknown one included, is later checked as plain; RFC 7636
		// has the authorization endpoint reject an unsupported code_challenge_method with an
		// invalid_request error instead.
		g.method = f.getOrDefault("code_challenge_method", "plain");
		g.expires = System.currentTimeMillis() + 600_000;
		String code = random(40);
		store.codes.put(code, g);
		String state = f.get("state");
		c.redirect(302, g.redirectUri + (g.redirectUri.contains("?") ? "&" : "?") + "code=" + code
				+ (state == null ? "" : "&state=" + state));
	}

	private void token(Call c) throws IOException {
		Map<String, String> f = c.form();
		User u;
		if ("authorization_code".equals(f.get("grant_type"))) {
			Grant g = store.codes.remove(f.getOrDefault("code", ""));
			if (g == null || g.expires < System.currentTimeMillis())
				throw tokenError("invalid_grant", "unknown or expired code");
			if (!g.clientId.equals(f.get("client_id")) || !g.redirectUri.equals(f.get("redirect_uri")))
				throw tokenError("invalid_grant", "client_id or redirect_uri differ from the authorization request");
			String verifier = f.getOrDefault("code_verifier", "");
			String computed = "S256".equals(g.method) ? s256(verifier) : verifier;
			// Only an empty verifier is refused here; RFC 7636 requires a code_verifier of 43 to
			// 128 characters from its unreserved set, a length and alphabet this stub does not
			// enforce.
			if (verifier.isEmpty() || !computed.equals(g.challenge))
				throw tokenError("invalid_grant", "code_verifier does not match code_challenge");
			u = g.user;
		} else if ("refresh_token".equals(f.get("grant_type"))) {
			Object[] r = store.refreshTokens.remove(f.getOrDefault("refresh_token", ""));
			if (r == null || (Long) r[1] < System.currentTimeMillis())
				throw tokenError("invalid_grant", "unknown or expired refresh token");
			if (!clientId().equals(f.get("client_id")))
				throw tokenError("invalid_client", "unknown client_id");
			u = (User) r[0];
		} else
			throw tokenError("unsupported_grant_type", "use authorization_code or refresh_token");
		long access = Long.parseLong(store.setting("accessTokenSeconds", "7200"));
		long refresh = Long.parseLong(store.setting("refreshTokenSeconds", "2592000"));
		String at = random(48), rt = random(48);
		store.accessTokens.put(at, new Object[] { u, System.currentTimeMillis() + access * 1000 });
		store.refreshTokens.put(rt, new Object[] { u, System.currentTimeMillis() + refresh * 1000 });
		c.json(200, Store.map("access_token", at, "token_type", "Bearer", "expires_in", access, "refresh_token", rt,
				"refresh_expires_in", refresh, "scope", store.setting("oauthScopes", "openid offline_access")));
	}

	/** PKCE S256: base64url, unpadded, of the SHA-256 of the verifier. */
	private static String s256(String verifier) {
		try {
			return Base64.getUrlEncoder().withoutPadding()
					.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Fail tokenError(String error, String description) {
		return new Fail(400, "application/json; charset=UTF-8", Store.json(Store.map("error", error, "error_description", description)));
	}

	/** Basic sign-in at the identity provider: a SAML form for federated users, else cookies. */
	private void basicLogin(Call c) {
		User u = c.needUser();
		if (u.federated) {
			c.html(200, samlForm(c, u, c.q.getOrDefault("TARGET", c.base + "/")));
		} else {
			newSession(c, u);
			c.html(200, "<html><body><p>Signed in as " + Store.escapeXml(u.name) + "</p></body></html>");
		}
	}

	/** The form sign-in under a context root (j_username, j_password): a session and a redirect to the root, or 401. */
	boolean formLogin(Call c) throws IOException {
		if (!c.method.equals("POST"))
			return false;
		Map<String, String> f = c.form();
		User u = store.login(f.getOrDefault("j_username", ""), f.getOrDefault("j_password", ""));
		// A failed form login gives a 401 here, and a successful one goes to the context root; a
		// Java servlet container's form login shows its configured error page on failure and
		// returns to the originally requested resource on success.
		if (u == null)
			throw new Fail(401, "Wrong user name or password");
		newSession(c, u);
		c.redirect(302, c.base + c.path.substring(0, c.path.length() - "/j_security_check".length()));
		return true;
	}

	/** A page that posts a fresh SAML 2.0 response for the user to this server's SAML target. */
	private String samlForm(Call c, User u, String target) {
		String id = "_" + UUID.randomUUID();
		store.samlAssertions.put(id, u);
		String now = Store.iso(store.now());
		// This response and its assertion carry no signature, conditions or audience, and the post
		// target accepts one by its ID alone, once; a SAML 2.0 service provider normally requires
		// a signed response or assertion.
		String saml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
				+ " ID=\"" + id + "\" Version=\"2.0\" IssueInstant=\"" + now + "\"><saml:Issuer>" + Store.escapeXml(c.base) + "/idp</saml:Issuer>"
				+ "<saml:Assertion Version=\"2.0\" IssueInstant=\"" + now + "\"><saml:Subject><saml:NameID>" + Store.escapeXml(u.email)
				+ "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>";
		String value = Base64.getEncoder().encodeToString(saml.getBytes(StandardCharsets.UTF_8));
		return "<html><body onload=\"document.forms[0].submit()\">\n<form method=\"post\" action=\"" + Store.escapeXml(c.base) + "/sps/saml/post\">\n"
				+ "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + value + "\">\n"
				+ "<input type=\"hidden\" name=\"RelayState\" value=\"" + Store.escapeXml(target) + "\">\n"
				+ "<input type=\"submit\" value=\"Continue\">\n</form>\n</body></html>";
	}

	private User assertion(String samlResponse) {
		if (samlResponse == null)
			return null;
		try {
			String xml = new String(Base64.getMimeDecoder().decode(samlResponse), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("<samlp:Response[^>]* ID=\"([^\"]+)\"").matcher(xml);
			return m.find() ? store.samlAssertions.remove(m.group(1)) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Browser login form (its action a path, as browser login pages give it); field ids username / password / btn_signin. */
	private void loginForm(Call c, String target, String error) {
		c.html(200, "<html><head><title>Sign in</title></head><body>\n" + (error == null ? "" : "<p>" + Store.escapeXml(error) + "</p>\n")
				+ "<form method=\"post\" action=\"/idp/login\">\n"
				+ "<input type=\"text\" id=\"username\" name=\"username\" value=\"\">\n"
				+ "<input type=\"password\" id=\"password\" name=\"password\" value=\"\">\n"
				+ "<input type=\"hidden\" name=\"target\" value=\"" + Store.escapeXml(target == null ? c.base + "/" : target) + "\">\n"
				+ "<input type=\"submit\" id=\"btn_signin\" value=\"Sign-in\">\n</form>\n</body></html>");
	}

	/** Two session cookies, as the identity provider's session and user cookies. */
	private void newSession(Call c, User u) {
		for (String name : new String[] { "PD-H-SESSION-ID", "PD-ID" }) {
			String v = random(32);
			store.sessions.put(v, u);
			c.header("Set-Cookie", name + "=" + v + "; Path=/; HttpOnly");
		}
	}

	static String random(int n) {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
		return sb.toString();
	}
}
