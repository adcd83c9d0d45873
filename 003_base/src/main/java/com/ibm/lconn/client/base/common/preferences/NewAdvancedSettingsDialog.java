/*
 * Builds a modal dialog that shows and edits the authentication settings of one AccountData: the
 * authentication type, the authentication server URL, and the require-SSL and
 * require-trusted-sites flags. createDialogArea builds the controls and ends by calling
 * initFromStore, which fills them from the account, registers the type selection listener and
 * takes a snapshot of the account's auth data. From then on, choosing a type goes through
 * setAuthUrl and setAuthenticationItems to refill the URL and set the checkboxes. okPressed writes
 * the controls back into the same AccountData object. close restores the SSL flag when the dialog
 * ends without OK. In read-only mode a plain text field replaces the combo, and okPressed writes
 * nothing.
 */
package com.ibm.lconn.client.base.common.preferences;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.lconn.client.base.common.platform.PreferenceHelper;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The caller's AccountData is edited in place, so changes show up in the caller's object once OK
 * is pressed. The OAuth SSL default is also written as soon as OAuth is chosen.
 */
public class NewAdvancedSettingsDialog extends Dialog {

	/**
	 * Copy taken by cloneAuthData as the last step of initFromStore, before any user input.
	 * okPressed passes it to setAuthDataChanged, and close reads its SSL value back on cancel.
	 */
	private AccountData _origAuthData;

	/**
	 * Type ids as stored in AccountData's auth type and in _shownAuthTypes; the combo shows
	 * localized captions instead.
	 */
	protected static final String AUTH_TYPE_SPNEGO = "OS-CRED";
	protected static final String AUTH_TYPE_J2EE = "J2EE-FORM";
	protected static final String AUTH_TYPE_TAM = "TAM-FORM";
	protected static final String AUTH_TYPE_HTTP = "HTTP";
	protected static final String AUTH_TYPE_SM = "SM-FORM";
	protected static final String AUTH_TYPE_SAM = "SAM-FORM";
	protected static final String AUTH_TYPE_DOMINO = "DOMINO-SSO";
	protected static final String AUTH_TYPE_OAUTH = "OAUTH";
	protected static final String AUTH_TYPE_SMARTCLOUD = "SmartCloud";

	protected Composite _parentComposite;

	private Combo _authBox;
	private Text _authText;

	/**
	 * Holds the type id for each combo item at the same index. It is set only in editable mode,
	 * and every lookup of a listed type by combo selection index goes through it.
	 */
	private String[] _shownAuthTypes;

	private Text _authUrlTextBox;
	private Button _autoFillButton;
	private Button _requireSSL;
	private Button _requireTrustedSites;
	private Label _trustedSitesLabel;
	private AccountData _accData;
	private Label _label;
	private Label _urlLabel;
	private Label _forServer;
	/**
	 * Decides which controls createDialogArea builds, so setReadOnly has to be called before the
	 * dialog is opened to have any effect.
	 */
	private boolean _readOnly;

	public NewAdvancedSettingsDialog(Shell parentShell, AccountData accData) {
		super(parentShell);
		this._accData = accData;
		this._readOnly = false;
	}

	/*
	 * When set, the created dialog only shows the authentication settings
	 * without allowing them to be edited.
	 */
	public void setReadOnly(boolean value) {
		this._readOnly = value;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsDlgTitle"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// _parentComposite is the parent passed in, not the dialog-area composite that the
		// controls go into.
		Composite composite = (Composite) super.createDialogArea(parent);

		_parentComposite = parent;

		// Let the traversal keys through to the dialog.
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// Forces doit to true for these traversal details, so Escape, Return, Tab and page
				// traversal reach the dialog's default handling for both Traverse and KeyDown
				// events.
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_PAGE_NEXT:
				case SWT.TRAVERSE_PAGE_PREVIOUS:
					event.doit = true;
					break;
				}
			}
		};
		_parentComposite.addListener(SWT.Traverse, listener);
		_parentComposite.addListener(SWT.KeyDown, listener);
		// Accessible name made of the texts of the dialog's controls
		_parentComposite.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// Each available control's text is added with a leading space. The name is
				// replaced only when at least one control contributed; otherwise the platform's
				// default name stays.
				String aggregatedText = "";
				if (_label != null && !_label.isDisposed()) {
					aggregatedText += (" " + _label.getText());
				}
				if (_authBox != null && !_authBox.isDisposed()) {
					aggregatedText += (" " + _authBox.getText());
				}
				if (_authText != null && !_authText.isDisposed()) {
					aggregatedText += (" " + _authText.getText());
				}
				if (_urlLabel != null && !_urlLabel.isDisposed()) {
					aggregatedText += (" " + _urlLabel.getText());
				}
				if (_authUrlTextBox != null && !_authUrlTextBox.isDisposed() && _authUrlTextBox.getText() != null) {
					aggregatedText += (" " + _authUrlTextBox.getText());
				}
				if (_requireSSL != null && !_requireSSL.isDisposed()) {
					aggregatedText += (" " + _requireSSL.getText());
				}
				if (_requireTrustedSites != null && !_requireTrustedSites.isDisposed()) {
					aggregatedText += (" " + _requireTrustedSites.getText());
				}
				if (aggregatedText != null && !aggregatedText.equals("")) {
					e.result = aggregatedText;
				}
			}
		});

		// Takes the traversal listener off the same composite when it is disposed. This pairs with
		// the two addListener calls above.
		_parentComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_parentComposite.removeListener(SWT.Traverse, listener);
				_parentComposite.removeListener(SWT.KeyDown, listener);
			}
		});

		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 0;
		gl.marginHeight = 10;
		gl.marginWidth = 7;

		composite.setLayout(gl);

		// Display the account's server at the top.
		Composite cForServer = new Composite(composite, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginBottom = 4;
		cForServer.setLayout(gl);
		_forServer = new Label(cForServer, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		_forServer.setLayoutData(gd);
		String forServerStr = Activator.getResourceString("str.ae.client.preference.advancedSettingsForServerTitle");
		// Shows the account's server URL in the localized title, so the account must have its
		// server URL set before the dialog opens.
		_forServer.setText(NLS.bind(forServerStr, new String[] { _accData.getServerUrl() }));

		Composite c1 = new Composite(composite, SWT.NONE);
		setGridLayout(c1, 1);

		_label = new Label(c1, SWT.NONE);
		_label.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthProtocol"));

		// items[i] is the caption for authTypes[i]. The loop further down pairs them by index, so
		// after both filtering calls the two arrays must still line up and have the same length.
		String[] items = { Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.Java"),
				Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.TAM"),
				Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.Basic"),
				Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.SPNEGO"),
				Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.OAUTH"),
				Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.SMARTCLOUD"),
				Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.SiteMinder"),
				Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.DOMINO") };

		String[] authTypes = { AUTH_TYPE_J2EE, AUTH_TYPE_TAM, AUTH_TYPE_HTTP, AUTH_TYPE_SPNEGO, AUTH_TYPE_OAUTH, AUTH_TYPE_SMARTCLOUD, AUTH_TYPE_SM,
				AUTH_TYPE_DOMINO };

		authTypes = PreferenceHelper.getAuthTypes(authTypes); // Filters items
																// from the above
																// authTypes array

		items = PreferenceHelper.syncCaptionsWithAuthTypes(items, authTypes); // Now
																				// we
																				// filter
																				// corresponding
																				// labels

		if (!_readOnly) {
			String value = PolicyHelper.getPolicyHelper().getStringPolicyValue("AuthOptionsWriteable");
			// A policy value of "yes" (in any case) makes the combo editable, so a type id can be
			// typed that is not in the list. Any other value restricts the combo to the listed
			// items.
			if (value.equalsIgnoreCase("yes")) {
				_authBox = new Combo(c1, SWT.NONE);
			} else {
				_authBox = new Combo(c1, SWT.READ_ONLY);
			}
			// Any key pressed in the combo clears and disables both checkboxes and the auto-fill
			// button and empties the URL box. A later selection event restores them through
			// setAuthenticationItems.
			_authBox.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent ke) {
					_requireSSL.setEnabled(false);
					_requireSSL.setSelection(false);
					_requireTrustedSites.setEnabled(false);
					_requireTrustedSites.setSelection(false);
					_autoFillButton.setEnabled(false);
					_authUrlTextBox.setText("");
				}
			});

			boolean bShowBasic = showBasicOption();
			if (bShowBasic) {
				// When Basic is hidden, one slot is dropped for the HTTP entry, which the loop
				// below skips.
				this._shownAuthTypes = new String[items.length];
			} else {
				this._shownAuthTypes = new String[items.length - 1];
			}
			String[] localizedShownAuthTypes = new String[_shownAuthTypes.length];

			int shown_type_ptr = 0;
			// Copies caption and type id pairs into parallel arrays with the same index. Example
			// with all eight types kept and Basic hidden: J2EE at 0, TAM at 1, SPNEGO at 2 and so
			// on, for seven entries in all.
			for (int i = 0; i < items.length; i++) {
				if (!authTypes[i].equals(AUTH_TYPE_HTTP) || bShowBasic) {
					localizedShownAuthTypes[shown_type_ptr] = items[i];
					_shownAuthTypes[shown_type_ptr] = authTypes[i];
					shown_type_ptr++;
				}
			}
			_authBox.setItems(localizedShownAuthTypes);
		}
		// If the dialog was created with read only flag, the authentication
		// type information will be displayed as plain text.
		else {
			// Holds the raw stored type id. initFromStore sets its text.
			_authText = new Text(c1, SWT.READ_ONLY);
			_authText.setEnabled(false);
		}

		Composite c2 = new Composite(composite, SWT.NONE);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = SWT.FILL;
		gd2.grabExcessHorizontalSpace = true;
		c2.setLayoutData(gd2);
		c2.setLayout(new GridLayout(2, false));

		_urlLabel = new Label(c2, SWT.NONE);
		GridData gdUrl = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1);
		_urlLabel.setLayoutData(gdUrl);
		// The label depends on the account's stored Domino SSO flag. Later, the selection listener
		// switches it according to the chosen type.
		if (this._accData.isDominoSSO()) {
			_urlLabel.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsDominoSSOServer"));
		} else {
			_urlLabel.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthURL"));
		}

		_autoFillButton = new Button(c2, SWT.PUSH);
		GridData _autoFillButtonGridData = new GridData(SWT.END, SWT.CENTER, false, true, 1, 1);
		_autoFillButton.setLayoutData(_autoFillButtonGridData);
		_autoFillButton.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsSetDefaultButton"));

		// Auto-fill button is off when opening dialog in read-only mode.
		if (_readOnly) {
			_autoFillButton.setEnabled(false);
		}
		// Fills the URL from the server URL alone, without an auth type. Nothing happens when the
		// account or its server URL is null or empty. setAuthenticationItems enables the button
		// only for J2EE.
		_autoFillButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {

				if (_accData != null) {
					if (_accData.getServerUrl() != null) {
						if (!_accData.getServerUrl().equals("")) {

							String newAuthServerUrl = AccountsHelper.getDefault().getAuthServerUrl(_accData.getServerUrl());
							_authUrlTextBox.setText(newAuthServerUrl);
						}
					}
				}
			}
		});

		_authUrlTextBox = new Text(c2, SWT.BORDER);
		boolean rtl = (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT);
		GridData gd3;
		// In right-to-left layouts the URL field is still forced to left-to-right and aligned to
		// the top. In both cases it spans both columns of c2.
		if (rtl) {
			gd3 = new GridData(SWT.FILL, SWT.BEGINNING, true, true, 2, 1);
			_authUrlTextBox.setOrientation(SWT.LEFT_TO_RIGHT);
		} else {
			gd3 = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
		}
		gd3.minimumWidth = 350;
		_authUrlTextBox.setLayoutData(gd3);

		// Disabling the URL text box
		if (_readOnly) {
			_authUrlTextBox.setEnabled(false);
		}

		Composite c3 = new Composite(composite, SWT.NONE);
		setGridLayout(c3, 2);

		_requireSSL = new Button(c3, SWT.CHECK | SWT.WRAP);
		String enforceSSLText = Activator.getResourceString("str.ae.client.preference.advancedSettingsEnforceSSL");
		// Trailing spaces are added to the SSL caption depending on the default locale's language:
		// eight for ko and ja, fifteen for languages starting with zh, and three for all others.
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		if (lang != null && (lang.equals("ko") || lang.equals("ja"))) {
			enforceSSLText += "        ";
		} else if (lang.startsWith("zh")) {
			enforceSSLText += "               ";
		} else {
			enforceSSLText += "   ";
		}
		_requireSSL.setText(enforceSSLText);
		GridData gd4 = new GridData();
		_requireSSL.setLayoutData(gd4);
		// Both checkboxes start disabled and unchecked. Their real state is set by
		// setAuthenticationItems, which is called from initFromStore.
		_requireSSL.setEnabled(false);
		_requireSSL.setSelection(false);

		// Add checkbox for enabling Trusted Sites
		_requireTrustedSites = new Button(c3, SWT.CHECK | SWT.WRAP);
		_requireTrustedSites.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsEnforceTrustedSites"));
		GridData gd5 = new GridData();
		_requireTrustedSites.setLayoutData(gd5);
		_requireTrustedSites.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			// The trusted-sites help label is shown only while the box is checked. Default
			// selection is treated the same way.
			public void widgetSelected(SelectionEvent e) {
				boolean isSelected = _requireTrustedSites.getSelection();
				_trustedSitesLabel.setVisible(isSelected);
			}
		});
		_requireTrustedSites.setEnabled(false);
		_requireTrustedSites.setSelection(false);

		// Label for the trusted sites checkbox
		Composite c4 = new Composite(composite, SWT.WRAP);
		setGridLayout(c4, 1);

		_trustedSitesLabel = new Label(c4, SWT.NONE);
		_trustedSitesLabel.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsTrustedSitesHelp"));
		_trustedSitesLabel.setVisible(false);

		// Must run last, because it reads and writes every control created above.
		initFromStore();
		return composite;
	}

	private boolean showBasicOption() {
		// A bundle value of "yes" shows Basic at once. Otherwise the showBasicAuthOption key in
		// the managed-settings node for this plugin decides, and a missing node or key hides it.
		ResourceBundle bundle = Platform.getResourceBundle(Activator.getDefault().getBundle());
		String showBasic = bundle.getString("client.preference.advancedSettings.show.basic");
		if ("yes".equalsIgnoreCase(showBasic)) {
			return true;
		} else {
			// from the managed settings
			ManagedSettingsScope mss = new ManagedSettingsScope();
			IEclipsePreferences prefStore = mss.getNode("com.ibm.lconn.client.base");
			if (null != prefStore) {
				String showBasicAuth = prefStore.get("showBasicAuthOption", null);
				if ("yes".equalsIgnoreCase(showBasicAuth)) {
					return true;
				}
			}
		}
		return false;
	}

	private void setAuthUrl(String selectedAuthType) {
		if (_accData != null) {
			if (_accData.getServerUrl() != null) {
				if (!_accData.getServerUrl().equals("")) {
					// In editable mode the URL is only filled when the combo has a selection. The
					// || check means _authBox is never touched in read-only mode, where it is
					// null.
					if (_readOnly || _authBox.getSelectionIndex() > -1) {
						// An account already flagged as Domino SSO gets its Domino server,
						// whatever type is passed. Any other account gets a URL derived from the
						// server URL and the given type.
						if (_accData.isDominoSSO()) {
							_authUrlTextBox.setText(_accData.getDominoServer());

						} else {
							String newAuthServerUrl = AccountsHelper.getDefault().getAuthServerUrl(_accData.getServerUrl(), selectedAuthType);
							_authUrlTextBox.setText(newAuthServerUrl);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the type id at the combo's selection index, a single space, and then the URL text,
	 * for example TAM-FORM followed by the URL. This depends on the combo existing and on the
	 * selection being one of the listed types.
	 */
	public String returnAuthTypeAndURL() {
		int index = _authBox.getSelectionIndex();
		String authTypeCaption = _shownAuthTypes[index];
		String authServerUrl = _authUrlTextBox.getText();
		return authTypeCaption + " " + authServerUrl;
	}

	@Override
	protected void okPressed() {

		if (!_readOnly) {
			int index = _authBox.getSelectionIndex();

			// Index -1 means text typed into an editable combo. An index past the list means the
			// extra item that initFromStore appends for an unlisted stored type. Example: with
			// seven shown types, an appended CUSTOM item sits at index 7, and 7 >= 7 saves the
			// text CUSTOM. Empty text falls back to J2EE-FORM.
			if (index == -1 || index >= _shownAuthTypes.length) {
				String text = _authBox.getText();

				if (text == null || text.length() == 0 || text.equals("")) {
					text = AUTH_TYPE_J2EE;
				}
				_accData.setAuthType(text);
			} else {
				_accData.setAuthType(_shownAuthTypes[index]);
			}

			// Domino SSO takes its Domino server from the URL box and its username from the Notes
			// principal. Any other type clears the Domino flag and server. Either way, the auth
			// server is then set from the same URL text.
			if (_accData.getAuthType().equalsIgnoreCase(AUTH_TYPE_DOMINO)) {
				_accData.setDominoSSO(true);
				_accData.setDominoServer(_authUrlTextBox.getText());
				// Also need to set the username
				_accData.setUsername(PreferenceHelper.getNotesPrincipal());
			} else {
				_accData.setDominoSSO(false);
				_accData.setDominoServer("");
			}

			_accData.setAuthServer(_authUrlTextBox.getText());
			// The flags are stored as the strings "true" or "false", which setAuthenticationItems
			// reads back case-insensitively.
			_accData.setRequireSSL(_requireSSL.getSelection() ? "true" : "false");
			_accData.setRequireTrustedSites(_requireTrustedSites.getSelection() ? "true" : "false");
			_accData.setAuthDataChanged(_origAuthData);
		}
		super.okPressed();
	}

	@Override
	public int open() {
		// Application modal and blocking, so open returns only after the dialog closes, with OK or
		// Cancel as the return code.
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setBlockOnOpen(true);
		return super.open();
	}

	@Override
	public boolean close() {
		// Unless OK was pressed, put back the SSL value that picking OAuth wrote to _accData.
		if (!_readOnly && getReturnCode() != OK && _origAuthData != null) {
			_accData.setRequireSSL(_origAuthData.getRequireSSL());
		}
		return super.close();
	}

	private void initFromStore() {
		String authType = _accData.getAuthType();

		if (_readOnly) {
			// Read-only mode shows the raw type id, not a localized caption.
			_authText.setText(authType);
		} else {
			String value = PolicyHelper.getPolicyHelper().getStringPolicyValue("AuthOptionsWriteable");
			// An unlisted stored type in a restricted combo is appended as an extra item and
			// selected, since a read-only combo cannot show free text. Its index equals the old
			// item count, which is past the end of _shownAuthTypes.
			if (isAuthTypeUserSpecified(authType) && !value.equalsIgnoreCase("yes")) {
				// first, add the selected item
				int numItems = _authBox.getItemCount();
				_authBox.add(authType);
				_authBox.select(numItems); // select it
			}

			if (!isAuthTypeUserSpecified(authType)) {
				// Selects the first item, then the one whose type id matches. Here the item count
				// equals _shownAuthTypes.length, because nothing was appended on this path.
				int selItem = 0;
				_authBox.select(selItem);

				for (int i = 0; i < _authBox.getItemCount(); i++) {
					if (authType.equals(_shownAuthTypes[i])) {
						_authBox.select(i);
						break;
					}
				}
			} else {
				// An unlisted SmartCloud type selects the first listed item, and the URL and
				// checkboxes are then set up as for J2EE-FORM. Any other unlisted type is placed
				// into the combo as text.
				if (!authType.equals(AUTH_TYPE_SMARTCLOUD)) {
					_authBox.setText(authType);
				} else {
					_authBox.select(0);
					authType = AUTH_TYPE_J2EE;
				}
			}

			_authBox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					int selIntex = _authBox.getSelectionIndex();
					// An index past _shownAuthTypes is the appended item, whose caption is itself
					// the raw type id.
					String selType = selIntex < _shownAuthTypes.length ? _shownAuthTypes[selIntex] : _authBox.getItem(selIntex);

					if (selType.equalsIgnoreCase(AUTH_TYPE_OAUTH)) {
						// default true for OAuth
						_requireSSL.setSelection(true);
						// This writes to _accData as soon as OAuth is picked, after the snapshot;
						// close puts the stored value back if the dialog is cancelled.
						_accData.setRequireSSL(_requireSSL.getSelection() ? "true" : "false");
					}
					// The URL is refilled on every selection, so a URL typed by hand is replaced
					// when the type changes.
					setAuthUrl(selType);
					if (selType.equals(AUTH_TYPE_DOMINO)) {
						_urlLabel.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsDominoSSOServer"));
					} else {
						_urlLabel.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthURL"));
					}
					_urlLabel.pack();
					setAuthenticationItems(selType);
				}
			});
		}

		// The stored URL is kept only when it is non-empty, not the default URL, and the
		// Connections account is absent or not SmartCloud. Otherwise a URL is derived for the
		// type.
		Account acct = AccountsHelper.getDefault().getConnectionsAccount();
		String url = _accData.getAuthServer();

		if (url != null && url.length() > 0 && !url.equals(AccountData.DEFAULT_AUTH_URL) && (acct == null || !acct.getAuthType().equals(AUTH_TYPE_SMARTCLOUD))) {
			_authUrlTextBox.setText(url);
		} else {
			setAuthUrl(authType);
		}
		setAuthenticationItems(authType);

		// The snapshot is taken after the controls are filled, so it holds the stored values from
		// before any user choice.
		this._origAuthData = this._accData.cloneAuthData();
	}

	/*
	 * This method sets the checkboxes and auto-fill button based on the selected
	 * authentication type.
	 */
	private void setAuthenticationItems(String selType) {
		// Only J2EE-FORM enables the auto-fill button. Its action always derives a URL from the
		// server URL alone.
		if (AUTH_TYPE_J2EE.equals(selType)) {
			_autoFillButton.setEnabled(true);
		} else {
			_autoFillButton.setEnabled(false);
		}

		// Enable editing for all auth. types except OAuth.
		_authUrlTextBox.setEnabled(true);

		// SiteMinder and TAM enable both checkboxes. Each one is checked unless the stored value
		// is "false" in any case, so a null or any other value checks it. The help label is only
		// shown here in the checked case and is left as it was otherwise.
		if (AUTH_TYPE_SM.equals(selType) || AUTH_TYPE_TAM.equals(selType)) {
			_requireSSL.setEnabled(true);
			_requireTrustedSites.setEnabled(true);
			// Set the value stored in our account.
			if ("false".equalsIgnoreCase(_accData.getRequireSSL())) {
				_requireSSL.setSelection(false);
			} else {
				// Default value is true.
				_requireSSL.setSelection(true);
			}

			// Set the value of require trusted sites
			if ("false".equalsIgnoreCase(_accData.getRequireTrustedSites())) {
				_requireTrustedSites.setSelection(false);
			} else { // Default value is true.
				_requireTrustedSites.setSelection(true);
				_trustedSitesLabel.setVisible(true);
			}
		} else if (AUTH_TYPE_OAUTH.equals(selType)) {
			// Explicitly disable the URL textbox for OAuth.
			_authUrlTextBox.setEnabled(false);
			_authUrlTextBox.setText("");
			_requireSSL.setEnabled(true);
			_requireTrustedSites.setEnabled(false);
			_requireTrustedSites.setSelection(false);
			_trustedSitesLabel.setVisible(false);
			// Set the value stored in our account.
			if ("false".equalsIgnoreCase(_accData.getRequireSSL())) {
				_requireSSL.setSelection(false);
			} else {
				// Default value is true.
				_requireSSL.setSelection(true);
			}
		} else {
			_requireSSL.setSelection(false);
			_requireSSL.setEnabled(false);
			_requireTrustedSites.setSelection(false);
			_requireTrustedSites.setEnabled(false);
			_trustedSitesLabel.setVisible(false);
		}

		// Read-only mode always disables the URL box. SSL stays enabled only for OAuth, where it
		// shows the stored value; for every other type it is cleared and disabled. The
		// trusted-sites state set above is left unchanged.
		if (_readOnly) {
			_authUrlTextBox.setEnabled(false);
			if (AUTH_TYPE_OAUTH.equals(selType)) {
				_requireSSL.setEnabled(true);
				// Set the value stored in our account.
				if ("false".equalsIgnoreCase(_accData.getRequireSSL())) {
					_requireSSL.setSelection(false);
				} else {
					// Default value is true.
					_requireSSL.setSelection(true);
				}
			} else {
				_requireSSL.setSelection(false);
				_requireSSL.setEnabled(false);
			}
		}
	}

	/**
	 * Gives the composite a grid with the given column count and makes it fill the parent's width.
	 */
	private void setGridLayout(Composite composite, int columns) {
		GridLayout _grid = new GridLayout();
		composite.setLayout(_grid);

		GridData _gridDataLeftGroupAuth = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		_grid.numColumns = columns;
		composite.setLayoutData(_gridDataLeftGroupAuth);
	}

	/**
	 * Returns true when the id is not among the shown type ids, using an exact, case-sensitive
	 * match. For example, HTTP counts as user-specified when Basic is hidden. This needs
	 * _shownAuthTypes, so it is only valid in editable mode.
	 */
	private boolean isAuthTypeUserSpecified(String authType) {
		boolean isUserSpecified = true;

		for (int i = 0; i < _shownAuthTypes.length; i++) {
			if (authType.equals(_shownAuthTypes[i])) {
				isUserSpecified = false;
				break;
			}
		}

		return isUserSpecified;
	}
}
