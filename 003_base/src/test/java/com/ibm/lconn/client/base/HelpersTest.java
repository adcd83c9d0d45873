/*
 * Checks, inside the running host, that the policy and preference helpers read the policy file
 * written by Desktop.policy, that the User-Agent is built from service name, version and host
 * platform or replaced by policy overrides, and that the Accept-Language header, the SHA-256
 * e-mail hash and the JSON parser give their expected values. Each test returns at once when
 * InHost.outside reports true, and the first clears all accounts so its results don't depend on
 * earlier tests.
 */
package com.ibm.lconn.client.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.HttpRequestHelper;
import com.ibm.lconn.client.base.common.platform.Json;
import com.ibm.lconn.client.base.common.platform.JsonParser;
import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.lconn.client.base.common.platform.PreferenceHelper;
import com.ibm.lconn.client.base.common.platform.Sha256Encoder;
import com.ibm.lconn.client.base.common.platform.UserAgentHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The policy, preference, User-Agent and header helpers. */
public class HelpersTest {

	@Test
	void policyAndPreferenceValues() throws Throwable {
		// When outside reports true the test ends here without any assertion, so it passes
		// trivially when not run inside the host.
		if (InHost.outside(this, "policyAndPreferenceValues")) return;
		// Clearing accounts and resetting enableConnectionsPref makes loadConnections start false
		// whatever earlier tests left behind.
		Desktop.noAccounts();
		Desktop.policy("show.enable.connections.button", "true");
		assertTrue(PolicyHelper.getPolicyHelper().getBooleanPolicyValue("show.enable.connections.button"));
		// without an account the policy's auth server is not read; the host's platform version is
		assertEquals(null, PolicyHelper.getPolicyHelper().getAuthServer());
		assertEquals(100, PreferenceHelper.getXPDVersion());
		// Without an account the integration stays off; adding the HTTP account below is what
		// turns loadConnections true.
		assertFalse(PreferenceHelper.getPreferenceHelper().loadConnections());

		// with the account the integration is on, and the policy's values are read
		Desktop.account("HTTP");
		assertTrue(PreferenceHelper.getPreferenceHelper().loadConnections());
		// A null value removes the key, so the boolean policy reads false once it is absent.
		Desktop.policy("show.enable.connections.button", null);
		assertFalse(PolicyHelper.getPolicyHelper().getBooleanPolicyValue("show.enable.connections.button"));
	}

	@Test
	void userAgentAndAcceptLanguage() throws Throwable {
		if (InHost.outside(this, "userAgentAndAcceptLanguage")) return;
		String os = System.getProperty("os.name");
		// Both overrides are removed first so the generated form is checked: "Status-Updates"
		// becomes "Status_Updates", joined to the version by "+", then the host platform version
		// and os.name.
		Desktop.policy("http.header.user.agent", null, "http.header.user.agent.secure", null);
		assertEquals("IBM-LC-Status_Updates+2.0-TestHost_2.0-" + os, UserAgentHelper.getUserAgent("Status-Updates", "2.0"));
		Desktop.policy("http.header.user.agent", "Custom/1.0");
		assertEquals("Custom/1.0", UserAgentHelper.getUserAgent("Files"));
		// With the secure flag set the short value wins even though the custom value is still in
		// the policy.
		Desktop.policy("http.header.user.agent.secure", "Yes");
		assertEquals("IBM-LC", UserAgentHelper.getUserAgent("Files"));
		// Removing both keys again leaves the policy file clean for later tests.
		Desktop.policy("http.header.user.agent", null, "http.header.user.agent.secure", null);

		String nl = Platform.getNL().toLowerCase();
		// For an English locale the header is just "en"; for, say, "de" it is "de,en;q=0.5",
		// English as a lower-weighted fallback.
		assertEquals(nl.equals("en") ? "en" : nl + ",en;q=0.5", HttpRequestHelper.getAcceptLanguageHeader());
		// the Profiles mcode of an e-mail address
		assertEquals("96a2c96ca2b1b5df0cce379e2075f8bb9b73e0b75b7b5948252fc45f0a1415dd",
				Sha256Encoder.hashLowercaseStringUTF8("Amy.Jones@Example.com", true));
	}

	@Test
	void jsonParserKeepsEscapesAndLiterals() throws Throwable {
		if (InHost.outside(this, "jsonParserKeepsEscapesAndLiterals")) return;
		// Each slash is escaped as \/ and true is a bare literal; the parser must unescape the
		// first and return the second as the string "true".
		String text = "{\"url\":\"https:\\/\\/idp.example.com\\/auth\",\"basic\":true}";
		Json json = new JsonParser(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).parse();
		assertEquals("https://idp.example.com/auth", json.get("url"));
		assertEquals("true", json.get("basic"));
	}
}
