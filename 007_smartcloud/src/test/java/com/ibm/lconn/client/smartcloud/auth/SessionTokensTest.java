/*
 * One user is logged in, and the test takes the first SSO and CSRF tokens from the subject. It
 * then drives them through refresh and destroy. The second test repeats the CSRF refresh with an
 * absolute token endpoint.
 */
package com.ibm.lconn.client.smartcloud.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.internal.security.auth.token.CSRF;

import javax.security.auth.login.LoginContext;

import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The SAML response posted for a session, the SSO and CSRF tokens created, refreshed and destroyed. */
public class SessionTokensTest {

	/**
	 * Returns the first private credential of the type. It throws NoSuchElementException when the
	 * subject holds none.
	 */
	private static <T> T token(LoginContext lc, Class<T> type) {
		return lc.getSubject().getPrivateCredentials(type).iterator().next();
	}

	@Test
	void theSessionTokensAreCreatedRefreshedAndDestroyed() throws Throwable {
		if (InHost.outside(this, "theSessionTokensAreCreatedRefreshedAndDestroyed")) return;
		LoginContext lc = CloudAccounts.login("bsmith", "passw0rd");
		SmartCloudSSOToken sso = token(lc, SmartCloudSSOToken.class);
		SmartCloudCSRFToken csrf = token(lc, SmartCloudCSRFToken.class);
		assertTrue(sso.isCurrent());
		// The SSO token must carry at least two session tokens.
		assertTrue(sso.getSsoTokens().length >= 2);
		assertTrue(csrf.isCurrent());
		String value = csrf.toExternalForm();
		assertNotNull(csrf.getTokenObject(CSRF.class));

		// A refresh fetches a new CSRF value, so the external form changes.
		csrf.refresh();
		assertNotEquals(value, csrf.toExternalForm());

		csrf.destroy();
		assertTrue(csrf.isDestroyed());
		// Destroying a token also removes it from the subject's credentials.
		assertTrue(lc.getSubject().getPrivateCredentials(SmartCloudCSRFToken.class).isEmpty());
		sso.destroy();
		assertTrue(sso.isDestroyed());
		assertTrue(lc.getSubject().getPrivateCredentials(SmartCloudSSOToken.class).isEmpty());

		// a destroyed session is signed in again
		sso.refresh();
		// Refreshing a destroyed SSO token signs in again and makes it current.
		assertTrue(sso.isCurrent());
	}

	@Test
	void anAbsoluteTokenEndpointAlsoGivesACsrfToken() throws Throwable {
		if (InHost.outside(this, "anAbsoluteTokenEndpointAlsoGivesACsrfToken")) return;
		Account a = CloudAccounts.account("bsmith", "passw0rd");
		// Because server() ends in "/", the first character of the relative endpoint is dropped to
		// join the two into one absolute URL.
		a.setProperty("bsstokenendpoint", CloudAccounts.server() + AuthUtils.SMARTCLOUD_CSRF_URL.substring(1), true);
		LoginContext lc = CloudAccounts.context(a);
		lc.login();
		SmartCloudCSRFToken csrf = token(lc, SmartCloudCSRFToken.class);
		String value = csrf.toExternalForm();
		csrf.refresh();
		assertNotEquals(value, csrf.toExternalForm());
		// A refresh against the absolute endpoint leaves the token alive.
		assertFalse(csrf.isDestroyed());
	}
}
