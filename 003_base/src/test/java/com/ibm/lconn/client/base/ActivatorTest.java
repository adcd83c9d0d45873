package com.ibm.lconn.client.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.rcp.security.auth.internal.LoginContextServiceImpl;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import stubs.host.InHost;

/* The plug-in's start and stop inside the desktop host. */
public class ActivatorTest {

	@Test
	void startSetsUserAgentAndListensToLoginsAndStopWritesEventsLog() throws Throwable {
		if (InHost.outside(this, "startSetsUserAgentAndListensToLoginsAndStopWritesEventsLog")) return;

		// started with the host: the User-Agent names the platform that the platform extension gives
		assertEquals("IBM-LC-Base-TestHost_2.0-" + System.getProperty("os.name"), System.getProperty("http.agent"));

		// its login listener hears the host's logins: another user flags the accounts for a reset
		LoginContextServiceImpl.getDefault().login(System.getProperty("user.name"), null);
		AccountsHelper.getDefault().resetAccounts();
		LoginContextServiceImpl.getDefault().login("someone-else", null);
		assertTrue(AccountsHelper.getDefault().resetAccounts());
		assertFalse(AccountsHelper.getDefault().resetAccounts());

		// stop writes the events log (-Doa.enable.events.logger=true) into the plug-in's state folder
		File log = Activator.getDefault().getStateLocation().append("eventsLog.txt").toFile();
		log.delete();
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		bundle.stop();
		try {
			assertTrue(log.isFile());
		} finally {
			bundle.start();
		}
		assertTrue(Activator.getDefault() != null);
	}
}
