/*
 * These tests run inside the desktop host, and each one returns at once when InHost.outside says
 * otherwise. Each test builds a fresh SmartCloud account through CloudAccounts, which first
 * removes every other account and the server's cookies, so tests don't see each other's sessions.
 * The test then logs in through the host's login context. It checks the flow type recorded on the
 * account, the subject's private credentials by simple class name, and the host's cookies for the
 * server.
 */
package com.ibm.lconn.client.smartcloud.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.internal.security.auth.token.SAML;
import com.ibm.rcp.security.auth.SingleSignonToken2;

import java.util.Set;

import javax.security.auth.login.LoginContext;

import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* IDP discovery and the credentials: basic (federated and not), the form login, the tokens, the quick path. */
public class IdentityProviderTest {

	/**
	 * Scans the subject's SingleSignonToken2 credentials and returns the value of the first one
	 * that carries a SAML token object. It returns null when none does, which the non-federated
	 * test relies on.
	 */
	private static String samlToken(LoginContext lc) {
		for (SingleSignonToken2 t : lc.getSubject().getPrivateCredentials(SingleSignonToken2.class))
			if (t.getTokenObject(SAML.class) != null)
				return t.getTokenObject(SAML.class).getValue();
		return null;
	}

	@Test
	void basicLoginOfAFederatedUserPostsTheSamlTokenAndARecentSuccessSkipsThePrompt() throws Throwable {
		if (InHost.outside(this, "basicLoginOfAFederatedUserPostsTheSamlTokenAndARecentSuccessSkipsThePrompt")) return;
		Account a = CloudAccounts.account("bsmith", "passw0rd");
		LoginContext lc = CloudAccounts.context(a);
		// The first login goes through identity-provider discovery, and the account's properties
		// then record which flow was taken.
		lc.login();
		Account acc = CloudAccounts.account(lc);
		assertEquals("basic_federated", acc.getProperty("flowtype"));
		assertTrue(SAML.isSAMLVersion20(samlToken(lc)));
		assertTrue(acc.getProperty("action").endsWith("/sps/saml/post"));
		assertTrue(CloudAccounts.credentials(lc.getSubject()).containsAll(Set.of("SAMLTokenImpl2", "CookieTokenImpl", "SmartCloudCSRFToken", "SmartCloudSSOToken")));
		assertTrue(AuthUtils.hasCookies(CloudAccounts.server()));
		// the stored credential is kept (commit saved it) and the user name written back
		assertEquals("bsmith", AccountsManagerFactory.getAccountsManager().getAccount(a.getUID()).getProperty("idp_username"));

		// The second login runs while the session cookies are still present, so the sign-in is
		// skipped: last_authentication keeps its value and flowtype stays unset.
		String last = acc.getProperty("last_authentication");
		lc.login();
		assertEquals(last, acc.getProperty("last_authentication"));
		assertNull(acc.getProperty("flowtype"));

		// without the session cookies the next login signs in again
		AuthUtils.removeCookies(CloudAccounts.server());
		// The short pause lets the next sign-in happen at a later moment than the first, so
		// last_authentication can take a different value.
		Thread.sleep(5);
		lc.login();
		assertFalse(last.equals(acc.getProperty("last_authentication")));
	}

	@Test
	void basicLoginOfANonFederatedUserKeepsTheSessionCookies() throws Throwable {
		if (InHost.outside(this, "basicLoginOfANonFederatedUserKeepsTheSessionCookies")) return;
		LoginContext lc = CloudAccounts.login("ajones", "passw0rd");
		assertEquals("basic_non_federated", CloudAccounts.account(lc).getProperty("flowtype"));
		// A non-federated user gets no SAML token, so samlToken finds none and returns null.
		assertNull(samlToken(lc));
		// Both session cookies must be set by the login; hasCookies alone would pass with only one
		// of them.
		assertNotNull(AuthUtils.getCookieValue(CloudAccounts.server(), AuthUtils.PD_ID_COOKIE));
		assertNotNull(AuthUtils.getCookieValue(CloudAccounts.server(), AuthUtils.PD_H_SESSION_ID_COOKIE));
		assertTrue(CloudAccounts.credentials(lc.getSubject()).containsAll(Set.of("CookieTokenImpl", "SmartCloudCSRFToken", "SmartCloudSSOToken")));
	}

	@Test
	void aSimpleFormUserSignsInThroughTheHostsSamlFormLogin() throws Throwable {
		if (InHost.outside(this, "aSimpleFormUserSignsInThroughTheHostsSamlFormLogin")) return;
		LoginContext lc = CloudAccounts.login("guest", "passw0rd");
		assertEquals("form", CloudAccounts.account(lc).getProperty("flowtype"));
		assertTrue(AuthUtils.hasCookies(CloudAccounts.server()));
		assertTrue(CloudAccounts.credentials(lc.getSubject()).contains("SmartCloudCSRFToken"));

		// CloudAccounts.account replaces the previous account, so this context holds only the
		// wrong password, and its login must throw.
		LoginContext wrong = CloudAccounts.context(CloudAccounts.account("guest", "wrong"));
		org.junit.jupiter.api.Assertions.assertThrows(javax.security.auth.login.LoginException.class, wrong::login);

		// an account without the setting keeps the trusted-sites check, and no site is listed
		Account unset = CloudAccounts.account("guest", "passw0rd");
		unset.removeProperty("requireTrustedSites");
		// The property removal is saved through the accounts manager before the login context is
		// created from the account.
		AccountsManagerFactory.getAccountsManager().updateAccount(unset);
		org.junit.jupiter.api.Assertions.assertThrows(javax.security.auth.login.LoginException.class, CloudAccounts.context(unset)::login);
	}
}
