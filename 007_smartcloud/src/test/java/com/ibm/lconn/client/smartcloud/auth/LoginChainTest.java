/*
 * The test checks that the "SmartCloud" configuration lists its login modules in a fixed order,
 * each with its control flag. It then logs in through an account built with AccountsHelper,
 * switches that account to another user, and checks that a wrong password fails.
 */
package com.ibm.lconn.client.smartcloud.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.rcp.accounts.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The configuration "SmartCloud" and a login through it against the identity provider stand-in. */
public class LoginChainTest {

	@Test
	void theChainLogsInWithTheRightPasswordOnly() throws Throwable {
		if (InHost.outside(this, "theChainLogsInWithTheRightPasswordOnly")) return;
		List<String> modules = new ArrayList<>();
		// Each entry is rendered as its modulePoint option plus the flag's toString, for example
		// "com.ibm.rcp.security.auth.pbeReaderModule LoginModuleControlFlag: optional".
		for (AppConfigurationEntry e : new SmartCloudLoginConfigProvider().getAppConfigurationEntry("SmartCloud"))
			modules.add(e.getOptions().get("modulePoint") + " " + e.getControlFlag());
		// List equality also checks order, so moving a module, such as the writer ahead of the IdP
		// modules, fails here.
		assertEquals(List.of("com.ibm.rcp.security.auth.pbeReaderModule LoginModuleControlFlag: optional",
				"com.ibm.lconn.client.smartcloud.SmartCloudSAMLIDPLoginModule LoginModuleControlFlag: required",
				"com.ibm.lconn.client.smartcloud.SmartCloudHTTPIDPLoginModule LoginModuleControlFlag: required",
				"com.ibm.rcp.security.auth.pbeWriterModule LoginModuleControlFlag: optional"), modules);

		// the Connections account as the preferences set it up, of auth type SmartCloud
		CloudAccounts.account("ajones", "passw0rd");
		// CloudAccounts.account also cleared the server's cookies. Its account is then removed,
		// leaving only the account built from AccountData.
		AccountsHelper.removeAllAccounts();
		AccountsHelper.getDefault().updateAccount(new AccountData().setServerUrl(CloudAccounts.server()).setAuthType("SmartCloud")
				.setUsername("ajones").setUserHiddenData("passw0rd"));
		LoginContext lc = CloudAccounts.context(AccountsHelper.getAccount());
		lc.login();
		assertTrue(CloudAccounts.credentials(lc.getSubject()).containsAll(Set.of("SmartCloudSSOToken", "CookieTokenImpl")));
		// After the login, the account holds a non-empty password taken from the hidden user data.
		assertTrue(AccountsHelper.getAccount().getAccountPassword().length > 0);
		// another user saved in the preferences signs in as that user
		AccountsHelper.getDefault().setServerNameUsernameAndPassword(CloudAccounts.server(), "bsmith", "passw0rd");
		// This login goes through the account's own login context rather than
		// CloudAccounts.context.
		AccountsHelper.getAccount().getLoginContext().login();
		assertEquals("bsmith", AccountsHelper.getAccount().getProperty("idp_username"));

		Account wrong = CloudAccounts.account("ajones", "wrong");
		assertThrows(LoginException.class, CloudAccounts.context(wrong)::login);
	}
}
