package com.ibm.lconn.client.smartcloud.auth.blueid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.smartcloud.auth.AuthUtils;
import com.ibm.lconn.client.smartcloud.auth.CloudAccounts;
import com.ibm.rcp.browser.service.WebBrowser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.Platform;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;

import stubs.host.InHost;

/* The browser login of advancedForm users (BlueIdAuthenticator with BlueIdBrowser). */
public class BlueIdLoginTest {

	private static String idp() {
		return System.getProperty("remoteserver.url") + "/idp/login?authType=advancedForm";
	}

	private static boolean ui(java.util.function.BooleanSupplier s) {
		AtomicReference<Boolean> r = new AtomicReference<>(false);
		Display.getDefault().syncExec(() -> r.set(s.getAsBoolean()));
		return r.get();
	}

	@Test
	void theHiddenBrowserPostsTheFormAndShowsItselfAfterItsTimeout() throws Throwable {
		if (InHost.outside(this, "theHiddenBrowserPostsTheFormAndShowsItselfAfterItsTimeout")) return;
		CloudAccounts.policy("browserPopupTimeout", "4000");

		// the stored password: the form is filled and posted without showing the browser
		LoginContext lc = CloudAccounts.login("cdoe", "passw0rd");
		assertEquals("blueid", CloudAccounts.account(lc).getProperty("flowtype"));
		BlueIdAuthenticator auth = BlueIdAuthenticator.getAuthenticater(CloudAccounts.server(), idp());
		assertEquals(BlueIdAuthenticator.BlueIdBrowserDisplaying.NO, auth.isShowBrowser());
		assertEquals(4000, auth.getTimeout());
		// the self-signed localhost certificate, unknown to the browser, was checked with the host's trust service
		assertTrue(auth.isSSLCertsTrusted());
		assertEquals(auth.getCookie2(), CloudAccounts.cookie(AuthUtils.PD_ID_COOKIE));
		assertNotNull(auth.getCookie1());

		// a wrong stored password: the form comes back, the browser shows itself after the timeout
		// and the user signs in there (the browser's session of the first login ended)
		Display.getDefault().syncExec(org.eclipse.swt.browser.Browser::clearSessions);
		LoginContext wrong = CloudAccounts.context(CloudAccounts.account("cdoe", "wrong"));
		AtomicReference<Object> result = new AtomicReference<>();
		Thread t = CloudAccounts.loginLater(wrong, result);
		long end = System.currentTimeMillis() + 30_000;
		WebBrowser[] browser = new WebBrowser[1];
		while (browser[0] == null || !ui(() -> !browser[0].isDisposed() && browser[0].getShell().isVisible())) {
			assertTrue(System.currentTimeMillis() < end, "the browser did not show itself");
			Thread.sleep(200);
			if (auth.getSamlBrowser() != null)
				browser[0] = auth.getSamlBrowser().getWebBorwser();
		}
		assertEquals(BlueIdAuthenticator.BlueIdBrowserDisplaying.YES, auth.isShowBrowser());
		Display.getDefault().syncExec(() -> browser[0].execute(
				"document.getElementById('username').value='cdoe'; document.getElementById('password').value='passw0rd'; document.forms[0].submit();"));
		t.join(30_000);
		assertEquals(Boolean.TRUE, result.get());
		assertFalse(t.isAlive());
	}

	@Test
	void aBrowserThatNeverOpensEndsTheLoginAsFailed() throws Throwable {
		if (InHost.outside(this, "aBrowserThatNeverOpensEndsTheLoginAsFailed")) return;
		CloudAccounts.policy("browserPopupTimeout", "4000"); // read once, by whichever test runs first
		// the host's personality bundle (the window icon) is gone: the login window cannot open
		Bundle personality = Platform.getBundle(BlueIdAuthenticator.BUNDLE_NAME);
		String location = personality.getLocation();
		personality.uninstall();
		try {
			LoginContext lc = CloudAccounts.context(CloudAccounts.account("cdoe", "passw0rd"));
			AtomicReference<Object> result = new AtomicReference<>();
			Thread t = CloudAccounts.loginLater(lc, result);
			t.join(20_000);
			assertFalse(t.isAlive(), "the login waits for a browser that never opened");
			assertTrue(result.get() instanceof LoginException);
		} finally {
			BundleContext ctx = FrameworkUtil.getBundle(BlueIdLoginTest.class).getBundleContext();
			Bundle again = ctx.installBundle(location.replaceFirst("^initial@", ""));
			ctx.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(List.of(again));
		}
	}
}
