/*
 * Runs the services plug-in inside the desktop host against the server named by the
 * remoteserver.url system property. It checks account setup, service discovery, login, upload
 * limits, activities accounts, bookmark posting, profile search and web links. Each test returns
 * early when InHost.outside says it is not running in the host. Most tests start with connect,
 * which clears all accounts, resumes network calls and rebuilds the Connections account and its
 * service URLs, so no test relies on account state left by another. Dialogs raised by background
 * work are found and closed on the SWT display thread.
 */
package com.ibm.lconn.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.service.data.FileSizeConfig;
import com.ibm.lconn.client.service.data.VCard;
import com.ibm.lconn.client.service.helper.ActivitiesAccountsHelper;
import com.ibm.lconn.client.service.helper.Connector;
import com.ibm.lconn.client.service.helper.ServiceFeedUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.security.auth.internal.LoginContextServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The services facade's jobs inside the desktop host, against the remote-server stand-in. */
public class ServicesTest {

	/**
	 * Base URL of the server; each expected service URL is this plus a path such as /activities or
	 * /profiles.
	 */
	private static String remote() {
		return System.getProperty("remoteserver.url");
	}

	/** A Connections account for the user on the remote server, its service accounts loaded. */
	private static void connect(String user, String password) throws Exception {
		// Starting from no accounts keeps a broken server or wrong password set by an earlier test
		// from reaching this one.
		AccountsHelper.removeAllAccounts();
		// An earlier test may have stopped network calls through a cancelled host login, so they
		// are resumed before any request.
		AccountsHelper.resumeNetworkCalls();
		// Resets the bootstrap flag, which a failed request can leave false, as the last test
		// shows.
		LCDelegate.getInstance().set_bootStrapCallSucceded(true);
		// The account's server is the activities URL; the profiles, dogear and other service URLs
		// are found from it by reloadServiceUrls below.
		AccountData data = new AccountData(AccountsHelper.getDefault().getAccountName(), remote() + "/activities")
				.setUsername(user).setUserHiddenData(password).setDisplayName("Remote").setAuthType("J2EE-FORM");
		data.setRequireSSL(String.valueOf(remote().startsWith("https")));
		LCDelegate.getInstance().updateAccount(data);
		// Service discovery runs for the account just stored; tests then read its results from
		// LCPreferences and the child accounts.
		LCDelegate.getInstance().reloadServiceUrls();
	}

	/**
	 * Polls every 100 ms and fails the test, naming what was awaited, once 30 seconds pass without
	 * the condition turning true; a condition already true returns at once.
	 */
	private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/**
	 * Reads the whole response body and decodes it as UTF-8, for checking what the server holds.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits for the dialog with the title, closes it and gives the texts of its labels. */
	private static List<String> closeDialog(String title) throws Exception {
		AtomicReference<List<String>> texts = new AtomicReference<>();
		long end = System.currentTimeMillis() + 30_000;
		// Searches the shells on the display thread every 100 ms for up to 30 seconds; the labels
		// are read before close because closing disposes the widgets.
		while (texts.get() == null && System.currentTimeMillis() < end) {
			Display.getDefault().syncExec(() -> {
				for (Shell s : Display.getDefault().getShells())
					if (title.equals(s.getText()) && s.isVisible()) {
						List<String> l = new ArrayList<>();
						labels(s, l);
						texts.set(l);
						s.close();
					}
			});
			Thread.sleep(100);
		}
		// A null result means no matching dialog appeared within the wait.
		assertNotNull(texts.get(), "no dialog " + title);
		return texts.get();
	}

	/**
	 * Walks the widget tree depth-first, adding each Label's text in child order.
	 */
	private static void labels(Composite c, List<String> into) {
		for (Control k : c.getChildren()) {
			if (k instanceof Label)
				into.add(((Label) k).getText());
			if (k instanceof Composite)
				labels((Composite) k, into);
		}
	}

	@Test
	void pluginStartsWithLoggerStringsAndPreferences() throws Throwable {
		if (InHost.outside(this, "pluginStartsWithLoggerStringsAndPreferences")) return;

		assertNotNull(Activator.getDefault());
		Logger logger = Activator.getLogger();
		assertEquals("An error occurred.", logger.getResourceBundle().getString("error.generic"));
		assertEquals("Bookmarks", Activator.getResourceString("str.lconn.service.dogear.title"));
		// An unknown key comes back as the key itself.
		assertEquals("no.such.key", Activator.getResourceString("no.such.key"));
		LCDelegate.clearFileSizeConfig();
		// After clearing, both the stored preference and the config hold -1, the value the
		// upload-limit test waits to see change.
		assertEquals("-1", Activator.getDefault().getPreferenceStore().getString("fileSizeLimit"));
		assertEquals(-1L, LCDelegate.getFileSizeConfig().getFileSizeLimit());
	}

	@Test
	void delegateReloadsServiceUrlsAndLogsInAgain() throws Throwable {
		if (InHost.outside(this, "delegateReloadsServiceUrlsAndLogsInAgain")) return;

		connect("ajones", "passw0rd");
		LCPreferences prefs = LCPreferences.getInstance();
		assertEquals(remote() + "/profiles", prefs.getProfileServerUrl());
		assertEquals(remote() + "/dogear", prefs.getDogearServerUrl());
		assertEquals("ajones", prefs.getUserName());
		assertEquals("passw0rd", prefs.getPassword());

		// relogin must pass with the right password. After the stored password is changed to a
		// wrong one, the connectivity login gives false and relogin throws LoginException.
		LCDelegate.getInstance().relogin();
		assertTrue(LCDelegate.getInstance().loginForConnectivity());
		AccountsHelper.getDefault().setServerNameUsernameAndPassword(remote() + "/activities", "ajones", "wrong");
		assertFalse(LCDelegate.getInstance().loginForConnectivity());
		assertThrows(LoginException.class, () -> LCDelegate.getInstance().relogin());
	}

	@Test
	void serviceDiscoveryCreatesAChildAccountPerService() throws Throwable {
		if (InHost.outside(this, "serviceDiscoveryCreatesAChildAccountPerService")) return;

		connect("ajones", "passw0rd");
		Account parent = AccountsHelper.getAccount();
		// Each discovered service gets a child account whose parent is the main account's UID,
		// plus a <service>_ssl account whose server property is that service's URL.
		for (String s : new String[] { "activities", "blogs", "communities", "dogear", "profiles" }) {
			Account child = AccountsHelper.getAccount(s);
			assertEquals(parent.getUID(), child.getParent(), s);
			assertEquals(remote() + "/" + s, AccountsHelper.getAccount(s + "_ssl").getProperty("server"));
		}
		assertEquals(remote() + "/blogs", ServiceFeedUtil.getBlogServiceUrl());
		assertEquals(remote() + "/communities", ServiceFeedUtil.getCommunitiesServiceUrl(false));
		assertTrue(ServiceFeedUtil.isProfilesServiceAvailable());
		assertTrue(ServiceFeedUtil.isDogearServiceAvailable());

		// a server that does not answer leaves no service accounts and no upload limits
		AccountsHelper.getDefault().setServerNameUsernameAndPassword("http://localhost:1/activities", "ajones", "passw0rd");
		// Port 1 on localhost is the unanswering server; besides the cleared accounts and limits,
		// the bootstrap flag also ends false.
		LCDelegate.getInstance().reloadServiceUrls();
		assertNull(AccountsHelper.getAccount("profiles"));
		assertFalse(ServiceFeedUtil.isProfilesServiceAvailable());
		assertEquals(-1L, LCDelegate.getFileSizeConfig().getFileSizeLimit());
		assertFalse(LCDelegate.get_bootStrapCallSucceded());
	}

	@Test
	void uploadLimitsComeFromTheActivitiesServiceDocument() throws Throwable {
		if (InHost.outside(this, "uploadLimitsComeFromTheActivitiesServiceDocument")) return;

		connect("ajones", "passw0rd");
		// Selects the activities account tagged Remote, the display name that connect sets.
		ActivitiesAccountsHelper.setCurrentActivitiesAccount("Remote");
		LCDelegate.clearFileSizeConfig();
		// The limits arrive later, so the test polls until the limit leaves -1.
		LCDelegate.persistFileSizeConfigFromServer();
		waitFor("the upload limits", () -> LCDelegate.getFileSizeConfig().getFileSizeLimit() != -1);
		FileSizeConfig config = LCDelegate.getFileSizeConfig();
		// 52428800 bytes is 50 × 1024 × 1024, that is 50 MB.
		assertEquals(52428800L, config.getFileSizeLimit());
		assertEquals(List.of("exe"), config.getExtensions());
	}

	@Test
	void activitiesAccountsHaveTagsCurrentSecondaryAndManagedServers() throws Throwable {
		if (InHost.outside(this, "activitiesAccountsHaveTagsCurrentSecondaryAndManagedServers")) return;

		connect("ajones", "passw0rd");
		// the same server under another name: a second server to the client
		String managed = remote() + "/activities/";
		// A policy file in the instance location defines a second server for user bsmith; the
		// reset below picks it up as a second tag.
		Properties policy = new Properties();
		policy.setProperty("com.ibm.lconn.client.server1/server", managed);
		policy.setProperty("com.ibm.lconn.client.server1/user", "bsmith");
		File f = new File(Platform.getInstanceLocation().getURL().getPath(), "policy.properties");
		try (OutputStream out = new FileOutputStream(f)) {
			policy.store(out, null);
		}
		try {
			ActivitiesAccountsHelper.reset(false);
			assertEquals("Remote", ActivitiesAccountsHelper.getTagByIndex(0));
			assertEquals(2, ActivitiesAccountsHelper.getTagsCount());
			assertTrue(ActivitiesAccountsHelper.isConnectionsServiceAvailable());
			assertTrue(ActivitiesAccountsHelper.isSecondaryServiceAvailable());
			assertEquals(remote() + "/activities", ActivitiesAccountsHelper.getCurrentActivitiesUrl());
			assertEquals("ajones", ActivitiesAccountsHelper.getUserNameByTagIndex(0));

			String tag = ActivitiesAccountsHelper.getTagByIndex(1);
			// The second tag is the host name of the managed URL.
			assertEquals("localhost", tag);
			assertEquals("bsmith", ActivitiesAccountsHelper.getUserNameByTagIndex(1));
			ActivitiesAccountsHelper.setCurrentActivitiesAccount(tag);
			assertEquals(managed, ActivitiesAccountsHelper.getCurrentActivitiesUrl());
			assertTrue(ActivitiesAccountsHelper.isServerForTagAvailable(tag));
			// Asking for a secondary account whose server and user already have one gives null.
			assertNull(ActivitiesAccountsHelper.createSecondaryAccount(managed, "bsmith"));
		} finally {
			// Cleanup removes the policy file and every account on the managed URL, then resets
			// again, so only the Connections account remains, as the count of 1 below checks.
			f.delete();
			for (Account a : com.ibm.rcp.accounts.AccountsManagerFactory.getAccountsManager().getAccountsByServer(managed))
				com.ibm.rcp.accounts.AccountsManagerFactory.getAccountsManager().removeAccount(a.getUID());
			ActivitiesAccountsHelper.reset(false);
		}
		assertEquals(1, ActivitiesAccountsHelper.getTagsCount());
		assertFalse(ActivitiesAccountsHelper.isServerForTagAvailable("no such tag"));

		// another host user logs in: the accounts are reset, the launcher is told, the services come back
		LoginContextServiceImpl.getDefault().login("ajones", null);
		LoginContextServiceImpl.getDefault().login("bsmith", null);
		ActivitiesAccountsHelper.reset(true);
		assertTrue(LCDelegate._accountsRecreated);
		waitFor("the service accounts", () -> AccountsHelper.getAccount("profiles") != null);
	}

	@Test
	void addBookmarkPostsToTheUsersCollectionAndNotifies() throws Throwable {
		if (InHost.outside(this, "addBookmarkPostsToTheUsersCollectionAndNotifies")) return;

		connect("ajones", "passw0rd");
		// The title and URL hold & and the description holds markup, so the check can see that
		// each is escaped in the stored entry.
		LCDelegate.getInstance().getDogearService().addBookmark("Tips & tricks", "http://example.com/a?b=1&c=2",
				"bsmith", "<b>read</b>", new String[] { "eclipse", "java" }, false);
		// The dialog titled Bookmarks must show the success text.
		assertTrue(closeDialog("Bookmarks").contains("The bookmark was added."));

		String feed = read(remote() + "/dogear/api/app?email=amy.jones%40example.com");
		assertTrue(feed.contains("<title type=\"text\">Tips &amp; tricks</title>"), feed);
		assertTrue(feed.contains("<link href=\"http://example.com/a?b=1&amp;c=2\"/>"), feed);
		// Tags become category elements in the order given.
		assertTrue(feed.contains("<category term=\"eclipse\"/><category term=\"java\"/>"), feed);
		assertTrue(feed.contains("&lt;b&gt;read&lt;/b&gt;"), feed);
	}

	@Test
	void postingEndsWithFalseWhenSignInFailsOrTheNetworkIsStopped() throws Throwable {
		if (InHost.outside(this, "postingEndsWithFalseWhenSignInFailsOrTheNetworkIsStopped")) return;

		connect("ajones", "passw0rd");
		String entry = "<entry xmlns=\"http://www.w3.org/2005/Atom\"><title>t</title><link href=\"http://example.com\"/></entry>";
		AccountsHelper.getDefault().setServerNameUsernameAndPassword(remote() + "/activities", "ajones", "wrong");
		// a 401 recreates the account once and then gives up
		assertFalse(new Connector(remote() + "/dogear/api/app", "|").postRequest(entry));

		// the user cancels the host's login: network calls stop
		LCDelegate.getInstance().setCancelEventListener();
		LoginContextServiceImpl.getDefault().login("ajones", new LoginException("cancelled"));
		try {
			assertFalse(LCDelegate.bootStrapSucceededorCancelled());
			assertFalse(new Connector(remote() + "/dogear/api/app", "|").postRequest(entry));
		} finally {
			// Network calls are resumed even when an assertion fails, so later tests can reach the
			// server.
			AccountsHelper.resumeNetworkCalls();
		}
	}

	@Test
	void profileSearchByEmailNameAndTagGivesVCards() throws Throwable {
		if (InHost.outside(this, "profileSearchByEmailNameAndTagGivesVCards")) return;

		connect("ajones", "passw0rd");
		List<VCard> byEmail = LCDelegate.getInstance().getProfileService().searchProfiles("amy.jones@example.com", 1);
		assertEquals(1, byEmail.size());
		VCard amy = byEmail.get(0);
		assertEquals("Amy Jones", amy.getName());
		assertEquals("amy.jones@example.com", amy.getEmail());
		assertEquals("Software Engineer", amy.getTitle());
		assertEquals("Desktop Clients", amy.getOrg());
		assertEquals("+1 555 0101", amy.getTel());
		assertEquals("Springfield", amy.getLocality());
		assertEquals("North", amy.getOfficeBuilding());
		assertEquals("3", amy.getFloor());
		// Only the prefix is checked, since the photo URL has more text after photo.do.
		assertTrue(amy.getPhotoUri().startsWith(remote() + "/profiles/photo.do"));

		List<VCard> byName = LCDelegate.getInstance().getProfileService().searchProfiles("Smith", 1);
		assertEquals(List.of("Bob Smith"), byName.stream().map(VCard::getName).toList());
		List<VCard> byTag = LCDelegate.getInstance().getProfileService().searchProfilesByTags("eclipse", 1);
		// Names are sorted before comparing, so the order of the tag search results does not
		// matter.
		assertEquals(List.of("Amy Jones", "Carol Doe"), byTag.stream().map(VCard::getName).sorted().toList());
	}

	@Test
	void webLinksForEachServiceAndTheBlogsHomeHandle() throws Throwable {
		if (InHost.outside(this, "webLinksForEachServiceAndTheBlogsHomeHandle")) return;

		connect("ajones", "passw0rd");
		ActivitiesAccountsHelper.setCurrentActivitiesAccount("Remote");
		LCDelegate d = LCDelegate.getInstance();
		String email = "amy.jones@example.com";
		// The home handle forms the middle of the personal blog URL below.
		assertEquals("home", d.getBlogService().getHomeHandle());
		assertEquals(remote() + "/blogs/home/roller-ui/blog/" + email, d.getBlogService().getPersonalizedWebUrl(email));
		assertEquals(remote() + "/activities/service/html/activities/overview?email=" + email,
				d.getActivityService().getPersonalizedWebUrl(email));
		// A value without @ goes in as userid=; an email goes in as email=, as the next test
		// shows.
		assertEquals(remote() + "/communities/service/html/allcommunities?userid=u1", d.getCommunitiesService().getPersonalizedWebUrl("u1"));
		assertEquals(remote() + "/profiles/html/simpleSearch.do?searchFor=" + email + "&searchBy=email",
				d.getProfileService().getPersonalizedWebUrl(email));
		assertEquals(remote() + "/dogear/?email=" + email, d.getDogearService().getPersonalizedWebUrl(email));
		// The dogear link is also fetched, to confirm the server answers it.
		assertTrue(read(d.getDogearService().getPersonalizedWebUrl(email)).contains("dogear"));
	}

	@Test
	void webLinksKeepAPlusInTheEmail() throws Throwable {
		if (InHost.outside(this, "webLinksKeepAPlusInTheEmail")) return;

		connect("ajones", "passw0rd");
		LCDelegate d = LCDelegate.getInstance();
		// A + in the email is percent-encoded as %2B, while @ stays literal, so the + is not read
		// as a space in the query.
		assertEquals(remote() + "/dogear/?email=amy%2Bwork@example.com", d.getDogearService().getPersonalizedWebUrl("amy+work@example.com"));
		assertEquals(remote() + "/communities/service/html/allcommunities?email=amy%2Bwork@example.com",
				d.getCommunitiesService().getPersonalizedWebUrl("amy+work@example.com"));
	}

	@Test
	void aMissingPageStopsAllButServiceDiscoveryUntilItSucceeds() throws Throwable {
		if (InHost.outside(this, "aMissingPageStopsAllButServiceDiscoveryUntilItSucceeds")) return;

		connect("ajones", "passw0rd");
		// Empty base URL; each get call here is given a full URL.
		Connector c = new Connector("", "|");
		// A missing page makes get return null and sets the bootstrap flag false; from then on
		// even an existing page gives null.
		assertNull(c.get(remote() + "/no-such-service/x"));
		assertFalse(LCDelegate.get_bootStrapCallSucceded());
		assertNull(c.get(remote() + "/activities/service/atom2/service"));
		// Service discovery still runs while the flag is false; its success sets the flag again
		// and get works once more.
		LCDelegate.getInstance().reloadServiceUrls();
		assertTrue(LCDelegate.get_bootStrapCallSucceded());
		assertNotNull(c.get(remote() + "/activities/service/atom2/service"));
	}
}
