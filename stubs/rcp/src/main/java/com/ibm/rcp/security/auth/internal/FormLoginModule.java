// Stand-in for the desktop host's own sign-in of an account whose auth type is a server form or HTTP
// login (J2EE-FORM and the others FormLoginConfigProvider names): it posts the account's user name
// and stored password to j_security_check under the account's server and fails when the server
// refuses them.
package com.ibm.rcp.security.auth.internal;

import com.ibm.rcp.accounts.Account;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class FormLoginModule implements LoginModule {
	private Subject subject;

	public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
	}

	public boolean login() throws LoginException {
		Account account = subject.getPublicCredentials(Account.class).stream().findFirst().orElse(null);
		String server = account == null ? null : account.getProperty("server");
		if (server == null || account.getUsername() == null || account.getPassword() == null)
			throw new FailedLoginException("the account has no server, user name or password");
		String form = "j_username=" + URLEncoder.encode(account.getUsername(), StandardCharsets.UTF_8) + "&j_password="
				+ URLEncoder.encode(account.getPassword(), StandardCharsets.UTF_8);
		int code;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.replaceFirst("/+$", "") + "/j_security_check").openConnection();
			c.setAuthenticator(new Authenticator() {
				// this form only: no stored credentials answer a challenge
			});
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			code = c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			throw (LoginException) new LoginException("cannot reach " + server + ": " + e).initCause(e);
		}
		if (code == 401 || code == 403)
			throw new FailedLoginException("the server refused " + account.getUsername());
		if (code >= 400)
			throw new LoginException("the sign-in to " + server + " answered " + code);
		return true;
	}

	public boolean commit() {
		return true;
	}

	public boolean abort() {
		return true;
	}

	public boolean logout() {
		return true;
	}
}
