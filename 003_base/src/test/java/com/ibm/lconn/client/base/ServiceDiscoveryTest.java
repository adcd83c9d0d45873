/*
 * Checks that loading the service map creates one account for each listed service. Each account
 * links back to the signed-in account and points at the remote server root plus the service name,
 * with "_ssl" dropped. Each service also gets a "true" preference. Loading also writes the
 * hiddenEmail and cloudService preferences, which may appear only after the call returns. A second
 * load must leave a single "files" account with a new UID.
 */
package com.ibm.lconn.client.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.rcp.accounts.Account;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The service map read from the server's /serviceconfigs. */
public class ServiceDiscoveryTest {

	@Test
	void loadServiceMapCreatesAnAccountPerServiceAndStoresTheEmailAndCloudFlags() throws Throwable {
		// The body runs only when InHost.outside returns false; the string passed is this method's
		// own name.
		if (InHost.outside(this, "loadServiceMapCreatesAnAccountPerServiceAndStoresTheEmailAndCloudFlags")) return;
		Desktop.noAccounts();
		Desktop.account("HTTP");
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		// Removing hiddenEmail first lets the wait below tell a value written by this load from
		// one left by an earlier run.
		node.remove("hiddenEmail");

		ServiceFeedUtil.loadServiceMap();

		Account parent = AccountsHelper.getAccount();
		String root = System.getProperty("remoteserver.url");
		for (String service : new String[] { "profiles", "profiles_ssl", "files", "files_ssl", "activities", "news" }) {
			Account a = AccountsHelper.getAccount(service);
			assertEquals(parent.getUID(), a.getProperty("masterprops"), service);
			// For example, "profiles_ssl" must point at root + "/profiles", the same server as the
			// plain "profiles" account.
			assertEquals(root + "/" + service.replace("_ssl", ""), a.getProperty("server"), service);
			assertEquals("true", AccountsHelper.getPref().getString(service));
		}
		// The capitalised name must find no account, so the accounts carry the lower-case service
		// names.
		assertNull(AccountsHelper.getAccount("Profiles"));
		// The flags can land after loadServiceMap returns, so the test polls for hiddenEmail
		// before reading both values.
		Desktop.waitFor("the e-mail and cloud flags", () -> node.get("hiddenEmail", null) != null);
		assertEquals("false", node.get("hiddenEmail", null));
		assertEquals("false", node.get("cloudService", null));

		// loading again replaces the service accounts
		String uid = AccountsHelper.getAccount("files").getUID();
		ServiceFeedUtil.loadServiceMap();
		// Exactly one "files" account after the second load, and a UID that differs from the
		// first, shows the account was replaced rather than kept or duplicated.
		assertEquals(1, com.ibm.rcp.accounts.AccountsManagerFactory.getAccountsManager().getAccounts("name", "files").size());
		assertEquals(false, uid.equals(AccountsHelper.getAccount("files").getUID()));
	}
}
