/*
 * Drives the host's login context directly and checks how the plug-in's listeners react. A login
 * while the integration is disabled removes the child service accounts but keeps the main account;
 * once engageListener has been called, a failed login marks a user cancel and holds network calls
 * back until resumeNetworkCalls clears it.
 */
package com.ibm.lconn.client.base;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsAccountLoginListener;
import com.ibm.rcp.security.auth.internal.LoginContextServiceImpl;

import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The plug-in's listeners follow the host's login context. */
public class LoginEventsTest {

	@Test
	void loginOfDisabledIntegrationRemovesServiceAccountsAndFailedLoginStopsNetworkCalls() throws Throwable {
		if (InHost.outside(this, "loginOfDisabledIntegrationRemovesServiceAccountsAndFailedLoginStopsNetworkCalls")) return;
		Desktop.noAccounts();
		Desktop.account("HTTP");
		// The child account's address swaps the activities path for profiles, giving the
		// disabled-integration login something to remove.
		AccountsHelper.createChildAccount(false, "profiles", Desktop.server().replace("activities", "profiles"));
		AccountsHelper.getDefault().setAccountEnabled(false);

		LoginContextServiceImpl.getDefault().login(System.getProperty("user.name"), null);
		assertNull(AccountsHelper.getAccount("profiles"));
		assertNotNull(AccountsHelper.getAccount());

		// engaged by the services plug-in: a failed host login holds the network calls back
		AccountsHelper.getDefault().setAccountEnabled(true);
		AccountsHelper.getDefault().engageListener();
		assertFalse(AccountsHelper.stopNetworkCalls());
		// Passing a LoginException makes the host report a failed login to the listeners.
		LoginContextServiceImpl.getDefault().login(System.getProperty("user.name"), new LoginException("wrong password"));
		assertTrue(ConnectionsAccountLoginListener.didUserHitCancel());
		assertTrue(AccountsHelper.stopNetworkCalls());
		// Only this explicit resume clears the stop flag again.
		AccountsHelper.resumeNetworkCalls();
		assertFalse(AccountsHelper.stopNetworkCalls());
	}
}
