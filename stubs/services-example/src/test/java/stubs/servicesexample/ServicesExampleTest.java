package stubs.servicesexample;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.service.LCDelegate;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The example's job inside the desktop host: the facade's calls for the saved account, against the remote-server stand-in. */
public class ServicesExampleTest {

	@Test
	void theReportShowsWhatTheFacadeGotFromTheServer() throws Throwable {
		if (InHost.outside(this, "theReportShowsWhatTheFacadeGotFromTheServer")) return;
		String remote = System.getProperty("remoteserver.url");
		LCDelegate.getInstance().updateAccount(new AccountData(AccountsHelper.getDefault().getAccountName(), remote + "/activities")
				.setUsername("ajones").setUserHiddenData("passw0rd").setAuthType("J2EE-FORM"));

		String report = ServicesExample.report("Smith", "Example & co", "http://example.com/x");
		for (String line : new String[] { "loginForConnectivity(): true", "relogin(): done",
				"DogearService.getBaseUrl(): " + remote + "/dogear", "limit 52428800 bytes, extensions [exe]",
				"searchProfiles(\"Smith\", 1): \n    Bob Smith <bob.smith@example.com>, Product Manager, Desktop Clients" })
			assertTrue(report.contains(line), report);
		assertTrue(bookmarks(remote, "amy.jones").contains("<title type=\"text\">Example &amp; co</title>"));

		// another user saved in the same run: the next calls are that user's
		LCDelegate.getInstance().updateAccount(new AccountData(AccountsHelper.getDefault().getAccountName(), remote + "/activities")
				.setUsername("bsmith").setUserHiddenData("passw0rd").setAuthType("J2EE-FORM"));
		ServicesExample.report("Jones", "Second user", "http://example.com/y");
		assertTrue(bookmarks(remote, "bob.smith").contains("Second user"));
		assertFalse(bookmarks(remote, "amy.jones").contains("Second user"));
	}

	private static String bookmarks(String remote, String user) throws Exception {
		try (InputStream in = new URL(remote + "/dogear/api/app?email=" + user + "%40example.com").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
