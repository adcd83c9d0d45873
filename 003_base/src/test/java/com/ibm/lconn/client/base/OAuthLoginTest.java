/*
 * Runs the OAuth login module end to end: a background thread calls the account's login context,
 * which opens OAuthAuthorizationDialog, while the test thread drives the dialog's browser through
 * the sign-in page. The first test then checks the stored token, its storage on the files_ssl
 * account and the cached user information. The second closes the dialog instead and expects a
 * cancel flag, no token and the removal of an account that had no service accounts yet.
 */
package com.ibm.lconn.client.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.oauth.AuthUtils;
import com.ibm.lconn.client.base.oauth.OAuthAuthorizationDialog;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The OAuth login module's PKCE flow against the remote-server stand-in. */
public class OAuthLoginTest {
	/**
	 * Prefix of the account properties that hold the token; the number of stored pieces sits under
	 * this prefix plus "-count".
	 */
	private static final String TOKEN = "access_token";

	/** Starts the account's login (its login context, as the host runs it) off the UI thread. */
	private static Thread login(AtomicReference<Object> result) {
		// The login blocks until the dialog ends, so it runs on its own thread; a Throwable is
		// stored in place of TRUE so the test can see why it failed.
		Thread t = new Thread(() -> {
			try {
				AccountsHelper.getAccount().getLoginContext().login();
				result.set(Boolean.TRUE);
			} catch (Throwable e) {
				result.set(e);
			}
		});
		t.start();
		return t;
	}

	@Test
	void loginModuleRunsTheAuthorizationDialogAndStoresTheTokens() throws Throwable {
		if (InHost.outside(this, "loginModuleRunsTheAuthorizationDialogAndStoresTheTokens")) return;
		Desktop.noAccounts();
		// Resetting clears tokens and cached user information from earlier logins, so the later
		// checks see only this one.
		AuthUtils.reset();
		Desktop.account("HTTP");
		// The service map is loaded while the account still uses HTTP; only afterwards are the
		// account and its child accounts switched to OAUTH, so the login below takes the OAuth
		// path.
		ServiceFeedUtil.loadServiceMap();
		AccountsHelper.getDefault().setAuthType("OAUTH");
		AccountsHelper.setAuthTypesforChildAccounts("OAUTH");

		AtomicReference<Object> result = new AtomicReference<>();
		Thread t = login(result);
		OAuthAuthorizationDialog dialog = Desktop.window(OAuthAuthorizationDialog.class);
		Browser browser = Desktop.field(dialog, "browser");
		// the sign-in page comes with the account's user name filled in
		Desktop.waitFor("the user name filled in", () -> {
			try {
				// Polls until the page's Email field holds the account's user name; an evaluation
				// error, as while the page still loads, counts as not yet.
				return "ajones".equals(Desktop.ui(() -> browser.evaluate("return document.getElementById('Email') ? document.getElementById('Email').value : ''")));
			} catch (Exception e) {
				return false;
			}
		});
		// Submitting the first form finishes sign-in; join then waits up to 30 seconds for the
		// login thread.
		Desktop.ui(() -> browser.execute("document.getElementById('Password').value = 'passw0rd'; document.forms[0].submit();"));
		t.join(30_000);

		// TRUE only if the login returned normally; otherwise the caught Throwable would be here.
		assertEquals(Boolean.TRUE, result.get());
		String token = AuthUtils.getOAuthAccessToken(false, false);
		assertNotNull(token);
		// kept on the files account, in 240-character pieces
		assertTrue(Integer.parseInt(AccountsHelper.getAccount("files_ssl").getProperty(TOKEN + "-count")) > 0);
		assertEquals("amy.jones@example.com", AuthUtils.getUserInfoCached().userEmail);
	}

	@Test
	void closingTheAuthorizationDialogCancelsTheLoginAndRemovesAChildlessAccount() throws Throwable {
		if (InHost.outside(this, "closingTheAuthorizationDialogCancelsTheLoginAndRemovesAChildlessAccount")) return;
		Desktop.noAccounts();
		AuthUtils.reset();
		Desktop.account("OAUTH");

		AtomicReference<Object> result = new AtomicReference<>();
		Thread t = login(result);
		OAuthAuthorizationDialog dialog = Desktop.window(OAuthAuthorizationDialog.class);
		Desktop.ui(() -> {
			// Closing the shell, not pressing any button, is what the test expects to count as a
			// user cancel.
			dialog.getShell().close();
			return null;
		});
		Desktop.waitFor("the cancel", AccountsHelper::isOAUTH_USER_CANCEL_LOGIN);
		// the failure message box: dismissed with Escape
		Desktop.waitFor("the login ended", () -> {
			// The failure message box blocks the login thread; Escape down and up are posted again
			// on each poll, about every 500 ms, until the thread ends, since the box may not be
			// showing yet on the first try.
			Event esc = new Event();
			esc.type = SWT.KeyDown;
			esc.character = SWT.ESC;
			esc.keyCode = SWT.ESC;
			Display.getDefault().post(esc);
			esc.type = SWT.KeyUp;
			Display.getDefault().post(esc);
			try {
				t.join(500);
			} catch (InterruptedException e) {
				return false;
			}
			return !t.isAlive();
		});
		// no token, and the account that had no services yet is gone
		assertNull(AuthUtils.getOAuthAccessToken(false, false));
		// The account had no service accounts, so the cancelled login removes it entirely.
		assertNull(AccountsHelper.getAccount());
	}
}
