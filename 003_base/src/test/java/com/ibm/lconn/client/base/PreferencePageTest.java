/*
 * Opens the Connections preference page in a non-blocking preference dialog, fills its private
 * widgets through Desktop.field and presses handlers through Desktop.press, then checks what OK
 * stores. The first test configures server, user, password and advanced settings, waits for the
 * service accounts and checks the main account's properties and the files account's link back to
 * it; reopening the page with the enabled flag cleared then removes the service accounts but keeps
 * the main one. The second test checks that an auth type outside the dialog's list survives
 * showing and OK.
 */
package com.ibm.lconn.client.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.preferences.ConnectionPreferencePage;
import com.ibm.lconn.client.base.common.preferences.NewAdvancedSettingsDialog;
import com.ibm.rcp.accounts.Account;

import java.util.Arrays;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The Connections preference page and its advanced settings dialog. */
public class PreferencePageTest {

	private static PreferenceDialog open() throws Exception {
		return Desktop.ui(() -> {
			PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(null, ConnectionPreferencePage.ID, null, null);
			// Not blocking makes open return at once, so the dialog can be returned from the UI
			// thread and driven by later calls.
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
	}

	@Test
	void okConfiguresTheAccountAndServicesAndDisablingRemovesTheServices() throws Throwable {
		if (InHost.outside(this, "okConfiguresTheAccountAndServicesAndDisablingRemovesTheServices")) return;
		Desktop.noAccounts();
		PreferenceDialog dialog = open();
		ConnectionPreferencePage page = Desktop.ui(() -> (ConnectionPreferencePage) dialog.getSelectedPage());
		Desktop.ui(() -> {
			((Text) Desktop.field(page, "_server")).setText(Desktop.server());
			((Text) Desktop.field(page, "_user")).setText("ajones");
			((Text) Desktop.field(page, "_password")).setText("passw0rd");
			return null;
		});

		// advanced settings: basic authentication, SSL and trusted sites required
		Button advanced = Desktop.field(page, "_showAdvSettings");
		// The listener opens a modal dialog, so the event is sent with asyncExec; syncExec would
		// wait until that dialog closed and Desktop.window could never find it open.
		Display.getDefault().asyncExec(() -> advanced.notifyListeners(SWT.Selection, new Event()));
		NewAdvancedSettingsDialog settings = Desktop.window(NewAdvancedSettingsDialog.class);
		Desktop.ui(() -> {
			// The combo lists the entries of _shownAuthTypes in order, so the index of HTTP in
			// that array selects HTTP in the combo.
			String[] types = Desktop.field(settings, "_shownAuthTypes");
			((Combo) Desktop.field(settings, "_authBox")).select(Arrays.asList(types).indexOf("HTTP"));
			((Button) Desktop.field(settings, "_requireSSL")).setSelection(true);
			((Button) Desktop.field(settings, "_requireTrustedSites")).setSelection(true);
			// The settings dialog's OK comes first; the page's OK then applies the account
			// together with those settings, which the assertions below check.
			Desktop.press(settings, "okPressed");
			Desktop.press(dialog, "okPressed");
			return null;
		});

		// The service accounts and the enable preference appear after OK returns, so waitFor polls
		// for up to 30 seconds.
		Desktop.waitFor("the service accounts", () -> AccountsHelper.getAccount("files") != null);
		Desktop.waitFor("the integration enabled", () -> AccountsHelper.getPref().contains("enableConnectionsPref"));
		Account account = AccountsHelper.getAccount();
		assertEquals(Desktop.server(), account.getProperty("server"));
		assertEquals("ajones", account.getProperty("username"));
		assertEquals("passw0rd", AccountsHelper.getDefault().getUserPassword());
		assertEquals("HTTP", account.getAuthType());
		assertEquals("true", account.getProperty("requireSSL"));
		assertEquals("true", account.getProperty("requireTrustedSites"));
		// The files account's masterprops holds the main account's UID, linking the service
		// account to its parent.
		assertEquals(account.getUID(), AccountsHelper.getAccount("files").getProperty("masterprops"));
		assertTrue(AccountsHelper.getDefault().isAccountEnabled());

		// disabling (the confirmed check box) removes the service accounts
		PreferenceDialog again = open();
		ConnectionPreferencePage page2 = Desktop.ui(() -> (ConnectionPreferencePage) again.getSelectedPage());
		Desktop.ui(() -> {
			// Setting _isConfigurationEnabled false by reflection gives the state the confirmed
			// check box would leave, without showing the confirmation.
			java.lang.reflect.Field f = ConnectionPreferencePage.class.getDeclaredField("_isConfigurationEnabled");
			f.setAccessible(true);
			f.setBoolean(page2, false);
			Desktop.press(again, "okPressed");
			return null;
		});
		Desktop.waitFor("the service accounts removed", () -> AccountsHelper.getAccount("files") == null);
		assertFalse(AccountsHelper.getDefault().isAccountEnabled());
		// Disabling removes only the service accounts; the main account stays.
		assertNotNull(AccountsHelper.getAccount());
	}

	@Test
	void advancedSettingsShowAndKeepAnAuthTypeOutsideTheList() throws Throwable {
		if (InHost.outside(this, "advancedSettingsShowAndKeepAnAuthTypeOutsideTheList")) return;
		AccountData data = new AccountData().setServerUrl(Desktop.server()).setAuthType("CUSTOM-FORM");
		// Opened with asyncExec because open blocks the UI thread call until the dialog closes.
		Display.getDefault().asyncExec(() -> new NewAdvancedSettingsDialog(null, data).open());
		NewAdvancedSettingsDialog dialog = Desktop.window(NewAdvancedSettingsDialog.class);
		try {
			// The auth type is not one of the listed types, yet the combo shows it as its text.
			assertEquals("CUSTOM-FORM", Desktop.ui(() -> ((Combo) Desktop.field(dialog, "_authBox")).getText()));
			Desktop.ui(() -> {
				Desktop.press(dialog, "okPressed");
				return null;
			});
		} finally {
			// The finally closes the dialog even when an assertion fails, so no modal window is
			// left open for later tests.
			Desktop.ui(() -> dialog.close());
		}
		// OK writes the combo's text back into the account data, so the custom type is kept.
		assertEquals("CUSTOM-FORM", data.getAuthType());
	}
}
