package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.accounts.internal.AccountsLoginContextServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.Platform;

/*
 * Test helpers inside the desktop host: a SmartCloud account for a user of the remote-server
 * stand-in, its login context, the subject's credentials, the policy.
 */
public class CloudAccounts {

	public static String server() {
		return System.getProperty("remoteserver.url") + "/";
	}

	/** The only account: a SmartCloud account for the user with the stored password; no cookies. */
	public static Account account(String user, String password) throws Exception {
		AccountsManager m = AccountsManagerFactory.getAccountsManager();
		for (Account a : m.getAllAccounts())
			m.removeAccount(a.getUID());
		AuthUtils.removeCookies(server());
		Account a = m.newAccount(AuthUtils.SMARTCLOUD_ACCOUNT_TYPE);
		a.setName(AuthUtils.SMARTCLOUD_ACCOUNT_NAME);
		a.setType(AuthUtils.SMARTCLOUD_ACCOUNT_TYPE);
		a.setAuthType(AuthUtils.SMARTCLOUD_ACCOUNT_AUTH_TYPE);
		a.setProperty("server", server());
		a.setProperty("idp_username", user);
		a.setUsername(user);
		a.setAccountPassword(password.toCharArray());
		a.setProperty("requireSSL", "true");
		// as the preferences store it for a Cloud account: no trusted-sites list to check
		a.setProperty("requireTrustedSites", "false");
		a.setProperty("bsstokenendpoint", AuthUtils.SMARTCLOUD_CSRF_URL);
		m.addAccount(a);
		return a;
	}

	/** The value of the host's cookie for the server, or null. */
	public static String cookie(String name) {
		return AuthUtils.getCookieValue(server(), name);
	}

	/** The host's login context of the account (the same one each time). */
	public static LoginContext context(Account a) throws LoginException {
		return AccountsLoginContextServiceImpl.getAccountsLoginContextService(a).getLoginContext();
	}

	/** Logs a new account of the user in through its login context, which it returns. */
	public static LoginContext login(String user, String password) throws Exception {
		LoginContext lc = context(account(user, password));
		lc.login();
		return lc;
	}

	/** The account in the context's subject (the login modules' properties). */
	public static Account account(LoginContext lc) {
		return lc.getSubject().getPublicCredentials(Account.class).iterator().next();
	}

	/** Starts the context's login on a thread of its own; the result is TRUE or what it threw. */
	public static Thread loginLater(LoginContext lc, AtomicReference<Object> result) {
		Thread t = new Thread(() -> {
			try {
				lc.login();
				result.set(Boolean.TRUE);
			} catch (Throwable e) {
				result.set(e);
			}
		});
		t.start();
		return t;
	}

	/** The simple class names of the subject's private credentials. */
	public static Set<String> credentials(Subject s) {
		return s.getPrivateCredentials().stream().map(c -> c.getClass().getSimpleName()).collect(Collectors.toSet());
	}

	/** Sets managed settings (policy) of com.ibm.lconn.client.base: key, value, ... */
	public static void policy(String... keysAndValues) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.setProperty("com.ibm.lconn.client.base/" + keysAndValues[i], keysAndValues[i + 1]);
		try (OutputStream out = new FileOutputStream(new File(Platform.getInstanceLocation().getURL().getPath(), "policy.properties"))) {
			p.store(out, null);
		}
		new com.ibm.rcp.managedsettings.ManagedSettingsScope().getNode("com.ibm.lconn.client.base"); // the host reads it again
	}
}
