package com.ibm.lconn.statusupdates.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrExtension;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView.SwitchFeedAction;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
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
import org.junit.jupiter.api.Test;

import stubs.host.InHost;
import stubs.remoteserver.RemoteServer;

/** The status updates sidebar's jobs in the desktop host stand-in against the remote-server stand-in. */
public class StatusUpdatesJobsTest {
	static final String VIEW = "com.ibm.lconn.statusupdates.ui.view";
	static RemoteServer server;

	@BeforeAll
	static void startServer() throws Exception {
		server = RemoteServer.start(0);
		System.setProperty("statusupdates.test.server", server.getUrl());
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/** The sidebar's UI mode from the policy: v3 (Atom and XSLT) or v4 (OpenSocial JSON). */
	static void uiMode(String mode) throws Exception {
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
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The view, opened afresh (after the sign-in). */
	static StatusUpdatesView openView() throws Exception {
		return ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page.findView(VIEW) != null)
				page.hideView(page.findView(VIEW));
			return (StatusUpdatesView) page.showView(VIEW);
		});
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

	/** The view menu's action with the label, in the submenu with the label (null: any). */
	static SwitchFeedAction feedAction(StatusUpdatesView view, String menu, String label) {
		return ui(() -> find(view.getMenuManager().getItems(), menu, label, menu == null));
	}

	private static SwitchFeedAction find(IContributionItem[] items, String menu, String label, boolean inMenu) {
		for (IContributionItem i : items) {
			if (i instanceof MenuManager) {
				MenuManager m = (MenuManager) i;
				SwitchFeedAction a = find(m.getItems(), menu, label, inMenu || m.getMenuText().equals(menu));
				if (a != null)
					return a;
			} else if (inMenu && i instanceof ActionContributionItem && ((ActionContributionItem) i).getAction() instanceof SwitchFeedAction
					&& ((ActionContributionItem) i).getAction().getText().equals(label))
				return (SwitchFeedAction) ((ActionContributionItem) i).getAction();
		}
		return null;
	}

	/** Chooses the feed from the view menu. */
	static void switchFeed(SwitchFeedAction a) {
		ui(() -> {
			a.setChecked(true);
			a.run();
			return null;
		});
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

	/** Selects the item with the text in the newest visible pop-up menu of the shell. */
	static void choose(Shell shell, String text) throws Exception {
		ui(() -> {
			Menu[] ms = menus(shell);
			for (int k = ms.length - 1; k >= 0; k--)
				if (ms[k] != null && !ms[k].isDisposed())
					for (MenuItem i : ms[k].getItems())
						if (text.equals(i.getText())) {
							ms[k].setVisible(false);
							i.notifyListeners(SWT.Selection, new Event());
							return null;
						}
			throw new AssertionError("no menu item " + text);
		});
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
		waitFor("the status updates", () -> pageText(view).contains("Planning the next release"));
		screenshot("feed");
	}

	@Test
	void switchFeedsFromTheViewMenu() throws Throwable {
		if (InHost.outside(this, "switchFeedsFromTheViewMenu"))
			return;
		signIn();
		uiMode("v4");
		StatusUpdatesView view = openView();
		waitFor("the status updates", () -> pageText(view).contains("Planning the next release"));
		// I'm Following > All: Amy follows Carol only
		switchFeed(feedAction(view, "I'm Following", "All  "));
		waitFor("the followed people's updates", () -> pageText(view).contains("New icons are in the shared folder")
				&& !pageText(view).contains("Planning the next release"));
		// Status Updates > My Network: Bob is in Amy's network
		switchFeed(feedAction(view, "Status Updates", "My Network"));
		waitFor("the network's updates", () -> pageText(view).contains("Planning the next release")
				&& !pageText(view).contains("New icons are in the shared folder"));
		// Discover > All: public updates only (the Design Team community is private)
		switchFeed(feedAction(view, "Discover", "All "));
		waitFor("the public updates", () -> pageText(view).contains("Planning the next release")
				&& !pageText(view).contains("New icons are in the shared folder"));
		// Recent Communities: Amy's communities, newest first, open one's board
		waitFor("the recent communities", () -> view.recentCommunities != null && view.recentCommunities.size() == 2);
		view.switchtoCommunitiesView("c0mm0001-0000-4000-8000-000000000002_Design+Team");
		waitFor("the community's updates", () -> pageText(view).contains("New icons are in the shared folder")
				&& !pageText(view).contains("Planning the next release"));
		screenshot("community");
	}
}
