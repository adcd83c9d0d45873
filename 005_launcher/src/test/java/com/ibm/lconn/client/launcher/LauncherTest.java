package com.ibm.lconn.client.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsXpdAccounts;
import com.ibm.lconn.client.base.common.preferences.ConnectionsDefaultPreferencesImpl;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;
import com.ibm.rcp.ui.browser.launcher.BrowserView;
import com.ibm.rcp.ui.launcher.LauncherManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Element;

import stubs.host.InHost;

/** The launcher items in the desktop host, against the remote-server stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LauncherTest {
	static final List<String> ITEMS = List.of("Home", "Activities", "Blogs", "Bookmarks", "Communities", "Files", "Profiles", "Wikis");

	/** At start the items come from the account's services, show in the launch menu, and are cached. */
	@Test
	@Order(1)
	void startAddsTheServiceItemsOnceAndCachesThem() throws Throwable {
		if (InHost.outside(this, "startAddsTheServiceItemsOnceAndCachesThem"))
			return;
		assertEquals(List.of(), folder());
		configureAccount();
		// the two start paths: the workbench's startup hook and the bundle's Activator
		new Startup().earlyStartup();
		Extensions.getInstance().scheduleAddRemoveJob();
		assertEquals(ITEMS, waitFor(() -> folder(), ITEMS));
		Thread.sleep(3000);
		assertEquals(ITEMS, folder());
		assertEquals(1, RegistryFactory.getRegistry().getExtensions(ContributorFactorySimple.createContributor(Extensions.getInstance())).length);
		String cache = Files.readString(ExtensionCache.getCacheFile().toPath());
		assertTrue(cache.contains("url=\"" + server("activities") + "\""), cache);
	}

	/** Launching an item opens its URL as the browser preference says (here the host's view). */
	@Test
	@Order(2)
	void launchingAnItemOpensItsUrlInTheBrowserOfThePreference() throws Throwable {
		if (InHost.outside(this, "launchingAnItemOpensItsUrlInTheBrowserOfThePreference"))
			return;
		Files.writeString(new File(InHost.state(), "policy.properties").toPath(),
				"com.ibm.lconn.client.base/connections.browser.preferences=embedded\n");
		launch("Communities");
		assertEquals(server("communities"), waitFor(() -> browserUrl(), server("communities")));
	}

	/** With no preference the system's browser opens the URL. */
	@Test
	@Order(3)
	void withoutAPreferenceTheSystemBrowserOpensTheUrl() throws Throwable {
		if (InHost.outside(this, "withoutAPreferenceTheSystemBrowserOpensTheUrl"))
			return;
		new File(InHost.state(), "policy.properties").delete();
		launch("Wikis");
		assertEquals(server("wikis"), waitFor(() -> {
			List<String> launched = BrowserLauncher.getLauncher().getLaunched();
			return launched.isEmpty() ? null : launched.get(launched.size() - 1);
		}, server("wikis")));
	}

	/**
	 * A server change saved as the preference page does removes the items and the cache and shows
	 * "More..."; "More..." adds them again, or opens the preference page when no account is set; the
	 * preference page link opens it too.
	 */
	@Test
	@Order(4)
	void aServerChangeTakesTheItemsAwayAndMoreBringsThemBack() throws Throwable {
		if (InHost.outside(this, "aServerChangeTakesTheItemsAwayAndMoreBringsThemBack"))
			return;
		assertEquals(ITEMS, waitFor(() -> folder(), ITEMS));
		new ConnectionsDefaultPreferencesImpl().updateAccounts(account());
		assertEquals(List.of("More..."), waitFor(() -> folder(), List.of("More...")));
		assertFalse(ExtensionCache.cacheFileExists());

		launch("More...");
		assertEquals(ITEMS, waitFor(() -> folder(), ITEMS));
		assertTrue(ExtensionCache.cacheFileExists());

		AccountsHelper.removeAllAccounts();
		new ConnectionsDefaultPreferencesImpl().updateAccounts(new AccountData("NO_ACCOUNTS_UPDATE", ""));
		assertEquals(List.of("More..."), waitFor(() -> folder(), List.of("More...")));
		launch("More...");
		closePreferences();

		XMLGenerator link = new XMLGenerator();
		link.addPreferencePageLink();
		RegistryFactory.getRegistry().addContribution(new ByteArrayInputStream(link.toString().getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor(this), false, null, null, null);
		launch("No Connections services are configured. Edit Preferences...");
		closePreferences();
	}

	/** Labels and URLs go into the generated XML as attribute text, whatever characters they hold. */
	@Test
	@Order(5)
	void generatedItemsKeepUrlsWithXmlCharacters() throws Throwable {
		if (InHost.outside(this, "generatedItemsKeepUrlsWithXmlCharacters"))
			return;
		XMLGenerator generator = new XMLGenerator();
		generator.addExtensionXMLStart();
		generator.addLaunchItem("activities", "https://h/activities/?a=\"1\"&login=true");
		generator.addExtensionXMLEnd();
		Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(generator.toString().getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("urlLaunchItem").item(0);
		assertEquals("https://h/activities/?a=\"1\"&login=true", item.getAttribute("url"));
	}

	/** A service name in another case gets the icons of its service. */
	@Test
	@Order(6)
	void mixedCaseServiceNamesGetTheirIcons() throws Throwable {
		if (InHost.outside(this, "mixedCaseServiceNamesGetTheirIcons"))
			return;
		XMLGenerator generator = new XMLGenerator();
		generator.addLaunchItem("Activities", "https://h/activities");
		String icon = Activator.getDefault().getIconAbsolutePath("icons/iconActivities16.png");
		assertTrue(!icon.isEmpty() && generator.toString().contains(" iconUrl=\"" + icon + "\""), generator.toString());
	}

	// ---- helpers

	static String server(String service) {
		return System.getProperty("remoteserver.url") + "/" + service;
	}

	static AccountData account() {
		AccountData data = new AccountData(ConnectionsXpdAccounts.getAccountName(), server("activities"));
		data.setUsername("ajones");
		data.setUserHiddenData("passw0rd");
		data.setRequireSSL("true");
		return data;
	}

	/** The account as the preference page saves it, and its services from the server. */
	static void configureAccount() {
		AccountsHelper.getDefault().updateAccount(account());
		ServiceFeedUtil.loadServiceMap();
	}

	static <T> T ui(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	static <T> T waitFor(Callable<T> c, T expected) throws Exception {
		long end = System.currentTimeMillis() + 20_000;
		T value = c.call();
		while (!expected.equals(value) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			value = c.call();
		}
		return value;
	}

	/** The launch menu of the window, filled as when it shows. */
	static MenuManager launchMenu() {
		MenuManager menu = LauncherManager.getInstance().getMenu(PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
		menu.getMenu().notifyListeners(SWT.Show, new Event());
		return menu;
	}

	/** The labels of the items in the launch menu's folder. */
	static List<String> folder() throws Exception {
		return ui(() -> {
			List<String> labels = new ArrayList<>();
			IContributionItem folder = launchMenu().find("ConnectionsLauncherFolder");
			if (folder != null)
				for (IContributionItem i : ((MenuManager) folder).getItems())
					if (i instanceof ActionContributionItem)
						labels.add(((ActionContributionItem) i).getAction().getText());
			return labels;
		});
	}

	/** Chooses the item of the label in the launch menu (returns at once; a dialog may open). */
	static void launch(String label) throws Exception {
		ActionContributionItem item = ui(() -> {
			for (IContributionItem i : ((MenuManager) launchMenu().find("ConnectionsLauncherFolder")).getItems())
				if (i instanceof ActionContributionItem && label.equals(((ActionContributionItem) i).getAction().getText()))
					return (ActionContributionItem) i;
			return null;
		});
		assertNotNull(item, label);
		Display.getDefault().asyncExec(() -> item.getAction().runWithEvent(new Event()));
	}

	static String browserUrl() throws Exception {
		return ui(() -> {
			for (IViewReference v : PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getViewReferences())
				if (v.getId().equals(BrowserView.ID) && v.getView(false) != null)
					return ((BrowserView) v.getView(false)).getUrl();
			return null;
		});
	}

	/** Waits for the preference dialog and closes it. */
	static void closePreferences() throws Exception {
		Callable<Shell> dialog = () -> ui(() -> {
			for (Shell shell : Display.getCurrent().getShells())
				if (shell.isVisible() && shell.getText().equals("Preferences"))
					return shell;
			return null;
		});
		long end = System.currentTimeMillis() + 20_000;
		while (dialog.call() == null && System.currentTimeMillis() < end)
			Thread.sleep(200);
		Shell shell = dialog.call();
		assertNotNull(shell, "the preference dialog");
		ui(() -> {
			shell.close();
			return null;
		});
	}
}
