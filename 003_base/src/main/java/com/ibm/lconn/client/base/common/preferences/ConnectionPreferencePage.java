/*
 * Builds an Eclipse preference page where the user enters a server URL, user name and password for
 * a connections account, can switch the feature on or off, and, when cloud support is on, picks
 * between an on-premises server and a cloud datacenter. createContents loads the registered
 * IPreference extensions into a static list and builds one of two layouts; each layout then calls
 * initFromStore, which fills the fields from the first extension's stored settings and keeps an
 * AccountData snapshot. performOk compares the fields with that snapshot, checks the URL, writes
 * the values into AccountData and schedules background jobs that share one scheduling rule, so the
 * account update and the follow-up settings never run at the same time. In cloud mode OK may first
 * start a thread that fetches the user's datacenters; that thread later calls performOk again on
 * the UI thread with _okPressed set and closes the dialog itself.
 */
package com.ibm.lconn.client.base.common.preferences;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.lconn.client.base.common.platform.PreferenceHelper;
import com.ibm.lconn.client.base.common.platform.UserAgentHelper;
import com.ibm.lconn.client.base.oauth.AuthUtils;
import com.ibm.lconn.client.base.preferences.extention.IPreference;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Preference page for Lotus Connections server.
 * 
 */

@SuppressWarnings("unchecked")
public class ConnectionPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	/**
	 * Delay in milliseconds before each background job scheduled by performOk starts.
	 */
	private static final int preferencesJobDelay = 1000;
	public static final String ID = "ConnectionsPreferencePage";
	/**
	 * Extension point id whose contributions loadExtentions turns into IPreference objects.
	 */
	private final static String ID_PREFEXT = "com.ibm.lconn.client.base.ConnectionsPreferences";
	/**
	 * Static list shared by every page instance; index 0 is the extension the page asks for stored
	 * settings, credential policy, offline display and account upgrades.
	 */
	private static ArrayList _ExtList = new ArrayList();
	/**
	 * Becomes true once loadExtentions finds a matching contribution; until then every entry point
	 * that needs an extension tries the load again.
	 */
	private static boolean _ExtentionLoaded = false;

	private Button _showAdvSettings;
	private Text _server;
	private Text _user;
	private Text _password;

	private ConnectionsPreferenceUtilities.LabelAndTextPair _serverPair;
	private ConnectionsPreferenceUtilities.LabelAndTextPair _userPair;
	private ConnectionsPreferenceUtilities.LabelAndTextPair _passwordPair;

	private Button _enableConnectionsButton;
	private boolean _showEnablementOptions = true;
	/**
	 * Enabled state when the page opened, or when it was last applied; performOk XORs it with
	 * _isConfigurationEnabled to detect a toggle.
	 */
	private boolean _wasConfigurationEnabled;
	/**
	 * Current state of the enable checkbox; its listener flips it, and authTypeUIEnablement does
	 * nothing while it is false.
	 */
	private boolean _isConfigurationEnabled;

	/**
	 * True when initFromStore found no server, so the field shows the hint text and
	 * setEnablementUI locks the enable checkbox.
	 */
	private boolean _newConfig;

	/**
	 * Set by performDefaults so that the next performOk saves even if the fields match the
	 * snapshot; performOk clears it during its change check.
	 */
	private boolean _restoreDefaults = false;
	/**
	 * Set after the advanced-settings dialog reports changed auth data; while true, leaving the
	 * server field shows or hides the warning label.
	 */
	private boolean advancedSettingsChanged = false;
	/**
	 * Server text the focus listeners compare with when deciding whether to show the
	 * advanced-settings warning.
	 */
	private String lastServerForAdvancedSettings = "";
	private Label _warningLabel;

	/**
	 * Account snapshot loaded by initFromStore or rebuilt by performDefaults; performOk compares
	 * the fields with it and then writes the new values into it.
	 */
	private AccountData _accData;
	/**
	 * Auth type taken from the extension or the advanced dialog; "OS-CRED" and "OAUTH" disable
	 * both credential fields.
	 */
	private String _authType;

	// SMARTCLOUD
	private boolean _isCloudAccount = false;
	/**
	 * True when, at OK time, the cloud radio selection differs from _isCloudAccount; it counts as
	 * a change and forces a fresh datacenter lookup.
	 */
	private boolean _isCloudAccountChanged = false;
	/**
	 * Read from the "showdatacenters" policy; when true, the datacenter list is shown even when it
	 * has a single entry.
	 */
	private boolean _forceShowDatacenters = false;

	/**
	 * Extension whose class lives in the base preferences package; updateAccounts uses it when no
	 * activities extension was found.
	 */
	private static IPreference _defaultExtension = null;

	/**
	 * Activities extension; when present it goes first in _ExtList and receives every
	 * updateAccounts call.
	 */
	private static IPreference _activitiesExtension = null;

	// strings
	private String _titleStr;
	private String _serverStr;
	private String _userStr;
	private String _pswStr;

	private Button _connectToCloudButton;

	private Button _onPremButton;

	private Button _testConnButton;

	/**
	 * Static: server text remembered before switching to cloud and restored when switching back;
	 * it is also updated on focus loss while the field is editable.
	 */
	private static String _oldServerUrl = "";

	/**
	 * User name when the page was built; in cloud mode the test-connection button stays visible
	 * only while the user field still equals it.
	 */
	private static String _oldUser = "";

	/**
	 * Set once datacenters were fetched or chosen; performOk also sets it when user and server are
	 * unchanged since page creation, which lets OK skip the lookup.
	 */
	private boolean _datacentersRetrieved = false;

	private Composite _serverComp;

	/**
	 * Domains split on ";" from the account's "smartclouddatacenters" property in select(); the
	 * test-connection button lists them.
	 */
	private String[] _datacenters;

	private Composite _advGroup;

	private Label _advPadding;

	/**
	 * Server text right after initFromStore; the server modify listener clears the password once
	 * the host moves away from this one.
	 */
	private static String _oldServerUrl2 = "";
	private static String _oldPassword = "";
	/**
	 * Makes sure the password is cleared at most once for each page instance.
	 */
	private boolean _pswCleared = false;
	/**
	 * True only during the performOk call made by GetDatacentersTask after it saved the
	 * datacenters; it stops performOk from starting another lookup.
	 */
	private boolean _okPressed = false;
	private Group _onPremCloudGroup;
	Composite _radioComp;

	/**
	 * Placeholder shown in an empty server field for a new configuration; every comparison with it
	 * treats the field as holding no real server.
	 */
	private String getServerHintText() {
		return Activator
				.getResourceString("str.ae.client.preference.serverFieldHint");
	}

	@Override
	protected Control createContents(Composite parent) {

		// Extensions must be loaded before upgradeAccounts and before the layout builders call
		// initFromStore, which reads the stored settings through the first one.
		if (!_ExtentionLoaded) {
			loadExtentions();
		}
		if (_ExtList.size() > 0) {
			((IPreference) _ExtList.get(0)).upgradeAccounts();
		}

		String pageTitle = Activator
				.getResourceString("connections.preferences.dialogue.title");
		setTitle(pageTitle);

		Composite top = new Composite(parent, SWT.NONE);
		ConnectionsPreferenceUtilities.setGridLayout(top, 1);

		boolean specificControlsAdded = false;

		// The enable checkbox appears only when a policy asks for it or the reported platform
		// version is 853 or higher; specificControlsAdded then tells the layout builder to call
		// setEnablementUI.
		if (_showEnablementOptions) {
			// figure out if connections is configured
			_isConfigurationEnabled = AccountsHelper.getDefault()
					.isAccountEnabled();
			_wasConfigurationEnabled = _isConfigurationEnabled;

			// should we show the enable connections checkbox?
			if (PolicyHelper.getPolicyHelper().getBooleanPolicyValue(
					"show.enable.connections.button")
					|| PreferenceHelper.getNotesVersion() >= 853) { // always
																	// show for
																	// 853
				showEnableConnectionOpts(top);
				specificControlsAdded = true;
			}
		}

		_titleStr = Activator
				.getResourceString("connections.preferences.title");
		_serverStr = Activator
				.getResourceString("str.ae.client.preference.serverLabel");
		_userStr = Activator
				.getResourceString("str.ae.client.preference.userLabel");
		_pswStr = Activator
				.getResourceString("str.ae.client.preference.passwordLabel");

		// Cloud support decides the layout; both builders end by loading the stored values and
		// applying policy locks.
		if (this.isSmartCloudSupported()) {
			createContentsWithSmartCloud(top, specificControlsAdded);
		} else {
			createContentsWithoutSmartCloud(top, specificControlsAdded);
		}
		// A freshly built page must start a datacenter lookup on OK, so any flag left over from an
		// earlier page instance is reset.
		_okPressed = false;
		return top;
	}

	/**
	 * Places the on-premises and cloud radio buttons above the server field, the credentials below
	 * them, and the advanced button, datacenter button and warning label in _advGroup. The radio
	 * listener reads _user, _testConnButton and _advGroup, so it is fired only at the end, once
	 * every widget exists and the stored values are loaded.
	 */
	protected void createContentsWithSmartCloud(Composite top,
			boolean specificControlsAdded) {

		Group group = new Group(top, SWT.NONE);
		ConnectionsPreferenceUtilities.setGridLayout(group, 1);

		group.setText(_titleStr);

		_onPremCloudGroup = new Group(group, SWT.NONE);
		ConnectionsPreferenceUtilities.setGridLayout(_onPremCloudGroup, 1);

		_radioComp = new Composite(_onPremCloudGroup, SWT.NONE);
		ConnectionsPreferenceUtilities.setGridLayout(_radioComp, 2);

		// Policy value compared case-insensitively; any value other than "true" leaves the
		// single-datacenter shortcut active.
		_forceShowDatacenters = "true".equalsIgnoreCase(PolicyHelper
				.getPolicyHelper().getStringPolicyValue("showdatacenters"));

		String label_onprem = Activator
				.getResourceString("str.productname.onprem");
		_onPremButton = ConnectionsPreferenceUtilities.createRadioButton(
				_radioComp, label_onprem);

		String label_smartcloud = Activator
				.getResourceString("str.productname.smartcloud");
		_connectToCloudButton = ConnectionsPreferenceUtilities.createRadioButton(
				_radioComp, label_smartcloud);

		_serverComp = new Composite(_onPremCloudGroup, SWT.NONE);
		ConnectionsPreferenceUtilities.setGridLayout(_serverComp, 2);

		_serverPair = ConnectionsPreferenceUtilities.createLabeledTextField(
				_serverComp, _serverStr, false, true);
		_server = _serverPair.getText();

		// "user" and "password" boxes
		final Composite userPswGroup = new Composite(group, SWT.NONE);
		ConnectionsPreferenceUtilities.setGridLayout(userPswGroup, 2);

		// True when the policy auth type is "SmartCloud"; it decides whether the policy server
		// overrides the field in select or in unselect.
		final boolean scPref = "SmartCloud".equalsIgnoreCase(PolicyHelper
				.getPolicyHelper().getAuthType());

		_connectToCloudButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				this.widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				if (_connectToCloudButton.getSelection())
					select();
				else {
					unselect();

				}
				// Re-layout after the visibility changes so excluded widgets give up their space
				// in every enclosing composite.
				_onPremCloudGroup.layout(true, true);
				userPswGroup.layout(true, true);
				group.getParent().layout(true, true);

			}

			// Switching to cloud remembers the current server, replaces it with the resource
			// default when the account is not a cloud one or the field is empty or shows the hint,
			// and lets a non-empty policy server win when the policy auth type is cloud.
			void select() {
				_oldServerUrl = _server.getText();

				if (!AccountsHelper.getDefault().isSmartCloudAccount()
						|| _server.getText() == null
						|| _server.getText().isEmpty()
						|| _server.getText().equals( getServerHintText() ) ) {
					String default_server = Activator
							.getResourceString("server.smartcloud.default");
					_server.setText(default_server != null ? default_server
							: "");
				}
				// the policy server overrides the default server
				if (scPref) {
					String policy_server = PolicyHelper.getPolicyHelper()
							.getServer();
					if (policy_server != null && !policy_server.equals("")) {
						_server.setText(policy_server);
					}
				}

				// The server row stays visible in cloud mode only when the "showserver" policy is
				// "true"; the advanced button is always hidden in cloud mode.
				boolean showServer = PolicyHelper.getPolicyHelper()
						.getStringPolicyValue("showserver")
						.equalsIgnoreCase(Boolean.TRUE.toString());

				Account connectionsAccount = AccountsHelper.getDefault()
						.getConnectionsAccount();

				if (!showServer)
					setWidgetVisibility(_serverComp, false);
				setWidgetVisibility(_showAdvSettings, false);

				// The test button appears only when a stored account lists more than one
				// datacenter (or the list is forced) and a user name is entered; for example "a;b"
				// splits into two and shows it, while "a" alone hides it unless forced. The early
				// return keeps _advGroup visible for that button.
				if (connectionsAccount != null && !_restoreDefaults) {
					String datacenters = AccountsHelper.getDefault()
							.getConnectionsAccount()
							.getProperty("smartclouddatacenters");
					if (datacenters == null
							|| datacenters.isEmpty()
							|| _user.getText().isEmpty()
							|| ((_datacenters = datacenters.split(";")).length <= 1 && !_forceShowDatacenters)) {
						setWidgetVisibility(_testConnButton, false);
					} else {
						setWidgetVisibility(_testConnButton, true);
						return;
					}
				} else {
					setWidgetVisibility(_testConnButton, false);
				}
				// When neither button in the advanced row is visible, the whole row is hidden so
				// it takes no space.
				if (!_showAdvSettings.isVisible() && !_testConnButton.isVisible())
					setWidgetVisibility(_advGroup, false);

			}

			// Switching back to on-premises applies a non-empty policy server when the policy auth
			// type is not cloud, but a remembered _oldServerUrl then replaces it; every advanced
			// widget is shown again except the test button.
			void unselect() {
				// the policy server overrides the current server
				if (!scPref) {
					String policy_server = PolicyHelper.getPolicyHelper()
							.getServer();
					if (policy_server != null && !policy_server.equals("")) {
						_server.setText(policy_server);
					}
				}
				_server = _serverPair.getText();

				if (_oldServerUrl != null && !_oldServerUrl.equals("")) {
					_server.setText(_oldServerUrl);
				}

				setWidgetVisibility(_showAdvSettings, true);
				setWidgetVisibility(_testConnButton, false);
				setWidgetVisibility(_serverComp, true);
				setWidgetVisibility(_advGroup, true);
			}

		});
		
		

		// The cloud radio starts selected for an existing cloud account, or when there is no
		// account yet and the policy auth type is cloud.
		_isCloudAccount = AccountsHelper.getDefault().isSmartCloudAccount()
				|| (AccountsHelper.getDefault().getConnectionsAccount() == null && scPref);
		_userPair = ConnectionsPreferenceUtilities.createLabeledTextField(
				userPswGroup, _userStr, false);
		_user = _userPair.getText();
		
		_passwordPair = ConnectionsPreferenceUtilities.createLabeledTextField(
				userPswGroup, _pswStr, false);
		_password = _passwordPair.getText();

		_password.setEchoChar('*');

		// After advanced settings changed, leaving the server field shows the warning when the
		// text differs from lastServerForAdvancedSettings and hides it otherwise. gridData.exclude
		// follows visibility so GridLayout reserves or frees the row, and the null checks guard
		// the layout call on the great-grandparent composite.
		_server.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (advancedSettingsChanged) {
					if (!_server.getText().equals(
							lastServerForAdvancedSettings)) {
						_warningLabel.setVisible(true);
						// don't exclude on focusLost
						GridData gridData = (GridData) _warningLabel
								.getLayoutData();
						gridData.exclude = false;
						if (_warningLabel.getParent() != null
								&& _warningLabel.getParent().getParent() != null
								&& _warningLabel.getParent().getParent()
										.getParent() != null) {
							_warningLabel.getParent().getParent().getParent()
									.layout();
						}
					} else if (_warningLabel.getVisible()) {
						_warningLabel.setVisible(false);
						GridData gridData = (GridData) _warningLabel
								.getLayoutData();
						gridData.exclude = true;
						if (_warningLabel.getParent() != null
								&& _warningLabel.getParent().getParent() != null
								&& _warningLabel.getParent().getParent()
										.getParent() != null) {
							_warningLabel.getParent().getParent().getParent()
									.layout();
						}
					}
				}

				// Only an editable field updates the remembered server, so a value locked by
				// policy or managed mode is not the one restored by unselect.
				if (_server.isEnabled())
					_oldServerUrl = _server.getText();
			}
		});

		// For a cloud account, editing the user name hides the test button until the name is back
		// to _oldUser, because the stored datacenter list belongs to that user.
		_user.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// SMARTCLOUD
				if(!AccountsHelper.getDefault().isSmartCloudAccount())
					return;
				
				if (_user.getText().isEmpty()
						|| !_user.getText().equals(_oldUser)) {
					_testConnButton.setVisible(false);
				} else {
					_testConnButton.setVisible(true);
				}

			}
		});

		// Empty label fills the label column of the two-column credentials group so _advGroup
		// lines up under the text fields.
		_advPadding = new Label(userPswGroup, SWT.NONE);
		_advGroup = new Composite(userPswGroup, SWT.NONE);
		ConnectionsPreferenceUtilities.setGridLayout(_advGroup, 3);

		showAdvancedSettings(_advGroup);
		// SMARTCLOUD
		createChooseDatacenterButton(_advGroup);
		createServerChangedLabel(_advGroup);

		// for managed mode, check if the policy disable the credential fields,
		// user / password
		if (disableCredentials()) {
			this.noDefaultAndApplyButton();

			Control[] controls = userPswGroup.getChildren();

			// exclude widget user / password if they're disabled
			for (int i = 0; i < controls.length; i++) {
				Control c = controls[i];

				if (!((IPreference) _ExtList.get(0)).displayControlOffline(c,
						_password)) {
					c.setEnabled(false);
				}
			}
		}

		// Must run after every widget exists: it sets field text and may call performDefaults,
		// which fires the radio listener.
		initFromStore();

		// Snapshots are taken after initFromStore, and the listener below is added afterwards, so
		// loading the stored values never clears the password.
		_oldServerUrl2 = _server.getText().toString();
		_oldPassword = _password.getText().toString();

		// Clears the password once when the host changes; a change in path only, with the same
		// host, keeps it. If either text is not a parseable URL the exception falls through and
		// the password is cleared too.
		_server.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				try {
					if (_pswCleared
							|| areHostsEqual(_server.getText(), _oldServerUrl2)) {
						return;
					}
				} catch (final MalformedURLException e) {

				}
				_password.setText("");
				_pswCleared = true;
			}
		});

		// In managed mode, or when "policy-mode" is "FORCED", the server field and the advanced
		// button are locked; managed mode also removes Default and Apply.
		if (AccountsHelper.isAccountServerManaged()) {

			this.noDefaultAndApplyButton();

			_server.setEnabled(false);
			_showAdvSettings.setEnabled(false);
		} else {
			String policyMode = PolicyHelper.getPolicyHelper()
					.getStringPolicyValue("policy-mode");

			if (policyMode != null && policyMode.equals("FORCED")) {
				_server.setEnabled(false);
				_showAdvSettings.setEnabled(false);
			}
		}

		// An empty field falls back to the "previousConnectionsServer" preference, which the
		// second apply job resets after a save.
		if ((_server.getText() == null) || (_server.getText().length() == 0)) {
			String previousServer = PreferenceHelper.getPreferenceHelper()
					.getPref().getString("previousConnectionsServer");

			if (previousServer != null)
				_server.setText(previousServer);
		}

		// setting the fields enable state
		if (specificControlsAdded)
			setEnablementUI();

		authTypeUIEnablement();

		// The radio state is set from the account type and a Selection event is fired so select or
		// unselect runs once and sets the initial visibility.
		if (_isCloudAccount) {
			_connectToCloudButton.setSelection(true);
			_onPremButton.setSelection(false);
		} else {
			_connectToCloudButton.setSelection(false);
			_onPremButton.setSelection(true);
		}
		_connectToCloudButton.notifyListeners(
				SWT.Selection, new Event());
		
		_oldUser = _user.getText();
		// The test button starts visible only for a cloud account; select may already have decided
		// its layout exclusion.
		_testConnButton.setVisible(_isCloudAccount);
	}

	/**
	 * Runs the same steps as the cloud layout inside one two-column group, without radio buttons,
	 * datacenter button or warning label. The warning label is never created on this path, which
	 * is why the focus listener checks it for null.
	 */
	protected void createContentsWithoutSmartCloud(Composite top,
			boolean specificControlsAdded) {

		Group group = new Group(top, SWT.NONE);
		ConnectionsPreferenceUtilities.setGridLayout(group, 2);

		group.setText(_titleStr);


		_serverPair = ConnectionsPreferenceUtilities.createLabeledTextField(
				group, _serverStr, false, true);
		_server = _serverPair.getText();

		_userPair = ConnectionsPreferenceUtilities.createLabeledTextField(group,
				_userStr, false);
		_user = _userPair.getText();

		_passwordPair = ConnectionsPreferenceUtilities.createLabeledTextField(
				group, _pswStr, false);
		_password = _passwordPair.getText();

		_password.setEchoChar('*');

		_server.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (advancedSettingsChanged && _warningLabel != null) {
					if (!_server.getText().equals(
							lastServerForAdvancedSettings)) {
						_warningLabel.setVisible(true);
						// don't exclude on focusLost
						GridData gridData = (GridData) _warningLabel
								.getLayoutData();
						gridData.exclude = false;
						if (_warningLabel.getParent() != null
								&& _warningLabel.getParent().getParent() != null
								&& _warningLabel.getParent().getParent()
										.getParent() != null) {
							_warningLabel.getParent().getParent().getParent()
									.layout();
						}
					} else if (_warningLabel.getVisible()) {
						_warningLabel.setVisible(false);
						GridData gridData = (GridData) _warningLabel
								.getLayoutData();
						gridData.exclude = true;
						if (_warningLabel.getParent() != null
								&& _warningLabel.getParent().getParent() != null
								&& _warningLabel.getParent().getParent()
										.getParent() != null) {
							_warningLabel.getParent().getParent().getParent()
									.layout();
						}
					}

				}
			}
		});

		showAdvancedSettings(group);

		// for managed mode, check if the policy disable the credential fields,
		// user / password
		if (disableCredentials()) {
			this.noDefaultAndApplyButton();

			Control[] controls = group.getChildren();

			// exclude widget user / password if they're disabled
			for (int i = 0; i < controls.length; i++) {
				Control c = controls[i];

				if (!((IPreference) _ExtList.get(0)).displayControlOffline(c,
						_password)) {
					c.setEnabled(false);
				}
			}
		}

		initFromStore();

		// Same one-time password clearing as the cloud layout, keyed on the host stored right
		// after loading.
		_oldServerUrl2 = _server.getText().toString();
		_server.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent event) {
				try {
					if (_pswCleared
							|| areHostsEqual(_server.getText(), _oldServerUrl2)) {
						return;
					}
				} catch (final MalformedURLException e) {

				}
				_password.setText("");
				_pswCleared = true;
			}
		});

		if (AccountsHelper.isAccountServerManaged()) {

			this.noDefaultAndApplyButton();

			_server.setEnabled(false);
			_showAdvSettings.setEnabled(false);
		} else {
			String policyMode = PolicyHelper.getPolicyHelper()
					.getStringPolicyValue("policy-mode");

			if (policyMode != null && policyMode.equals("FORCED")) {
				_server.setEnabled(false);
				_showAdvSettings.setEnabled(false);
			}
		}

		if ((_server.getText() == null) || (_server.getText().length() == 0)) {
			String previousServer = PreferenceHelper.getPreferenceHelper()
					.getPref().getString("previousConnectionsServer");

			if (previousServer != null)
				_server.setText(previousServer);
		}

		// setting the fields enable state
		if (specificControlsAdded)
			setEnablementUI();

		authTypeUIEnablement();
	}

	/**
	 * Compares only the host parts, ignoring scheme, port and path; throws MalformedURLException
	 * when either text is not a URL with a known protocol, such as the hint text or an empty
	 * string.
	 */
	private boolean areHostsEqual(final String serverText,
			final String oldServerUrl) throws MalformedURLException {
		return new URL(serverText).getHost().equals(
				new URL(oldServerUrl).getHost());
	}

	/**
	 * Hides the control and excludes it from GridLayout; a GridData is created when the control
	 * has none so the exclude flag can always be set.
	 */
	private void setWidgetVisibility(Control widget, boolean visible) {
		widget.setVisible(visible);

		GridData gridData = (GridData) widget.getLayoutData();

		if (gridData == null) {
			gridData = new GridData();
			widget.setLayoutData(gridData);
		}

		gridData.exclude = !visible;
	}

	/**
	 * The label spans two columns of the three-column _advGroup and starts hidden and excluded
	 * until a server change after advanced edits shows it.
	 */
	private void createServerChangedLabel(final Composite group) {
		_warningLabel = new Label(group, SWT.NONE);
		_warningLabel
				.setText(Activator
						.getResourceString("str.ae.client.preference.advancedSettingsWarningMessage"));
		GridData data = new GridData();
		data.horizontalSpan = 2;
		_warningLabel.setLayoutData(data);
		// hidden by default
		data.exclude = true;
		_warningLabel.setVisible(false);
	}

	/**
	 * The button opens the datacenter chooser over _datacenters, the list that select() split from
	 * the stored account; a successful choice marks the datacenters as retrieved so OK can skip
	 * the lookup.
	 */
	private void createChooseDatacenterButton(Composite advGroup) {
		_testConnButton = new Button(advGroup, SWT.PUSH);
		_testConnButton.setText(Activator
				.getResourceString("str.smartcloud.testconn"));
		GridData buttonData = new GridData(GridData.GRAB_HORIZONTAL);
		buttonData.horizontalSpan = 1;
		_testConnButton.setLayoutData(buttonData);
		_testConnButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {

			}

			@Override
			public void widgetSelected(SelectionEvent event) {

				if (promptForDatacenters(Arrays.asList(_datacenters)))
					_datacentersRetrieved = true;
			}

		});
	}

	/**
	 * Does nothing while the feature is disabled, leaving setEnablementUI's state in place.
	 * "OS-CRED" and "OAUTH" disable both fields; any other auth type enables the password and
	 * enables the user name unless the extension policy disables credentials.
	 */
	private void authTypeUIEnablement() {

		if (!_isConfigurationEnabled)
			return;
		
		boolean disable = "OS-CRED".equals(_authType)
				|| "OAUTH".equals(_authType); 
		if (disable) {
			_user.setEnabled(false);
			_password.setEnabled(false);
		} else {
			_user.setEnabled(!disableCredentials());
			_password.setEnabled(true);
		}
	}

	/**
	 * In the single-group layout an empty label first fills the label column so the button sits
	 * under the text fields.
	 */
	private void showAdvancedSettings(final Composite group) {
		if (!this.isSmartCloudSupported())
			new Label(group, SWT.NONE);
		_showAdvSettings = new Button(group, SWT.PUSH);
		GridData buttonData = new GridData(GridData.GRAB_HORIZONTAL);
		buttonData.horizontalSpan = 1;
		_showAdvSettings.setText(Activator
				.getResourceString("str.ae.client.preference.advancedSettings"));
		_showAdvSettings.setLayoutData(buttonData);

		_showAdvSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Before opening the dialog, the typed server is copied into _accData so the
				// dialog shows it as the default; a server different from the stored one resets
				// the auth server to AccountData.DEFAULT_AUTH_URL.
				if (!_ExtentionLoaded) {
					loadExtentions();
				}

				Shell shell = Display.getDefault().getActiveShell();

				if (!_server.getText().equals(getServerHintText())) {
					if (!_accData.getServerUrl().equals(_server.getText())) {
						_accData.setAuthServer(AccountData.DEFAULT_AUTH_URL);
					}

					// set the url entered so that it will show as
					// defaults in dialog
					_accData.setServerUrl(_server.getText());
				}

				NewAdvancedSettingsDialog dlg = new NewAdvancedSettingsDialog(
						shell, _accData);

				// managed mode, dialog is read only
				if (AccountsHelper.isAccountServerManaged()) {
					dlg.setReadOnly(true);
				}

				dlg.open(); // open the dialog

				// set if the advanced settings were changed
				if (advancedSettingsChanged) {
					if (_warningLabel != null) {
						_warningLabel.setVisible(false);
						GridData gridData = (GridData) _warningLabel
								.getLayoutData();
						gridData.exclude = true;
						if (_warningLabel.getParent() != null
								&& _warningLabel.getParent().getParent() != null
								&& _warningLabel.getParent().getParent()
										.getParent() != null) {
							_warningLabel.getParent().getParent().getParent()
									.layout();
						}
					}
				} else {
					advancedSettingsChanged = _accData.isAuthDataChanged();
				}

				checkForRequireSSL();

				// The dialog may have changed the auth type, so the credential fields are
				// re-enabled or disabled to match.
				_authType = _accData.getAuthType();

				authTypeUIEnablement();
			}

			private void checkForRequireSSL() {

				if (!_accData.isAuthDataChanged())
					return;

				if (!"true".equalsIgnoreCase(_accData.getRequireSSL()))
					return;

			}
		});

	}

	/**
	 * Returns true to close the dialog and false to keep it open. In cloud mode the first OK
	 * usually returns false and starts GetDatacentersTask, which later re-enters here with
	 * _okPressed set. Otherwise the method detects a toggle or changed fields, validates the URL,
	 * updates _accData and schedules the apply jobs.
	 */
	public boolean performOk() {
		if (isSmartCloudSupported() && _connectToCloudButton.getSelection()) {
			if (_user.getText().isEmpty()) {
				showDialog(
						Activator.getResourceString("str.smartcloud.emptyuser.title"),
						Activator.getResourceString("str.smartcloud.emptyuser.message"),
						SWT.ICON_WARNING);
				_okPressed = false;
				return false;
			}
		}

		// A page whose widgets were never built has nothing to save.
		if ((_server == null) || (_user == null) || (_password == null))
			return true;

		// Network calls are resumed before any lookup or background update below.
		AccountsHelper.resumeNetworkCalls();

		if (this.isSmartCloudSupported()) {

			// XOR marks a mode switch: for example a stored on-premises account (_isCloudAccount
			// false) with the cloud radio selected gives true.
			_isCloudAccountChanged = _connectToCloudButton.getSelection()
					^ _isCloudAccount;
			
			_datacentersRetrieved |= _oldUser.equals(_user.getText()) &&
					_oldServerUrl2.equals(_server.getText());
			
			// A lookup starts when datacenters are not yet known, or when the mode switched and
			// this is not the call coming back from the task; returning false keeps the dialog
			// open while the task runs.
			if (_connectToCloudButton.getSelection() && (!_datacentersRetrieved
					|| (_isCloudAccountChanged && !_okPressed))) {
				new GetDatacentersTask( _user.getText(), 
						_server.getText(), _forceShowDatacenters ).start();

				return false;
			} else {
				// On a normal OK with known datacenters, the server is replaced by the URL chosen
				// from the account's stored datacenter list.
				if(!_okPressed && _connectToCloudButton.getSelection())
					_server.setText(getDatacenterFromAccountProps());
			}
		}

		if (!_ExtentionLoaded) {
			loadExtentions();
		}

		// With no extension, the jobs below skip every account update.
		final IPreference extension = (_ExtList.size() > 0) ? (IPreference) _ExtList
				.get(0) : null;
		boolean boolConnStateChanged = (_wasConfigurationEnabled ^ _isConfigurationEnabled);
		if (boolConnStateChanged) {
			// The enabled state is written synchronously; on failure an error box names the
			// attempted action and the page stays open.
			if (AccountsHelper.getDefault().setAccountEnabled(
					_isConfigurationEnabled) == false) {
				MessageBox dialog = new MessageBox(Display.getCurrent()
						.getActiveShell(), SWT.ICON_ERROR);
				String title = _isConfigurationEnabled ? Activator
						.getResourceString("str.ae.client.preference.enableConnections")
						: Activator
								.getResourceString("str.ae.client.preference.disableConnections");
				dialog.setText(title);
				String message = Activator
						.getResourceString("str.ae.client.preferences.statusChangeFailed");
				dialog.setMessage(message);
				dialog.open();

				return false;
			}

			// Recorded at once so a second OK in the same page does not count the toggle again.
			_wasConfigurationEnabled = _isConfigurationEnabled;

			// Enabling reloads the service map; disabling removes accounts (all of them when the
			// platform string starts with "Notes_8.5.1" or "Notes_8.5.2", otherwise only service
			// accounts) and clears service flags. Errors are logged, and updateAccounts still runs
			// with a "NO_ACCOUNTS_UPDATE" account.
			Job job = new Job("DisableConnections") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (extension != null) {
						try {
							if (_isConfigurationEnabled) {
								// enable Connections
								ServiceFeedUtil.loadServiceMap();
							} else {
								// disable Connections and Activities
								// null without the host's branding bundle: no old platform then
								String hardcodedVersion = String.valueOf(UserAgentHelper.getNotesPlatform());

								if (hardcodedVersion.startsWith("Notes_8.5.1")
										|| hardcodedVersion
												.startsWith("Notes_8.5.2")) {
									AccountsHelper.removeAllAccounts();
								} else {
									// removes all services accounts
									AccountsHelper.deleteServicesAccounts();
								}

								PreferenceHelper.clearServiceFlags();
							}
						} catch (Exception e) {
							Logger logger = Activator.getLogger();
							if (logger.isLoggable(Level.SEVERE)) {
								logger.log(Level.SEVERE, "err.generic", e);
							}
						}
						AccountData accData = new AccountData(
								"NO_ACCOUNTS_UPDATE", "");
						updateAccounts(accData);
					}

					return Status.OK_STATUS;
				}
			};
			// Runs as a system job under this page's rule after the standard delay, so it never
			// overlaps the apply jobs scheduled below.
			job.setRule(setPasswordRule);
			job.setSystem(true);
			// wait a bit
			job.schedule(preferencesJobDelay);
		}

		// didn't change anything else
		if (boolConnStateChanged && !_isConfigurationEnabled) {
			return true;
		}

		// In managed mode only the user and password can differ; when both match the snapshot, the
		// dialog closes without scheduling anything.
		if (AccountsHelper.isAccountServerManaged()) {
			// in managed mode, user and password are disabled
			if (unchangedField(_accData.getUsername(), _user.getText())
					&& unchangedField(_accData.getUserHiddenData(),
							_password.getText())) {
				// same user and same password
				// close the dialog
				return true;
			}
		} else {

			String server = _server.getText();
			if (server == null || server.equals(getServerHintText())) {
				// this is not a real server, replace with empty string
				server = "";
			}

			// see if anything has changed
			boolean doUpdate = unchangedField(_accData.getServerUrl(), server)
					&& unchangedField(_accData.getUsername(), _user.getText())
					&& unchangedField(_accData.getUserHiddenData(),
							_password.getText())
					&& !advancedSettingsChanged && !_restoreDefaults
					&& !boolConnStateChanged && !_isCloudAccountChanged;
			// Both flags are reset whichever way the check goes, so the next OK starts clean.
			_restoreDefaults = false;
			advancedSettingsChanged = false;

			if (doUpdate) {
				return true;
			}
		}

		// INVALID URL
		if (_server.getText() == null
				|| (_server.getText().equals(getServerHintText()))) {
			_server.setText("");
		}
		if (_server.getText().length() > 0) {
			boolean valid = true;
			try {
				String serverValue = _server.getText().trim();
				URL u = new URL(serverValue);
				if (null == u.getProtocol()
						|| !u.getProtocol().toLowerCase().startsWith("http"))
					valid = false;
			} catch (MalformedURLException e) {
				valid = false;
			}
			if (!valid) {
				String msg = Activator
						.getResourceString("str.ae.client.preference.invalidURI");
				setMessage(msg, WARNING);
				_server.setFocus();
				_server.selectAll();
				// One-shot listener: the first key pressed after the warning restores the page
				// message and removes itself.
				_server.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if (getMessageType() != NONE) {
							setMessage(
									Activator
											.getResourceString("ConnectPrefPage.name"),
									NONE);
							_server.removeKeyListener(this);
						}
					}
				});

				return false;
			}
		}

		String serverValue = _server.getText().trim();
		String usernameValue = _user.getText();
		if (usernameValue != null)
			usernameValue = usernameValue.trim();

		String passwordValue = _password.getText();

		// handle the special authType while OK is pressed
		if ("DOMINO-SSO".equals(_accData.getAuthType())) {
			// in case username textbox is updated manually
			usernameValue = _accData.getUsername();
			// in case lconn url entered is pointing to domino server
			if (_accData.getDominoServer() != null) {
				_accData.setAuthServer(_accData.getDominoServer());
				_accData.setServerUrl(serverValue);
			}
		}
		// "OS-CRED" stores neither a user name nor a password.
		if ("OS-CRED".equals(_accData.getAuthType())) {
			// ensure that username and password are null
			usernameValue = null;
			passwordValue = null;
		}

		// The auth server is reset only when the server URL changed, which keeps a custom auth
		// server set for the same server.
		if (!serverValue.equals(getServerHintText())
				&& !_accData.getServerUrl().equals(serverValue)) {
			// only update the auth server if the server url changed
			// this ensures that an auth server can be set without saving that
			// as the server url
			_accData.setAuthServer(AccountData.DEFAULT_AUTH_URL);
		}

		if (this.isSmartCloudSupported())
			_accData.setCloudAccount( _connectToCloudButton.getSelection());
		else
			_accData.setCloudAccount(false);
		

		// check for the require ssl advanced setting for getting
		// the server url before updating account
		String requireSSL = _accData.getRequireSSL();

		// This overwrites the cloud flag set just above; the stored flag ends up depending only on
		// whether the auth type is "SmartCloud".
		_accData.setCloudAccount("SmartCloud".equals(_accData.getAuthType()));

		if ("true".equalsIgnoreCase(requireSSL)) {
			serverValue = serverValue.replaceFirst(
					"(?i)" + Pattern.quote("http://"), "https://");
		}

		_accData.setServerUrl(serverValue);
		_accData.setUsername(usernameValue);
		_accData.setUserHiddenData(passwordValue);

		// Final copies let the job's fallback pass the same values to the extension.
		final String finalUser = usernameValue;
		final String finalPassword = passwordValue;
		final String finalServer = serverValue;

		// Applies _accData through updateAccounts; if that throws, the first extension's public
		// performOkay(String, String, String) is called through reflection when it has one, and
		// reflection failures are ignored.
		Job job = new Job("ApplyPreferences") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (extension != null) {
					try {
						updateAccounts(_accData);

					} catch (Exception e) {
						e.printStackTrace();
						IPreference extension = (IPreference) _ExtList.get(0);
						Method methods;
						try {
							methods = extension.getClass()
									.getMethod(
											"performOkay",
											new Class[] { String.class,
													String.class, String.class });
							methods.invoke(extension, new String[] {
									finalUser, finalPassword, finalServer });
						} catch (IllegalArgumentException e1) {
						} catch (IllegalAccessException e1) {
						} catch (InvocationTargetException e1) {
						} catch (SecurityException e1) {
						} catch (NoSuchMethodException e1) {
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(setPasswordRule);
		job.setSystem(true);
		// wait a bit
		job.schedule(preferencesJobDelay);

		// Shares the same rule, so it never overlaps the account update; it resets
		// "previousConnectionsServer", marks the account enabled and passes the server to
		// ServiceFeedUtil.
		Job job2 = new Job("ApplyPreferences2") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// runs under the same scheduling rule as the account update
				// remove the saved Server (used if it is a newConfig)
				PreferenceHelper.getPreferenceHelper().getPref()
						.setToDefault("previousConnectionsServer");

				AccountsHelper.getDefault().setAccountEnabled(true);
				ServiceFeedUtil.setHiddenEmailConfig(finalServer);
				return Status.OK_STATUS;
			}
		};
		job2.setRule(setPasswordRule);
		job2.schedule(preferencesJobDelay);

		return true;
	}

	/*
	 * Restore Defaults
	 * 
	 */
	@Override
	protected void performDefaults() {

		// reset the OAuth login state
		AuthUtils.OAUTH_USER_INFO = null;
		// Restoring defaults clears any stored OAuth user info and the cancelled-login flag so the
		// next login starts over.
		AccountsHelper.setOAUTH_USER_CANCEL_LOGIN(false);

		String def_server = getDefaultServerUrl();
		// fall-back: J2EE-FORM
		String def_authType = getDefaultAuthType();

		// Safe to call on the result because getDefaultAuthType falls back to "J2EE-FORM" when
		// nothing is configured.
		boolean is_cloud = (def_authType.equalsIgnoreCase("SmartCloud"));

		_server.setText(def_server);
		_user.setText("");
		_password.setText("");

		// A fresh AccountData replaces the snapshot, so performOk compares against managed
		// defaults rather than the stored account.
		_accData = new AccountData();
		_accData.setAuthType(def_authType);
		_accData.setRequireSSL(getDefaultRequireSSL());
		_accData.setRequireTrustedSites(getDefaultRequireTrustedSites());

		// A cloud default takes the resource default server when the managed server is empty and
		// then fires the radio listener so select() adjusts the layout.
		if (is_cloud && this.isSmartCloudSupported()) {
			if (def_server == null || "".equals(def_server))
				_accData.setServerUrl(Activator
						.getResourceString("server.smartcloud.default"));
			else
				_accData.setServerUrl(getDefaultServerUrl());
			_connectToCloudButton.setSelection(true);
			_onPremButton.setSelection(false);
			_connectToCloudButton
					.notifyListeners(SWT.Selection, new Event());

		} else {
			// The on-premises default applies a managed auth server when one is set, lets the
			// first extension apply the default auth type, refreshes the credential fields and
			// remembers the server for unselect.
			_accData.setServerUrl(def_server);
			String authServer = getDefaultAuthServer();
			if (null != authServer) {
				_accData.setAuthServer(authServer);
			}
			if (_ExtList.size() > 0) {
				((IPreference) _ExtList.get(0))
						.advdPerformOK(getDefaultAuthType());
			}
			_authType = _accData.getAuthType();
			authTypeUIEnablement();
			_oldServerUrl = def_server;
			if (this.isSmartCloudSupported()) {
				_connectToCloudButton.setSelection(false);
				_onPremButton.setSelection(true);
				_connectToCloudButton
						.notifyListeners(SWT.Selection, new Event());
			}
		}

		// need this here, because performOK() will set it to false
		_restoreDefaults = true;
	}

	/**
	 * Reads the managed settings node, trying the "server" key first and then "Server"; returns ""
	 * when neither is set, never null.
	 */
	public static String getDefaultServerUrl() {
		IScopeContext scope = new ManagedSettingsScope();
		IEclipsePreferences node = scope.getNode("com.ibm.lconn.client.base");
		// check the new name
		if (node.get("server", null) != null)
			return node.get("server", null);
		// if not found, check the old name
		if (node.get("Server", null) != null)
			return node.get("Server", null);
		// if neither one works, return a blank value
		return "";
	}

	/**
	 * Reloads the account data and reads "serverPref", "userPref" and "passwordPref" from the
	 * first extension. An empty stored server runs performDefaults, clears the restore flag so
	 * loading does not count as a user restore, and uses the field's new text. A still-empty
	 * server makes this a new configuration showing the hint text.
	 */
	private void initFromStore() {
		_accData = new AccountData();
		_accData.reloadAccountsData();

		HashMap settingsMap = new HashMap();

		if (!_ExtentionLoaded) {
			loadExtentions();
		}

		// read settings by interface
		if (_ExtList.size() > 0) {
			if (null != settingsMap) {
				IPreference extension = (IPreference) _ExtList.get(0);
				settingsMap = extension.getConnectionSettingFromStore();

				String server = (String) settingsMap.get("serverPref");

				// initial settings
				if ((null == server) || (server.length() == 0)) {
					performDefaults();

					_restoreDefaults = false;

					server = _server.getText();
				}

				String user = (String) settingsMap.get("userPref");
				String password = (String) settingsMap.get("passwordPref");

				// The policy server is used only when the server is still null at this point.
				if (server == null) {
					// no connections server set, use policy server
					String policyServer = PolicyHelper.getPolicyHelper()
							.getServer();
					if (policyServer != null)
						server = policyServer;
				}

				_newConfig = (null == server) || (server.length() == 0);

				String serverField = (_newConfig) ? getServerHintText()
						: server;

				_server.setText(serverField);
				// The password is filled only together with a stored user name.
				if (null != user) {
					_user.setText(user);
					if (null != password)
						_password.setText(password);
				}

				if (_newConfig) {
					// One-shot listener: the first focus on the field clears the hint text and
					// removes itself, so later focus changes keep what the user typed.
					FocusAdapter fa = new FocusAdapter() {
						@Override
						public void focusGained(FocusEvent e) {
							_server.setText("");
							_server.removeFocusListener(this);
						}
					};

					_server.addFocusListener(fa);
				}

				_authType = extension.advdGetAuthType();
			}
		}
	}

	/**
	 * No workbench setup is needed; everything is built in createContents.
	 */
	public void init(IWorkbench workbench) {

	}

	/**
	 * Instantiates each contribution's "class" attribute and keeps the IPreference ones by package
	 * prefix, the last match of each kind winning. One extension is inserted at index 0, the
	 * activities one when present. Once the flag is set, later calls add nothing; when nothing
	 * matches the flag stays false and later calls retry. Exceptions are printed and the list
	 * stays as it was.
	 */
	private static void loadExtentions() {

		try {
			boolean bActivities = false;
			Object oDefault = null;
			Object oActivities = null;

			if (!_ExtentionLoaded) {
				IConfigurationElement[] contributors = Platform
						.getExtensionRegistry()
						.getConfigurationElementsFor(ID_PREFEXT);

				for (int i = 0; i < contributors.length; i++) {
					Object extension = contributors[i]
							.createExecutableExtension("class");
					if (extension instanceof IPreference) {

						if (extension.getClass().getName()
								.startsWith(
										"com.ibm.openactivities.client.common.preferences")) {
							_ExtentionLoaded = true;
							bActivities = true;
							oActivities = extension;

							_activitiesExtension = (IPreference) extension;
						} else if (extension.getClass().getName()
								.startsWith( "com.ibm.lconn.client.base.common.preferences")) {

							oDefault = extension;
							_ExtentionLoaded = true;

							_defaultExtension = (IPreference) extension;
						}
					}
				}
			}

			// make sure Activities is at the top of the list
			if (bActivities) {
				_ExtList.add(0, (IPreference) oActivities);
			} else if (oDefault != null) {
				_ExtList.add(0, (IPreference) oDefault);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Conflicts only with itself, so the jobs of this page instance run one at a time while
	 * unrelated jobs are unaffected; jobs from two different page instances are not serialized
	 * against each other.
	 */
	private ISchedulingRule setPasswordRule = new ISchedulingRule() {
		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Asks the first extension whether credentials are locked; false when no extension is loaded.
	 */
	private boolean disableCredentials() {
		if (!_ExtentionLoaded) {
			loadExtentions();
		}
		boolean disabled = false;
		if (_ExtList.size() > 0) {
			disabled = ((IPreference) _ExtList.get(0)).isCredentialDisabled();

		}
		return disabled;
	}

	/**
	 * Managed default auth type; "J2EE-FORM" when the node has no "authtype" value.
	 */
	public static String getDefaultAuthType() {
		IScopeContext scope = new ManagedSettingsScope();
		IEclipsePreferences node = scope.getNode("com.ibm.lconn.client.base");

		return node.get("authtype", "J2EE-FORM");
	}

	/**
	 * Null when unset, in which case performDefaults keeps the auth server that AccountData starts
	 * with.
	 */
	public static String getDefaultAuthServer() {
		IScopeContext scope = new ManagedSettingsScope();
		IEclipsePreferences node = scope.getNode("com.ibm.lconn.client.base");

		return node.get("authserver", null);
	}

	/**
	 * Null when the managed node has no "requireSSL" value.
	 */
	private String getDefaultRequireSSL() {
		IScopeContext scope = new ManagedSettingsScope();
		IEclipsePreferences node = scope.getNode("com.ibm.lconn.client.base");

		return node.get("requireSSL", null);
	}

	private String getDefaultRequireTrustedSites() {
		IScopeContext scope = new ManagedSettingsScope();
		IEclipsePreferences node = scope.getNode("com.ibm.lconn.client.base");

		return node.get("requireTrustedSites", null);
	}

	/**
	 * Treats null and "" as equal and otherwise compares exactly: (null, "") and ("a", "a") give
	 * true, while (null, "a") and ("", "a") give false.
	 */
	private boolean unchangedField(String field1, String field2) {
		return (field1 == null && field2 == null)
				|| (field1 == null && ("".equals(field2))) //$NON-NLS-1$
				|| (field2 == null && ("".equals(field1))) //$NON-NLS-1$
				|| ((field1 != null) && (field2 != null) && field1
						.equals(field2));
	}

	/**
	 * Unchecking an enabled feature asks for confirmation; any answer other than Yes re-checks the
	 * box and leaves the flag unchanged. Enabling needs no confirmation, and either toggle
	 * refreshes the widget states.
	 */
	private void showEnableConnectionOpts(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridlayout = new GridLayout();
		gridlayout.numColumns = 1;
		composite.setLayout(gridlayout);
		composite.setLayoutData(new GridData());

		_enableConnectionsButton = new Button(composite, SWT.CHECK);
		String useConnectionsText = Activator
				.getResourceString("str.ae.client.preference.enable.Connections.features");
		// pad the label for the Japanese locale
		if (Locale.getDefault().getLanguage().toLowerCase().equals("ja")) {
			useConnectionsText = useConnectionsText
					+ "                   ";
		}

		_enableConnectionsButton.setText(useConnectionsText);

		GridData buttonData = new GridData(GridData.GRAB_HORIZONTAL);
		buttonData.horizontalSpan = 1;

		_enableConnectionsButton.setLayoutData(buttonData);
		_enableConnectionsButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				if (_isConfigurationEnabled) {
					// putting up a dialog to inform the user of what is going
					// to happen
					Shell shell = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell();
					MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING
							| SWT.YES | SWT.NO);

					String title = Activator
							.getResourceString("str.ae.client.preference.disableConnections");
					dialog.setText(title);
					String message = Activator
							.getResourceString("str.ae.client.preference.confirm.DisableConnections");
					dialog.setMessage(message);

					int buttonID = dialog.open();
					switch (buttonID) {
					case SWT.YES:
						// if they confirm, then allow it and fall through to
						// toggle the flag
						break;
					default:
						// if they cancel, then don't toggle the flag, and don't
						// enable/disable the features
						_enableConnectionsButton.setSelection(true);
						return;
					}
				}

				_isConfigurationEnabled = !_isConfigurationEnabled;
				setEnablementUI();

				authTypeUIEnablement();
			}
		});
	}

	/**
	 * Managed mode only hides the checkbox. Enabled: the checkbox is checked and locked for a new
	 * configuration or policy-locked credentials. Disabled: unchecked, and locked when connections
	 * are locked. The field pairs then follow the flag, with only the password pair affected and
	 * the advanced button disabled when credentials are policy-locked.
	 */
	private void setEnablementUI() {
		if (!_showEnablementOptions)
			return;

		boolean isCredentialDisabled = disableCredentials();

		if (AccountsHelper.isAccountServerManaged()) {
			Activator.getImage("image.information");

			_enableConnectionsButton.setVisible(false); // do not show the
														// enablement field
			return;
		}

		if (_isConfigurationEnabled) {
			// connections enabled
			_enableConnectionsButton.setSelection(true);

			if (_newConfig || isCredentialDisabled)
				_enableConnectionsButton.setEnabled(false);
		} else {
			// connections disabled
			Activator.getImage("image.warning");

			if (AccountsHelper.getDefault().isConnectionsLocked()) {
				// locked down disabled connections
				_enableConnectionsButton.setSelection(false);
				_enableConnectionsButton.setEnabled(false);
			} else { // normal, unlocked behavior
				_enableConnectionsButton.setSelection(false);
			}
		}

		ConnectionsPreferenceUtilities.LabelAndTextPair[] components;

		if (isCredentialDisabled) {
			components = new ConnectionsPreferenceUtilities.LabelAndTextPair[] { _passwordPair };
			_showAdvSettings.setEnabled(false);
		} else {
			components = new ConnectionsPreferenceUtilities.LabelAndTextPair[] { _serverPair, _userPair,
					_passwordPair };
			_showAdvSettings.setEnabled(_isConfigurationEnabled);
		}
		
		// The radio buttons exist only in the cloud layout, so they are touched only when cloud
		// support is on.
		if(this.isSmartCloudSupported()) {
			_connectToCloudButton
			.setEnabled(_isConfigurationEnabled);
			_onPremButton
					.setEnabled(_isConfigurationEnabled);
		}

		for (int i = 0; i < components.length; i++) {
			ConnectionsPreferenceUtilities.LabelAndTextPair c = components[i];
			c.setEnabled(_isConfigurationEnabled);
		}

	}

	/**
	 * Loads extensions when no default one is known; the activities extension, when present,
	 * receives the update instead of the default one.
	 */
	void updateAccounts(AccountData accData) {
		if( _defaultExtension == null ) loadExtentions();
		
		UserAgentHelper.getNotesPlatform();

		if (_activitiesExtension != null) {
			_activitiesExtension.updateAccounts(accData);
		} else {
			_defaultExtension.updateAccounts(accData);
		}
	}

	/*
	 * Looks up the user's SmartCloud datacenters in the background and
	 * finishes the OK action on the UI thread.
	 */
	class GetDatacentersTask extends Thread {

		String user;
		String server;
		boolean forceShowList;
		List<String> datacenters;

		public GetDatacentersTask(String user, String server,
				boolean forceShowList) {
			this.user = user;
			this.server = server;
			this.forceShowList = forceShowList;
		}

		public List<String> getDomains() {
			return this.datacenters;
		}

		@Override
		public void run() {
			// The lookup runs on this background thread; the result is handed to the UI thread
			// because it changes widgets and may call performOk.
			this.datacenters = AccountsHelper.getDataCenters(user, server);

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {

					// Without forcing, any non-empty list is resolved silently, so the chooser
					// opens only when forcing: [a, b] unforced picks one quietly, while [a] forced
					// prompts. A null or empty result shows an error and leaves the dialog open,
					// and a cancelled chooser also leaves it open.
					if (!forceShowList
							&& datacenters != null && datacenters.size() > 0) {
						_server.setText(pickDatacenterFromList());
						saveDatacentersAndPerformOk();
					} else {
						if (datacenters == null || datacenters.isEmpty()) {
							showDialog(Activator.getResourceString("str.smartcloud.connfailed.title"),
									Activator.getResourceString("str.smartcloud.connfailed.message"),
									SWT.ICON_ERROR);
							return;
						}
						if (datacenters.size() == 1 && !forceShowList) {
							_server.setText(pickDatacenterFromList());
						} else if (!promptForDatacenters(datacenters))
							return;

						saveDatacentersAndPerformOk();
						return;
					}
				}

				// Stores the list and sets both flags so the re-entered performOk skips the lookup
				// and keeps the chosen server; the shell is closed here because performOk's result
				// is not passed back to the dialog.
				void saveDatacentersAndPerformOk() {
					_accData.setDatacenters(datacenters);

					_datacentersRetrieved = true;
					_okPressed = true;
					
					performOk();
					Shell shell = getShell();
					if (shell != null && !shell.isDisposed())
						shell.close();
				}

				// Keeps the current server, normalised by rectifyServerUrlForSmartCloud, when its
				// domain is in the list; otherwise, or when the text is not a URL, uses the first
				// domain's server URL.
				String pickDatacenterFromList() {
					String oldDomain;
					try {
						oldDomain = getDomainFromServerUrl(_server.getText());
						if (datacenters.contains(oldDomain)) {
							rectifyServerUrlForSmartCloud();
							return _server.getText();
						} else {
							return AccountsHelper
									.getSmartCloudServerURLFromDomain(datacenters
											.get(0));
						}
					} catch (MalformedURLException e) {
						return AccountsHelper
								.getSmartCloudServerURLFromDomain(datacenters
										.get(0));
					}
				}
			});
		}
	}

	void rectifyServerUrlForSmartCloud() throws MalformedURLException {
		String server = _server.getText();
		String path = new URL(_server.getText()).getPath();
		if (path.isEmpty()) {
			server += "/activities";
		} else if (path.equals("/")) {
			server += "activities";
		}

		_server.setText(server);
	}

	/**
	 * Message box parented to whichever shell is active at the time of the call.
	 */
	void showDialog(String dialogTitle, String dialogText, int style) {
		Shell parent = Display.getDefault().getActiveShell();
		MessageBox dialog = new MessageBox(parent, style);
		dialog.setText(dialogTitle);
		dialog.setMessage(dialogText);
		dialog.open();
	}

	/**
	 * Preselects the domain of the current server, or the first entry when none matches or the
	 * text is not a URL. Returns false when the page shell is gone or the user cancels; on OK,
	 * sets the server to the chosen domain's URL and returns true.
	 */
	boolean promptForDatacenters(List<String> domains) {

		int selectedIndex = 0;

		Shell shell = this.getShell();
		if (shell == null || shell.isDisposed())
			return false;

		try {
			// Find the domain of the current server
			String oldDomain = getDomainFromServerUrl(_server.getText());
			for (int i = 0; i < domains.size(); ++i) {
				if (oldDomain.equals(domains.get(i)))
					selectedIndex = i;
			}
		} catch (MalformedURLException e) {
		}

		// Pop up the domain selection list
		ListDialog dialog = new ListDialog(shell);
		dialog.setTitle(Activator.getResourceString("str.smartcloud.connsuccess.dclist.title"));
		dialog.setMessage(Activator.getResourceString("str.smartcloud.connsuccess.dclist.message"));
		dialog.setContentProvider(new ArrayContentProvider());
		dialog.setLabelProvider(new LabelProvider());
		dialog.setInput((Object[]) domains.toArray());
		dialog.setInitialSelections(new Object[] { domains.get(selectedIndex) });
		dialog.setWidthInChars( 30);
		dialog.setHeightInChars( 5);
		if (dialog.open() == Window.OK) {
			String selectedDomain = String.valueOf(dialog.getResult()[0]);
			_server.setText(AccountsHelper
					.getSmartCloudServerURLFromDomain(selectedDomain));
			return true;
		} else
			return false;
	}

	/**
	 * Keeps the current server when the account lists no datacenters, when its domain is among
	 * them, or when the text is not a URL; otherwise returns the first datacenter's URL. The
	 * finally block stores the list in _accData on every path, even when it is empty.
	 */
	String getDatacenterFromAccountProps() {
		List<String> datacenters = AccountsHelper
				.getSmartCloudDatacentersFromAccount();

		if (datacenters.isEmpty())
			return _server.getText();

		try {
			if (datacenters.contains(getDomainFromServerUrl(_server.getText())))
				return _server.getText();
			else
				return AccountsHelper
						.getSmartCloudServerURLFromDomain(datacenters.get(0));

		} catch (MalformedURLException e) {
			return _server.getText();
		} finally {
			_accData.setDatacenters(datacenters);
		}
	}

	/**
	 * Strips a leading "apps." label so a host like "apps.x.y" maps to the domain "x.y"; other
	 * hosts are returned unchanged.
	 */
	String getDomainFromServerUrl(String server) throws MalformedURLException {
		String host = new URL(server).getHost();
		if (host.startsWith("apps.")) {
			host = host.substring(host.indexOf(".") + 1);
		}
		return host;
	}

	/**
	 * Returns false, so this class builds the single-group layout and skips every cloud branch
	 * unless a subclass overrides it.
	 */
	boolean isSmartCloudSupported() {
		return false;
	}
}
