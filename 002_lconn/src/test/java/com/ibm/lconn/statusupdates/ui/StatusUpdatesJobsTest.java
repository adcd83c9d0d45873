package com.ibm.lconn.statusupdates.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrExtension;
import com.ibm.lconn.statusupdates.opensocial.model.Author;
import com.ibm.lconn.statusupdates.opensocial.model.Community;
import com.ibm.lconn.statusupdates.ui.search.MyCommunitiesAdapter;
import com.ibm.lconn.statusupdates.ui.search.ProfilesSearchAdapter;
import com.ibm.lconn.statusupdates.ui.search.TypeAheadLabelProvider;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.host.InHost;
import stubs.remoteserver.RemoteServer;

/** The status updates sidebar's jobs in the desktop host stand-in against the remote-server stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class StatusUpdatesJobsTest {
	static final String VIEW = "com.ibm.lconn.statusupdates.ui.view";
	static RemoteServer server;
	static boolean ownFileWritten;

	@BeforeAll
	static void startServer() throws Exception {
		server = RemoteServer.start(0);
		System.setProperty("statusupdates.test.server", server.getUrl());
		// the user's own file in ~/temp, before the plug-in caches its images there (once: not
		// again when a failed test is run again)
		if (!ownFileWritten) {
			File mine = new File(System.getProperty("user.home"), "temp/mine.txt");
			mine.getParentFile().mkdirs();
			Files.writeString(mine.toPath(), "mine");
			ownFileWritten = true;
		}
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/** The sidebar's UI mode from the policy: v3 (Atom and XSLT) or v4 (OpenSocial JSON). */
	static void uiMode(String mode) throws Exception {
		System.setProperty("statusupdates.test.uimode", mode);
		File policy = new File(Platform.getInstanceLocation().getURL().getPath(), "policy.properties");
		Files.writeString(policy.toPath(), "com.ibm.lconn.statusupdates/force.uimode=" + mode + "\n");
	}

	/** Signs Amy in (basic) and reads the service accounts from the server, once. */
	static synchronized void signIn() {
		String url = System.getProperty("statusupdates.test.server");
		if (url.equals(System.getProperty("statusupdates.test.signedIn")))
			return;
		AccountsHelper.getDefault().setServerNameUsernameAndPassword(url + "/activities", "ajones", "passw0rd");
		AccountsHelper.getDefault().setAccountEnabled(true);
		ServiceFeedUtil.loadServiceMap();
		System.setProperty("statusupdates.test.signedIn", url);
	}

	static <T> T ui(Callable<T> c) {
		AtomicReference<T> r = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return r.get();
	}

	/** Waits up to 30 s for the condition. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(100);
		}
		screenshot("timeout-" + what.replace(' ', '-'));
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Waits for the view's page to show what the condition looks for; every 10 s without it the view
	 * is refreshed, as its Refresh does (two feed loads in flight can end in either order).
	 */
	static void waitForPage(StatusUpdatesView view, String what, Callable<Boolean> condition) throws Exception {
		for (int round = 0; round < 3; round++) {
			for (int i = 0; i < 100; i++) {
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(100);
			}
			ui(() -> {
				view.refreshContent();
				return null;
			});
		}
		waitFor(what, condition);
	}

	/** Signs in and opens the view (version 4) on all status updates. */
	static StatusUpdatesView signedInView() throws Exception {
		signIn();
		uiMode("v4");
		StatusUpdatesView view = openView();
		waitForPage(view, "the status updates", () -> pageText(view).contains("Planning the next release"));
		return view;
	}

	/** The view, opened afresh (after the sign-in), on the feed Status Updates > All. */
	static StatusUpdatesView openView() throws Exception {
		// a fresh start: no boards seen yet
		StatusUpdatesView.History.INSTANCE.clearHistory();
		Field last = StatusUpdatesView.class.getDeclaredField("_location");
		last.setAccessible(true);
		last.set(null, "");
		StatusUpdatesView view = ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page.findView(VIEW) != null)
				page.hideView(page.findView(VIEW));
			return (StatusUpdatesView) page.showView(VIEW);
		});
		if ("v4".equals(System.getProperty("statusupdates.test.uimode"))) {
			switchFeed(view, "Status Updates", "All");
		}
		return view;
	}

	/** The text the view's page shows. */
	static String pageText(StatusUpdatesView view) {
		return ui(() -> {
			Object t = ((Browser) view.webBrowser.getBrowserComposite()).evaluate("return document.body ? document.body.innerText : '';");
			return t == null ? "" : t.toString();
		});
	}

	/** Posts a status update as the user through the server's own API. */
	static void post(String login, String text) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("statusupdates.test.server")
				+ "/connections/opensocial/rest/ublog/@me/@all").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":passw0rd").getBytes(StandardCharsets.UTF_8)));
		c.getOutputStream().write(("{\"summary\":\"" + text + "\"}").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}

	/** Reads a JSON answer of the server as Amy. */
	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("statusupdates.test.server") + path).openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("ajones:passw0rd".getBytes(StandardCharsets.UTF_8)));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Chooses the feed as a user does: the view menu's button beside the view's tab (shown only when the
	 * workbench draws the view menu), its menu, the submenu with the label menu and the item with the label.
	 */
	static void switchFeed(StatusUpdatesView view, String menu, String label) throws Exception {
		Shell shell = ui(() -> view.getSite().getShell());
		waitFor("the view menu " + menu + " > " + label, () -> ui(() -> {
			Control c = view.getStatus();
			while (!(c instanceof CTabFolder))
				c = c.getParent();
			ToolBar button = (ToolBar) c.getData("ViewMenu");
			if (button == null || !button.isVisible())
				return false;
			for (Menu shown : menus(shell))
				if (shown != null && !shown.isDisposed() && shown.getVisible())
					for (MenuItem m : shown.getItems())
						if (menu.equals(m.getText())) {
							shown.setVisible(false);
							m.getMenu().notifyListeners(SWT.Show, new Event()); // the menu manager fills it
							for (MenuItem i : m.getMenu().getItems())
								if (label.equals(i.getText())) {
									i.setSelection(true);
									i.notifyListeners(SWT.Selection, new Event());
									return true;
								}
							return false;
						}
			// the button opens the menu and waits (a loop of its own) until it is closed
			c.getDisplay().asyncExec(() -> button.getItem(0).notifyListeners(SWT.Selection, new Event()));
			return false;
		}));
	}

	/** Navigates the view's browser to the location (as a link in the page does). */
	static void go(StatusUpdatesView view, String location) {
		ui(() -> {
			view.webBrowser.setUrl(location);
			return null;
		});
	}

	/** The pop-up menus of the shell (Decorations keeps them). */
	static Menu[] menus(Shell shell) throws Exception {
		Field f = org.eclipse.swt.widgets.Decorations.class.getDeclaredField("menus");
		f.setAccessible(true);
		return (Menu[]) f.get(shell);
	}

	/**
	 * Opens the context menu of the first entry's link (again every second: a feed load may replace the
	 * page) and selects the item with the text in the newest pop-up menu of the shell, once it is there.
	 */
	static void choose(StatusUpdatesView view, Shell shell, String text) throws Exception {
		for (int n = 0; n < 300; n++) {
			if (n % 10 == 0) {
				try {
					script(view, "var e=document.getElementById('0').getElementsByTagName('a')[0];"
							+ "e.dispatchEvent(new MouseEvent('contextmenu',{bubbles:true}));");
				} catch (RuntimeException pageReplaced) {
				}
			}
			if (ui(() -> {
				Menu[] ms = menus(shell);
				for (int k = ms.length - 1; k >= 0; k--)
					if (ms[k] != null && !ms[k].isDisposed())
						for (MenuItem i : ms[k].getItems())
							if (text.equals(i.getText())) {
								ms[k].setVisible(false);
								i.notifyListeners(SWT.Selection, new Event());
								return true;
							}
				return false;
			}))
				return;
			Thread.sleep(100);
		}
		screenshot("timeout-the-menu-item-" + text.replace(' ', '-'));
		throw new AssertionError("timed out waiting for the menu item " + text);
	}

	/** Presses the button of the dialog with the title once it shows. */
	static void pressWhenShown(String title, int buttonId) {
		new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				Boolean done = ui(() -> {
					for (Shell s : Display.getDefault().getShells())
						if (s.isVisible() && title.equals(s.getText()) && s.getData() instanceof Dialog) {
							Method m = Dialog.class.getDeclaredMethod("buttonPressed", int.class);
							m.setAccessible(true);
							m.invoke(s.getData(), buttonId);
							return true;
						}
					return false;
				});
				if (done)
					return;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void setField(Object o, String name, Object value) throws Exception {
		Field f = SetStatusComposite.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** The id of the newest status update with the text (from the server's stream). */
	static String noteId(String text) throws Exception {
		String json = get("/connections/opensocial/rest/activitystreams/@me/@all/@all");
		Matcher m = Pattern.compile("\"content\":\"" + Pattern.quote(text) + "\",\"id\":\"[^\"]*:([^\":]+)\"").matcher(json);
		assertTrue(m.find(), json);
		return m.group(1);
	}

	/** Runs the script in the view's page (the page's own events follow it). */
	static Object script(StatusUpdatesView view, String js) {
		return ui(() -> ((Browser) view.webBrowser.getBrowserComposite()).evaluate(js));
	}

	static void screenshot(String name) {
		Display.getDefault().syncExec(() -> {
			Display d = Display.getDefault();
			Image img = new Image(d, d.getBounds());
			GC gc = new GC(d);
			gc.copyArea(img, 0, 0);
			gc.dispose();
			ImageLoader l = new ImageLoader();
			l.data = new ImageData[] { img.getImageData() };
			new File("target/screenshots").mkdirs();
			l.save("target/screenshots/" + name + ".png", SWT.IMAGE_PNG);
			img.dispose();
		});
	}

	@Test
	void pluginStartAndFeed() throws Throwable {
		if (InHost.outside(this, "pluginStartAndFeed"))
			return;
		signIn();
		uiMode("v4");
		StatusUpdatesActivator a = StatusUpdatesActivator.getDefault();
		StatusUpdatrExtension[] ext = a.getStatusUpdatrExtensions();
		assertEquals(1, ext.length);
		assertTrue(ext[0].getFeedrs().length > 20);
		waitFor("the tray item", () -> SetStatusShell.getTrayItem() != null);

		StatusUpdatesView view = openView();
		waitFor("the server version", () -> StatusUpdatesActivator._serverVersion.get() == 4);
		waitForPage(view, "the status updates", () -> pageText(view).contains("Planning the next release"));
		screenshot("feed");

		// the server down: the error page
		Account os = AccountsHelper.getDefault().getAccountByName("opensocial");
		String server = os.getProperty("server");
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			os.setProperty("server", "http://localhost:" + closed.getLocalPort() + "/connections/opensocial");
		}
		AccountsHelper.getDefault().updateAccount(os);
		try {
			ui(() -> {
				view.refreshContent();
				return null;
			});
			waitForPage(view, "the error page", () -> pageText(view).contains("The server cannot be reached."));
			screenshot("error");
		} finally {
			os.setProperty("server", server);
			AccountsHelper.getDefault().updateAccount(os);
		}
	}

	@Test
	void switchFeedsFromTheViewMenu() throws Throwable {
		if (InHost.outside(this, "switchFeedsFromTheViewMenu"))
			return;
		StatusUpdatesView view = signedInView();
		// I'm Following > All: Amy follows Carol only
		switchFeed(view, "I'm Following", "All  ");
		waitForPage(view, "the followed people's updates", () -> pageText(view).contains("New icons are in the shared folder")
				&& !pageText(view).contains("Planning the next release"));
		// Status Updates > My Network: Bob is in Amy's network
		switchFeed(view, "Status Updates", "My Network");
		waitForPage(view, "the network's updates", () -> pageText(view).contains("Planning the next release")
				&& !pageText(view).contains("New icons are in the shared folder"));
		// Discover > All: public updates only (the Design Team community is private)
		switchFeed(view, "Discover", "All ");
		waitForPage(view, "the public updates", () -> pageText(view).contains("Planning the next release")
				&& !pageText(view).contains("New icons are in the shared folder"));
		// Recent Communities: Amy's communities, newest first, open one's board
		waitFor("the recent communities", () -> view.recentCommunities != null && view.recentCommunities.size() == 2);
		view.switchtoCommunitiesView("c0mm0001-0000-4000-8000-000000000002_Design+Team");
		waitFor("the community's updates", () -> pageText(view).contains("New icons are in the shared folder")
				&& !pageText(view).contains("Planning the next release"));
		screenshot("community");
		// a community whose name holds "back" opens, not the page before it
		switchFeed(view, "Discover", "All ");
		waitForPage(view, "the public updates", () -> pageText(view).contains("Planning the next release"));
		view.switchtoCommunitiesView("c0mm0001-0000-4000-8000-000000000002_Feedback");
		waitFor("the community's updates", () -> pageText(view).contains("New icons are in the shared folder")
				&& !pageText(view).contains("Planning the next release"));
	}

	@Test
	void postFromTheViewAndTheShellWithAttachment() throws Throwable {
		if (InHost.outside(this, "postFromTheViewAndTheShellWithAttachment"))
			return;
		StatusUpdatesView view = signedInView();
		ui(() -> {
			view.getStatus().text.notifyListeners(SWT.FocusIn, new Event()); // the prompt goes on focus
			return null;
		});
		assertEquals("", ui(() -> view.getStatus().text.getText()));
		ui(() -> {
			view.getStatus().text.setText("Reviewing the sidebar");
			view.getStatus().setStatus();
			return null;
		});
		waitForPage(view, "the posted status", () -> pageText(view).contains("Reviewing the sidebar"));

		// with a file: uploaded to Amy's files, then again under the same name
		File file = new File(System.getProperty("user.home"), "notes.txt");
		Files.writeString(file.toPath(), "first draft");
		SetStatusComposite composite = view.getStatus();
		ui(() -> {
			composite.text.setText("Notes attached");
			setField(composite, "filename", file.getPath());
			composite.setStatus();
			return null;
		});
		waitForPage(view, "the status with the file", () -> pageText(view).contains("Notes attached"));
		assertTrue(get("/files/basic/api/library/" + libraryId() + "/feed").contains("<td:label>notes.txt</td:label><title"));

		pressWhenShown("A File With This Name Exists", 0); // the preselected option: a new version
		ui(() -> {
			composite.text.setText("Notes updated");
			setField(composite, "filename", file.getPath());
			composite.setStatus();
			return null;
		});
		waitForPage(view, "the status with the new version", () -> pageText(view).contains("Notes updated"));
		assertTrue(get("/files/basic/api/library/" + libraryId() + "/feed").contains("<td:versionLabel>2</td:versionLabel>"));
		screenshot("posted");
	}

	static String libraryId() throws Exception {
		Matcher m = Pattern.compile("<td:uuid>([^<]+)</td:uuid>").matcher(get("/files/basic/api/myuserlibrary/entry"));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	void contextMenuLikesAndComments() throws Throwable {
		if (InHost.outside(this, "contextMenuLikesAndComments"))
			return;
		signIn();
		uiMode("v4");
		post("ajones", "Lunch at noon");
		StatusUpdatesView view = openView();
		waitForPage(view, "the status updates", () -> pageText(view).contains("Lunch at noon"));
		String id = noteId("Lunch at noon");
		Shell shell = ui(() -> view.getSite().getShell());
		List<String> logged = new CopyOnWriteArrayList<>();
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				logged.add(r.getMessage() + " " + java.util.Arrays.toString(r.getParameters()));
			}

			public void flush() {
			}

			public void close() {
			}
		};
		StatusUpdatesActivator.getLogger().addHandler(h);
		try {
			// open in browser: the home page's updates page of the feed shown (Status Updates > All)
			choose(view, shell, "Open in Browser");
			waitFor("the browser launch", () -> !BrowserLauncher.getLauncher().getLaunched().isEmpty());
			assertEquals(System.getProperty("statusupdates.test.server") + "/homepage/web/updates/#statusUpdates/all",
					BrowserLauncher.getLauncher().getLaunched().get(0));
			// forward by e-mail: a mailto: link, the entry's text and nothing after it
			choose(view, shell, "Forward by E-mail");
			waitFor("the mailto link", () -> logged.stream().anyMatch(l -> l.contains("mailto:?subject=") && l.contains("Lunch at noon%0A")));
		} finally {
			StatusUpdatesActivator.getLogger().removeHandler(h);
		}

		// like and unlike
		go(view, "http://recommend/like=" + id + "/");
		waitFor("the like", () -> get("/connections/opensocial/rest/ublog/@me/@all/" + id + "/likes").contains("\"totalResults\":1"));
		waitForPage(view, "the like shown", () -> pageText(view).contains("| 1 like"));
		go(view, "http://unrecommend/unlike=" + id + "/");
		waitFor("the unlike", () -> get("/connections/opensocial/rest/ublog/@me/@all/" + id + "/likes").contains("\"totalResults\":0"));

		// a comment, posted from the comments page, is listed there
		go(view, "http://commentforentryid=" + id);
		waitFor("the comments page", () -> pageText(view).contains("Amy Jones posted a message.") && pageText(view).contains("Comments (0)"));
		go(view, "http://postcomment=" + id + "/?description=See+you+there");
		waitFor("the comment", () -> pageText(view).contains("See you there"));
		assertTrue(get("/connections/opensocial/rest/ublog/@me/@all/" + id + "/comments").contains("See you there"));
		screenshot("comments");

		// delete the own entry, after confirming
		go(view, "http://userid=back:"); // the page's Back link
		waitForPage(view, "the status updates", () -> pageText(view).contains("Lunch at noon") && !pageText(view).contains("Comments ("));
		pressWhenShown("Delete Entry", 0);
		choose(view, shell, "Delete");
		waitFor("the deletion", () -> !get("/connections/opensocial/rest/activitystreams/@me/@all/@all").contains("Lunch at noon"));
	}

	@Test
	void trayMenuAndPreferences() throws Throwable {
		if (InHost.outside(this, "trayMenuAndPreferences"))
			return;
		signIn();
		waitFor("the tray item", () -> SetStatusShell.getTrayItem() != null);
		TrayItem item = SetStatusShell.getTrayItem();
		Menu menu = ui(() -> {
			for (Listener l : item.getListeners(SWT.MenuDetect))
				for (Field f : l.getClass().getDeclaredFields())
					if (f.getType() == Menu.class) {
						f.setAccessible(true);
						return (Menu) f.get(l);
					}
			return null;
		});
		assertNotNull(menu);
		// another part's view on top of the sidebar's stack; the menu brings the sidebar forward
		StatusUpdatesView view = openView();
		IWorkbenchPage page = ui(() -> view.getSite().getPage());
		ui(() -> {
			for (org.eclipse.ui.views.IViewDescriptor d : PlatformUI.getWorkbench().getViewRegistry().getViews())
				if (d.getId().startsWith("com.ibm.lconn") && !d.getId().equals(VIEW))
					page.showView(d.getId());
			return null;
		});
		select(menu, "View Status Updates");
		waitFor("the view", () -> ui(() -> page.isPartVisible(view)));
		select(menu, "Update Status...");
		waitFor("the floating shell", () -> ui(() -> {
			Shell s = (Shell) field(null, SetStatusShell.class, "statusUpdateShell");
			return s != null && s.isVisible();
		}));
		// a status posted from the floating shell
		SetStatusComposite floating = (SetStatusComposite) field(null, SetStatusShell.class, "setStatus");
		ui(() -> {
			floating.text.setText("Posted from the tray");
			floating.setStatus();
			return null;
		});
		waitFor("the status from the tray", () -> get("/connections/opensocial/rest/activitystreams/@me/@all/@all").contains("Posted from the tray"));
		ui(() -> {
			((Shell) field(null, SetStatusShell.class, "statusUpdateShell")).close();
			return null;
		});
		select(menu, "Preferences...");
		waitFor("the preferences", () -> ui(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.isVisible() && s.getData() instanceof PreferenceDialog) {
					((PreferenceDialog) s.getData()).close();
					return true;
				}
			return false;
		}));

		// the status updates preference page with each contribution's group
		PreferenceDialog d = ui(() -> {
			PreferenceDialog p = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"com.ibm.lconn.statusupdates.ui.StatusPreferences", null, null);
			p.setBlockOnOpen(false);
			p.open();
			return p;
		});
		assertTrue(ui(() -> d.getSelectedPage() instanceof StatusPreferences));
		screenshot("preferences");
		ui(() -> d.close());
	}

	static void select(Menu menu, String text) {
		ui(() -> {
			for (MenuItem i : menu.getItems())
				if (text.equals(i.getText())) {
					i.notifyListeners(SWT.Selection, new Event());
					return null;
				}
			throw new AssertionError("no tray menu item " + text);
		});
	}

	@Test
	void quickFindSwitchesToPersonOrCommunity() throws Throwable {
		if (InHost.outside(this, "quickFindSwitchesToPersonOrCommunity"))
			return;
		StatusUpdatesView view = signedInView();
		Object[] people = new ProfilesSearchAdapter().search("carol");
		assertEquals(1, people.length);
		Author carol = (Author) people[0];
		assertEquals("Carol Doe", carol.getName());
		Object[] comms = new MyCommunitiesAdapter().search("design");
		assertEquals(1, comms.length);
		assertEquals("Design Team", ((Community) comms[0]).getCommunityName());
		ui(() -> {
			view.switchtoUserSpecificView(carol.getUserId() + "_Carol+Doe");
			return null;
		});
		waitFor("Carol's updates", () -> pageText(view).contains("New icons are in the shared folder")
				&& !pageText(view).contains("Planning the next release"));
	}

	@Test
	void typeAheadLabelOfAPersonWithoutEmail() {
		Author ann = new Author(false);
		ann.setName("Ann Lee");
		assertEquals("Ann Lee", new TypeAheadLabelProvider().getPrimaryLabel(ann));
		assertEquals("Ann Lee", new TypeAheadLabelProvider().getMatchingText(ann));
	}

	@Test
	void attachmentOpenedAndImagesCached() throws Throwable {
		if (InHost.outside(this, "attachmentOpenedAndImagesCached"))
			return;
		signIn();
		uiMode("v4");
		File file = new File(System.getProperty("user.home"), "plan.txt");
		Files.writeString(file.toPath(), "the plan");
		StatusUpdatesView view = openView();
		waitForPage(view, "the status updates", () -> pageText(view).contains("Planning the next release"));
		ui(() -> {
			view.getStatus().text.setText("The plan");
			setField(view.getStatus(), "filename", file.getPath());
			view.getStatus().setStatus();
			return null;
		});
		waitForPage(view, "the status with the file", () -> pageText(view).contains("The plan"));
		// the photos are shown from the local copies
		assertTrue(String.valueOf(script(view, "return document.images[0].src;")).startsWith("file:"));
		assertTrue(new File(System.getProperty("user.home"), "temp/mine.txt").exists());
		script(view, "var a=document.querySelectorAll(\"a[href^='http://openfile']\"); a[0].click();");
		File temp = new File(System.getProperty("user.home"), "temp");
		waitFor("the downloaded file", () -> {
			File[] fs = temp.listFiles((d, n) -> n.startsWith("plan"));
			return fs != null && fs.length > 0 && Files.readString(fs[0].toPath()).equals("the plan");
		});
	}

	@Test
	@Order(Integer.MAX_VALUE) // last: the sidebar keeps its version 3 state afterwards
	void version3FeedAndPolling() throws Throwable {
		if (InHost.outside(this, "version3FeedAndPolling"))
			return;
		signIn();
		uiMode("v3");
		try {
			StatusUpdatesView view = openView();
			// the Atom board of Amy's network through the XSLT page
			waitForPage(view, "the network's board", () -> pageText(view).contains("Planning the next release")
					&& StatusUpdatesActivator._serverVersion.get() == 3);
			screenshot("version3");
			// polling picks up what was posted since
			post("bsmith", "Release date set");
			Method update = StatusUpdatesView.class.getDeclaredMethod("update");
			update.setAccessible(true);
			ui(() -> update.invoke(view));
			Job polling = (Job) field(view, StatusUpdatesView.class, "pollingJob");
			polling.cancel();
			polling.schedule();
			waitFor("the new update", () -> pageText(view).contains("Release date set"));
			polling.cancel();

		} finally {
			uiMode("v4");
		}
	}
}
