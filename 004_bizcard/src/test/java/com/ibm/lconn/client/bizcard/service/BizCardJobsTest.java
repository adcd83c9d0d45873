/*
 * Runs business-card code inside the host against a RemoteServer on a free port, whose URL the
 * helpers read from the "bizcard.test.server" system property. Each test calls signIn first, and
 * that setup happens once per server URL. It caps the status cache at four entries, seeds a gzip
 * status cache keyed by e-mail hash codes, signs Amy in and loads the service accounts. The tests
 * cover card content, live status caching, refresh and trimming, the network invitation, card
 * cache clearing, the server preference and a bundle restart that stores the cache. The invitation
 * test removes the Profiles accounts and reloads the service map before it ends.
 */
package com.ibm.lconn.client.bizcard.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.lconn.client.bizcard.Activator;
import com.ibm.lconn.client.bizcard.BizCardPreferences;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.bizcard.api.ContentListener;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.api.IBusinessCardLink;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCData;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

import stubs.bizcard.BusinessCard;
import stubs.bizcard.Contact;
import stubs.host.InHost;
import stubs.remoteserver.RemoteServer;

/**
 * The business-card jobs in the desktop host stand-in against the remote-server stand-in. The
 * invitation runs last: its result message box may stay open.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class BizCardJobsTest {
	/**
	 * Addresses the server knows. Their String.hashCode values key the status cache, Amy signs in
	 * as "ajones" and Bob posts as "bsmith".
	 */
	static final String BOB = "bob.smith@example.com", CAROL = "carol.doe@example.com", AMY = "amy.jones@example.com";
	/**
	 * Shared by every test; started once before them and stopped once after.
	 */
	static RemoteServer server;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the server take any free port; getUrl then carries the chosen one.
		server = RemoteServer.start(0);
		// Tests and helpers read the URL from this property instead of the field, so signIn and
		// setStatus need no server reference.
		System.setProperty("bizcard.test.server", server.getUrl());
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * Signs Amy in (basic sign-in through the host), reads the service accounts from the server and,
	 * before the plug-in first reads it, leaves a status cache as a previous session stored it.
	 */
	private static synchronized void signIn() throws Exception {
		// Holding the URL in "bizcard.test.signedIn" turns repeat calls into no-ops. It is set
		// only after loadServiceMap succeeds, so a failed sign-in is tried again by the next test,
		// and synchronized keeps two callers from running the setup together.
		String url = System.getProperty("bizcard.test.server");
		if (url.equals(System.getProperty("bizcard.test.signedIn")))
			return;
		File policy = new File(Platform.getInstanceLocation().getURL().getPath(), "policy.properties");
		// A limit of four entries is what the live-status test relies on when a fifth entry pushes
		// the oldest out.
		Files.writeString(policy.toPath(), "com.ibm.lconn.client.bizcard/number.of.status.cache.entries=4\n");
		Properties old = new Properties();
		// Each value is "millis:status". Amy's stamp is now, so her entry counts as fresh, while
		// Carol's stamp of 0 makes hers expired; the file must exist before the plug-in first
		// reads it.
		old.setProperty(Long.toString(AMY.hashCode()), System.currentTimeMillis() + ":Kept from last session");
		old.setProperty(Long.toString(CAROL.hashCode()), "0:Expired long ago");
		// The cache is Properties text inside gzip, the same format the restart check reads back
		// after the bundle stops.
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(statusCacheFile()))) {
			old.store(out, null);
		}
		// Basic sign-in against the activities URL with Amy's login; the service map then supplies
		// the other service accounts.
		AccountsHelper.getDefault().setServerNameUsernameAndPassword(url + "/activities", "ajones", "passw0rd");
		AccountsHelper.getDefault().setAccountEnabled(true);
		ServiceFeedUtil.loadServiceMap();
		System.setProperty("bizcard.test.signedIn", url);
	}

	private static File statusCacheFile() {
		return new File(Activator.getDefault().getStateLocation().toFile(), "status_cache");
	}

	private static IBCPersonId person(String email) {
		BCPersonIDimpl id = new BCPersonIDimpl();
		id.set("email", email);
		return id;
	}

	private static String status(IBusinessCardContent c) {
		// Yields null when the card or its content is missing; otherwise it yields the
		// "profilestatus" value.
		return c == null || c.getContent() == null ? null : (String) c.getContent().get("profilestatus");
	}

	/** Posts a status as the user (the server's own status API). */
	private static void setStatus(String login, String text) throws Exception {
		// Changes the status directly on the server with the user's own basic credentials,
		// bypassing the plug-in, so any copy the plug-in cached becomes stale.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bizcard.test.server")
				+ "/profiles/atom/mv/thebuzz/entry/status.do").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":passw0rd").getBytes(StandardCharsets.UTF_8)));
		c.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
		// Reading the response code completes the request; the server must answer 200.
		assertEquals(200, c.getResponseCode());
	}

	private static void screenshot(String name) {
		// snap draws from the display, so it is run on the UI thread and the caller waits for it.
		Display.getDefault().syncExec(() -> snap(name));
	}

	/** The screen as target/screenshots/name.png (on the UI thread). */
	private static void snap(String name) {
		Display d = Display.getDefault();
		// Copies the whole display into an image the size of its bounds; the GC and the image are
		// disposed once the PNG is written.
		Image img = new Image(d, d.getBounds());
		GC gc = new GC(d);
		gc.copyArea(img, 0, 0);
		gc.dispose();
		ImageLoader l = new ImageLoader();
		l.data = new ImageData[] { img.getImageData() };
		// Creates target/screenshots if it is missing, so save has a folder to write to.
		new File("target/screenshots").mkdirs();
		l.save("target/screenshots/" + name + ".png", SWT.IMAGE_PNG);
		img.dispose();
	}

	/**
	 * Polls the open shells on the UI thread up to 100 times, 100 ms apart (about 10 s), for a
	 * visible one with exactly this title; it returns null if none appears.
	 */
	private static Shell shell(String title) throws InterruptedException {
		AtomicReference<Shell> found = new AtomicReference<>();
		for (int i = 0; i < 100 && found.get() == null; i++) {
			Display.getDefault().syncExec(() -> {
				for (Shell s : Display.getDefault().getShells())
					if (title.equals(s.getText()) && s.isVisible())
						found.set(s);
			});
			Thread.sleep(100);
		}
		return found.get();
	}

	/**
	 * Depth-first search through composites for a button whose text matches exactly; null when no
	 * descendant matches.
	 */
	private static Button button(Control c, String text) {
		if (c instanceof Button && text.equals(((Button) c).getText()))
			return (Button) c;
		if (c instanceof org.eclipse.swt.widgets.Composite)
			for (Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren())
				if (button(k, text) != null)
					return button(k, text);
		return null;
	}

	@Test
	void cardContentByEmailAndByHashedEmail() throws Throwable {
		if (InHost.outside(this, "cardContentByEmailAndByHashedEmail"))
			return;
		signIn();
		ProfileBusinessCardContentProvider provider = new ProfileBusinessCardContentProvider();
		IBusinessCardContent card = provider.getContent(person(BOB), null);
		IBCData d = card.getContent();
		assertEquals("Bob Smith", d.get("name"));
		assertEquals("Product Manager", d.get("title"));
		assertEquals("Desktop Clients", d.get("org"));
		assertEquals("+1 555 0102", d.get("tel"));
		assertEquals("Springfield", d.get("locality"));
		assertEquals("United States", d.get("countryName"));
		// photoUri is a file URI. The photo must be stored directly in the plug-in state folder,
		// and its first four bytes must be the PNG signature.
		File photo = new File(new java.net.URI((String) d.get("photoUri")));
		assertEquals(Activator.getDefault().getStateLocation().toFile(), photo.getParentFile());
		assertEquals("\u0089PNG", new String(Files.readAllBytes(photo.toPath()), 0, 4, StandardCharsets.ISO_8859_1));
		IBusinessCardLink profile = null, forums = null;
		for (IBusinessCardLink l : card.getLinks()) {
			if ("Profile".equals(l.getText()))
				profile = l;
			// Either case of the Forums label is accepted.
			if ("Forums".equals(l.getText()) || "forums".equals(l.getText()))
				forums = l;
		}
		assertTrue(profile.isEnabled());
		// The profile link is the server's profileView page for the card's userId.
		assertEquals(System.getProperty("bizcard.test.server") + "/profiles/html/profileView.do?userid=" + d.get("userId"), profile.getUrl());
		// The Forums link must end with the name query, the space encoded as %20.
		assertTrue(forums.getUrl().endsWith("&name=Bob%20Smith"), forums.getUrl());

		// the server hides e-mail addresses: the card is asked for by the hashed address
		InstanceScope.INSTANCE.getNode("com.ibm.lconn.client.base").putBoolean("hiddenEmail", true);
		try {
			assertEquals("Carol Doe", provider.getContent(person(CAROL), null).getContent().get("name"));
		} finally {
			InstanceScope.INSTANCE.getNode("com.ibm.lconn.client.base").putBoolean("hiddenEmail", false);
		}
	}

	@Test
	void liveStatusCachedExpiredTrimmedAndRefreshed() throws Throwable {
		if (InHost.outside(this, "liveStatusCachedExpiredTrimmedAndRefreshed"))
			return;
		signIn();
		ProfileBusinessCardContentProvider provider = new ProfileBusinessCardContentProvider();
		AtomicReference<IBusinessCardContent> changed = new AtomicReference<>();
		// Records only change notifications about Bob; the refresh check waits on this reference.
		ContentListener listener = (id, content, p) -> {
			if (BOB.equals(id.get("email")))
				changed.set(content);
		};
		// reloaded from the stored cache: Amy's entry is young, Carol's expired (she has no status now)
		assertEquals("Kept from last session", status(provider.getLiveStatus(person(AMY), listener)));
		assertNull(status(provider.getLiveStatus(person(CAROL), listener)));

		// Bob's first read comes from the server and then sits in the cache.
		assertEquals("Planning the next release", status(provider.getLiveStatus(person(BOB), listener)));
		setStatus("bsmith", "Out of office");
		// After the server status changes, the provider still returns the cached text, showing
		// that reads are served from the cache.
		assertEquals("Planning the next release", status(provider.getLiveStatus(person(BOB), listener)));

		// the refresh job asks again once the cached status is gone
		ProfileService.getInstance().removeCachedProfileStatus(person(BOB));
		// Waking every job whose name starts with the refresh job's name runs it now instead of
		// after its delay.
		for (Job j : Job.getJobManager().find(null))
			if (j.getName().startsWith("Profiles Status Refresh Job"))
				j.wakeUp();
		// Waits up to about 10 s for the listener to receive Bob's new content.
		for (int i = 0; i < 100 && changed.get() == null; i++)
			Thread.sleep(100);
		assertEquals("Out of office", status(changed.get()));

		// a fifth entry over the limit of four drops the oldest (Amy's) from the cache
		for (String nobody : new String[] { "nobody@example.com", "nobody2@example.com" }) {
			// The short sleep gives each new entry a later time than the one before, so the oldest
			// entry is well defined.
			Thread.sleep(5);
			assertNull(status(provider.getLiveStatus(person(nobody), listener)));
		}
		setStatus("ajones", "Back from lunch");
		// Amy's entry was dropped, so this read fetches her new status instead of the seeded "Kept
		// from last session".
		assertEquals("Back from lunch", status(provider.getLiveStatus(person(AMY), listener)));
		// Closes every person read above.
		for (String email : new String[] { AMY, BOB, CAROL, "nobody@example.com", "nobody2@example.com" })
			provider.close(person(email));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void inviteToNetworkFromTheObjectAction() throws Throwable {
		if (InHost.outside(this, "inviteToNetworkFromTheObjectAction"))
			return;
		signIn();
		// An empty Action gives the delegate something whose enablement it can set and the test
		// can read.
		Action action = new Action() {
		};
		ProfileAddToNetworkContextMenuDelegate delegate = new ProfileAddToNetworkContextMenuDelegate();
		// selectionChanged and run happen on the UI thread because run opens the invitation
		// dialog.
		Display.getDefault().syncExec(() -> {
			delegate.selectionChanged(action, new StructuredSelection(new Contact(CAROL, "Carol Doe")));
			delegate.run(action);
		});
		assertTrue(action.isEnabled());
		Shell dialog = shell("Network Invitation");
		assertNotNull(dialog);
		screenshot("invite-dialog");
		// the result shows in a native message box, which runs its own event loop: timers still run
		AtomicReference<String> shot = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			// Sends a selection event to "Send Invitation" as a click would.
			button(dialog, "Send Invitation").notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			// The timer is set before the message box opens and fires in the box's own event loop
			// after 2 s. It saves the screenshot and posts an Enter key down and up to close the
			// box.
			Display.getDefault().timerExec(2000, () -> {
				snap("invite-result");
				shot.set("taken");
				org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
				enter.type = SWT.KeyDown;
				enter.keyCode = SWT.CR;
				enter.character = SWT.CR;
				Display.getDefault().post(enter);
				enter.type = SWT.KeyUp;
				Display.getDefault().post(enter);
			});
		});
		// the job posts the invitation with the dialog's message
		String pending = "";
		// Polls Carol's pending connections without credentials, up to 100 times 100 ms apart,
		// until the dialog's message shows up.
		for (int i = 0; i < 100 && !pending.contains("I would like to add you to my network."); i++) {
			Thread.sleep(100);
			try (InputStream in = new URL(System.getProperty("bizcard.test.server")
					+ "/profiles/atom/connections.do?email=" + CAROL + "&status=pending").openStream()) {
				pending = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		// The pending entry must also name the inviter and the invitee.
		assertTrue(pending.contains("Amy Jones invites Carol Doe"), pending);
		// Waits for the timer to run, so the message box is closed before the next steps.
		for (int i = 0; i < 100 && shot.get() == null; i++)
			Thread.sleep(100);

		// A guest address gets SUCCESS even with markup in the message, while Bob gives EXISTS.
		assertEquals(ProfileService.INVITE_TO_NETWORK_SUCCESS, ProfileService.getInstance().inviteToNetwork(person("guest@partner.example"), "<hi>"));
		assertEquals(ProfileService.INVITE_TO_NETWORK_EXISTS, ProfileService.getInstance().inviteToNetwork(person(BOB), "hi"));
		// nothing opens for a selection that names no person
		delegate.selectionChanged(action, new StructuredSelection("not a person"));
		// Runs without a UI thread hop because, with no person selected, nothing is opened.
		delegate.run(action);

		// without a Profiles service: no invitation, no card, and the service is not marked down
		for (String name : new String[] { "profiles", "profiles_ssl" }) {
			// Removes both Profiles accounts by name when present, so the provider and the service
			// find no Profiles server.
			Account a = AccountsManagerFactory.getAccountsManager().getAccountByName(name);
			if (a != null)
				AccountsManagerFactory.getAccountsManager().removeAccount(a.getUID());
		}
		ProfileBusinessCardContentProvider provider = new ProfileBusinessCardContentProvider();
		try {
			assertEquals(ProfileService.INVITE_TO_NETWORK_NO_PROFILES, ProfileService.getInstance().inviteToNetwork(person(BOB), "hi"));
			assertNull(provider.getContent(person(BOB), null));
		} finally {
			// Reloading the service map in finally restores the Profiles accounts even when an
			// assertion fails, which the last assertion depends on.
			ServiceFeedUtil.loadServiceMap();
		}
		assertEquals("Bob Smith", provider.getContent(person(BOB), null).getContent().get("name"));
	}

	@Test
	void clearCardCachePreferencesAndRestart() throws Throwable {
		if (InHost.outside(this, "clearCardCachePreferencesAndRestart"))
			return;
		signIn();
		// Builds the person id from a Contact, the same shape the context-menu delegates receive.
		IBCPersonId bob = new Contact(BOB, "Bob Smith").toPersonId();
		// Opens the card on the UI thread, parented to the first workbench window's shell.
		Display.getDefault().syncExec(() -> new BusinessCard(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), bob).open());
		// Waits up to about 10 s for the card to reach BusinessCardCache.
		for (int i = 0; i < 100 && BusinessCardCache.getInstance().getFromCache(bob) == null; i++)
			Thread.sleep(100);
		assertNotNull(BusinessCardCache.getInstance().getFromCache(bob));
		// The half-second pause gives the card time to paint before the screenshot.
		Thread.sleep(500);
		screenshot("business-card");

		Action action = new Action() {
		};
		ProfileBusinessCardContextMenuDelegate clear = new ProfileBusinessCardContextMenuDelegate();
		clear.selectionChanged(action, new StructuredSelection(new Contact(BOB, "Bob Smith")));
		// Running the clear delegate on Bob's contact must empty his cache entry, polled for up to
		// about 10 s.
		clear.run(action);
		for (int i = 0; i < 100 && BusinessCardCache.getInstance().getFromCache(bob) != null; i++)
			Thread.sleep(100);
		assertNull(BusinessCardCache.getInstance().getFromCache(bob));

		// the preference hook: the socnet server setting wins over the profiles account
		BizCardPreferences prefs = new BizCardPreferences();
		// With no socnet server set, the default comes from the Profiles account: the server URL
		// plus "/profiles".
		assertEquals(System.getProperty("bizcard.test.server") + "/profiles", prefs.defaultServer());
		// validate returns a message for text that is not a URL and null for a URL it accepts.
		assertNotNull(prefs.validate("no url"));
		assertNull(prefs.validate("http://localhost:1/profiles"));
		// A non-empty socnet "server" value takes precedence over the Profiles account.
		com.ibm.socnet.client.base.Activator.getDefault().getPreferenceStore().setValue("server", "http://localhost:1/profiles");
		try {
			assertEquals("http://localhost:1/profiles", prefs.defaultServer());
		} finally {
			// Resetting to an empty value brings back the fallback to the Profiles account.
			com.ibm.socnet.client.base.Activator.getDefault().getPreferenceStore().setValue("server", "");
		}

		// stopping the plug-in stores the status cache
		ProfileBusinessCardContentProvider provider = new ProfileBusinessCardContentProvider();
		// The listener does nothing; only the status returned now matters.
		String bobStatus = status(provider.getLiveStatus(person(BOB), (id, content, p) -> {
		}));
		assertNotNull(bobStatus);
		provider.close(person(BOB));
		File cache = statusCacheFile();
		// Keeping the old Activator lets the test prove that restarting the bundle creates a new
		// instance.
		Activator before = Activator.getDefault();
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		// Stopping the bundle writes the status cache, which is read back with the same gzip
		// Properties format used by signIn.
		bundle.stop();
		Properties stored = new Properties();
		try (InputStream in = new GZIPInputStream(new FileInputStream(cache))) {
			stored.load(in);
		}
		// Bob's entry is keyed by the hash code of his address, and its value ends with ":"
		// followed by the status read above.
		assertTrue(stored.getProperty(Long.toString(BOB.hashCode())).endsWith(":" + bobStatus), stored.toString());
		// Starting the bundle again must leave it ACTIVE with a fresh Activator.
		bundle.start();
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertFalse(before == Activator.getDefault());
	}
}
