/*
 * Runs an embedded-browser login for one authentication server and reports its progress as a
 * BlueIdAuthState. getAuthenticater caches one instance per authentication server in the static
 * authenticatorMap. Scheduling the job opens a modal shell holding a BlueIdBrowser, plus a
 * location drop-down when locations were supplied beforehand. The state is kept in
 * stateWithoutBrowser until the browser exists and in the BlueIdBrowser after that. waitForCookies
 * polls that state every 500 ms and disposes the window on any outcome other than success. Hosts
 * whose certificate chain was accepted go into a static set shared by all instances.
 */
package com.ibm.lconn.client.smartcloud.auth.blueid;

import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.security.auth.PBEKeyCredential;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * One instance of the BlueIdAuthenticator is created per authentication server;
 * the instances are kept in authenticatorMap. Running it as a UI job opens the
 * embedded login browser.
 */
public class BlueIdAuthenticator extends UIJob { 

	private static final Logger logger = Logger.getLogger(BlueIdAuthenticator.class
			.getPackage().getName());
	private static final String CLAZZ_NAME = BlueIdAuthenticator.class.getName();
	public enum BlueIdBrowserDisplaying{UNKNOW,YES,NO};
	public enum BlueIdAuthState{STATE_Initialize,
		STATE_LoginSuccess, // Succeeded.
		STATE_PlatformAuthenticated, // Already authenticated
		STATE_ContactingServer,
		STATE_FormAuthSubmitted,
		STATE_LoginFailed,
		STATE_SwitchLocation,
		STATE_SSLCertValidateFailed,
		STATE_Timeout, // pop-up browser timed out
		STATE_LoginCancelled, // user clicked cancel
		STATE_LoginQuit};

	/**
	 * A policy timeout below 3000 ms is ignored by retrieveCustomTimeout, which leaves the 15000
	 * ms default in place.
	 */
	private static final long TIMEOUT_LOWER_BOUND = 3000L;
	private static final long TIMEOUTVALUE = 15000L; //The timeout value for auth pop-up operation is 15 seconds.

	/**
	 * Shared by every authenticator. It holds lower-cased host names only, and both the add and
	 * the lookup take the set's own lock.
	 */
	protected static Set<String> SSLCertificateTrustedServerList = Collections.synchronizedSet(new HashSet<String>());

	private long timeout = TIMEOUTVALUE;
	private BlueIdBrowser blueIdBrowser;
	/**
	 * Volatile so that a thread polling in waitForCookies sees a state written on the UI thread,
	 * for example the STATE_LoginFailed set when the window fails to open.
	 */
	private volatile BlueIdAuthState stateWithoutBrowser = BlueIdAuthState.STATE_Initialize;
	private boolean persistCredentials = false;
	private String actionUrl = null;
	private String username = null;
	/**
	 * Holds the password as a PBEKeySpec. setPassword creates it on first use, keyed by the
	 * authentication server.
	 */
	private PBEKeyCredential cred = null;
	private boolean isTrustedSitesEnforced = false;
	private String server = null;
	private String authServer = null;
	private String loginChosenLocation = null;
	private String currentLocationInNotesCore = null;

	private String cookie1 = null;
	private String cookie2 = null;
	protected int requestContentLength = 0;
	protected String postURLPath = null;

	public static final String DEFAULT_TITLE_ICON = "icons/icon_notes.gif";
	public static final String BUNDLE_NAME = "com.ibm.rcp.platform.personality";

	private String loginHelpText = null;

	private boolean isSSLEnforced = true;

	private boolean isSSLCertChainTrusted = false;

	private List<String> trustSites = new ArrayList<String>();

	/**
	 * Only createNewAuthenticator fills this from policy; an instance built through the
	 * constructor alone keeps null until setShowBrowser is called.
	 */
	private BlueIdBrowserDisplaying isShowBrowser;


	//IDs of the login form's username, password and submit button elements
	private String custom_Username_ID = null;
	private String custom_Password_ID = null;
	private String custom_SubmitBtn_ID = null;

	/*
	 * Set the usercredential ID
	 */ 
	public void setCustomUserNameID(String custom_Username_ID) {
		this.custom_Username_ID = custom_Username_ID;
	}

	/*
	 * get the usercredential ID
	 */
	public String getCustomUserNameID() {
		return this.custom_Username_ID;
	}

	/*
	 * Set the password ID
	 */
	public void setCustomPasswordID(String custom_Password_ID) {
		this.custom_Password_ID = custom_Password_ID;
	}

	/*
	 * get the password ID
	 */
	public String getCustomPassowrdID() {
		return this.custom_Password_ID;
	}

	/**
	 * Set Submit button ID
	 */
	public void setCustomSubmitBtnID(String custom_SubmitBtn_ID) {
		this.custom_SubmitBtn_ID = custom_SubmitBtn_ID;
	}

	/*
	 * get the Submit button ID
	 */

	public String getCustomSubmitBtnID() {
		return this.custom_SubmitBtn_ID;
	}




	/*
	 * By default, SSL is enforced
	 */
	public boolean isSSLEnforced() {
		return isSSLEnforced;
	}

	public void setSSLEnforced(boolean isSSLEnforced) {
		this.isSSLEnforced = isSSLEnforced;
	}

	public BlueIdBrowser getSamlBrowser() {
		return blueIdBrowser;
	}

	public boolean isTrustedSitesEnforced() {
		return isTrustedSitesEnforced;
	}

	public void setTrustedSitesEnforced(boolean isTrustedSitesEnforced) {
		this.isTrustedSitesEnforced = isTrustedSitesEnforced;
	}

	public List<String> getTrustSites() {
		return trustSites;
	}

	/**
	 * Appends to the current list and returns that same list, so later changes through either
	 * reference are visible to both.
	 */
	public List<String> addTrustSite(String trustSite) {
		trustSites.add(trustSite);
		return trustSites;
	}

	public void setTrustSites(List<String> trustSites) {
		// The list is stored by reference, not copied.
		this.trustSites = trustSites;
	}

	/*
	 * Authenticators keyed by authentication server.
	 */
	protected static Map<String, BlueIdAuthenticator> authenticatorMap =
			new HashMap<String, BlueIdAuthenticator>();

	/**
	 * Carries the login browser and the location-to-ID-file map. Its first constructor writes the
	 * enclosing authenticator's location fields directly.
	 */
	public class LoginBrowserComponent {
		public WebBrowser browser = null;

		//<LocationName><ID File Path>
		private Map<String,String> mapLocationAndIDFilePath = null;

		public LoginBrowserComponent(Map<String,String> mapLocationAndIDFilePath,
				String notesCoreCurrentLocation) {
			this.mapLocationAndIDFilePath = mapLocationAndIDFilePath;
			// Both fields start with the same value, so handleLocationChange can later tell
			// whether the user picked a location other than the one in effect.
			BlueIdAuthenticator.this.loginChosenLocation = notesCoreCurrentLocation;
			BlueIdAuthenticator.this.currentLocationInNotesCore = notesCoreCurrentLocation;
		}

		public LoginBrowserComponent(WebBrowser browser) {
			this.browser = browser;
		}

		public String getIDFileByLocationName(String locationName) {
			// Reached only from handleLocationChange, which runs only when the combo exists, and
			// the combo is built only when this map was supplied.
			return this.mapLocationAndIDFilePath.get(locationName);
		}

		public void setChosenLocation(String locationName) {
			// A null or empty name leaves the previous choice in place.
			if(locationName != null && locationName.length() > 0) {
				BlueIdAuthenticator.this.loginChosenLocation = locationName;
			}

		}

		public String[] getLocationNameArray() {
			// Returns null, not an empty array, for a missing or empty map; openBlueIdBrowser uses
			// that null to skip building the location combo.
			if(mapLocationAndIDFilePath != null && mapLocationAndIDFilePath.size()>0) {
				return mapLocationAndIDFilePath.keySet().toArray(new String[0]);
			}
			return null;
		}
	}

	private LoginBrowserComponent loginBrowserComponent = null;

	public void setLoginViewLocations(Map<String, String> mapLocationAndIDFilePath, 
			String notesCoreCurrentLocation) 
	{
		//Throws an SWTException for missing or empty arguments
		if (mapLocationAndIDFilePath == null
				|| mapLocationAndIDFilePath.size() == 0
				|| notesCoreCurrentLocation == null
				|| notesCoreCurrentLocation.length() == 0) {
			// SWT.error throws for this code, so an empty map or an empty location never reaches
			// the component.
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		// This must happen before the job runs. openBlueIdBrowser then reuses this component and
		// attaches its browser to it, so the location drop-down is shown.
		loginBrowserComponent = new LoginBrowserComponent(mapLocationAndIDFilePath, notesCoreCurrentLocation);
	}

	public String  getLoginViewChosenLocation() {
		return this.loginChosenLocation;
	}

	public String getAuthServer() {
		return authServer;
	}

	public String getServer() {
		return server;
	}

	public BlueIdAuthenticator(String server, String authServer) {
		// authServer serves as the job name and the map key here; the authServer field itself is
		// assigned by createNewAuthenticator.
		super(authServer);
		synchronized (authenticatorMap) {
			authenticatorMap.put(authServer, this);
		}
		this.server = server;
		// Each new instance reads the policy timeout once, at construction.
		retrieveCustomTimeout();
	}

	public static BlueIdAuthenticator getAuthenticater(String server,
			String authServer) 
	{
		logger.entering(CLAZZ_NAME, "getAuthenticater");
		logger.logp(Level.FINEST, CLAZZ_NAME, "getAuthenticater", authServer);
		BlueIdAuthenticator samlAuthenticator = null;
		synchronized (authenticatorMap) {
			// Get or create happens under the map lock, so two callers with the same authServer
			// receive the same instance. When an instance already exists, the server argument is
			// not used.
			samlAuthenticator = authenticatorMap.get(authServer);
			if (samlAuthenticator == null) {
				samlAuthenticator = createNewAuthenticator(server, authServer);
			}
		}
		logger.exiting(CLAZZ_NAME, "getAuthenticater");
		return samlAuthenticator;
	}

	/**
	 * Called only from getAuthenticater while it holds the lock on authenticatorMap.
	 */
	private static BlueIdAuthenticator createNewAuthenticator(String server,
			String authServer) 
	{
		logger.entering(CLAZZ_NAME, "createNewAuthenticator");
		BlueIdAuthenticator authenticator = new BlueIdAuthenticator(server, authServer);
		authenticator.authServer = authServer;

		//get the preference on if popup browser will be displayed.
		authenticator.isShowBrowser = getShowBrowserPreference();
		// The constructor has already registered this instance; this puts the same instance under
		// the same key again.
		authenticatorMap.put(authServer, authenticator);
		logger.exiting(CLAZZ_NAME, "createNewAuthenticator");

		return authenticator;
	}


	/**
	 * Returns the current authentication state.
	 */
	public BlueIdAuthenticator.BlueIdAuthState getAuthState() {
		// Before the browser is opened, the state is STATE_Initialize or the one set since.
		if (blueIdBrowser == null) {
			return stateWithoutBrowser;
		}
		// Once openBlueIdBrowser has created the browser, every read goes to the browser's state.
		return blueIdBrowser.getAuthState();
	}

	/**
	 * Waits until the authentication succeeds or ends in one of the exit states.
	 */
	public void waitForCookies() 
	{
		logger.entering(CLAZZ_NAME, "waitForCookies");
		// Example: if the state reads STATE_LoginCancelled, the loop is entered because that is
		// not success, breaks at once, and cleanup follows. STATE_ContactingServer or
		// STATE_Timeout are not exit states here, so they keep the loop sleeping.
		BlueIdAuthenticator.BlueIdAuthState exitState = getAuthState();
		while ( !getAuthState().equals(BlueIdAuthenticator.BlueIdAuthState.STATE_LoginSuccess)) {
			if ( exitState.equals(BlueIdAuthenticator.BlueIdAuthState.STATE_LoginCancelled) // user click cancel to cancel login
					|| exitState.equals(BlueIdAuthenticator.BlueIdAuthState.STATE_LoginFailed)
					|| exitState.equals(BlueIdAuthenticator.BlueIdAuthState.STATE_SSLCertValidateFailed) // SSL Certs validation failed
					|| exitState.equals(BlueIdAuthenticator.BlueIdAuthState.STATE_PlatformAuthenticated)
					|| exitState.equals(BlueIdAuthenticator.BlueIdAuthState.STATE_SwitchLocation)
					|| exitState.equals(BlueIdAuthenticator.BlueIdAuthState.STATE_LoginQuit)
					) 
			{
				if(logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLAZZ_NAME, "waitForCookies", "exit state is "+exitState.toString());
				}
				break;
			}

			try {
				// A 500 ms poll interval. An InterruptedException is swallowed, and polling
				// continues.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			exitState = getAuthState();
		}

		if ( !exitState.equals(BlueIdAuthenticator.BlueIdAuthState.STATE_LoginSuccess)) {
			// Every ending other than success disposes the login window and drops the browser
			// component.
			cleanUpBlueIdAuthenticator();
		}

		logger.exiting(CLAZZ_NAME, "waitForCookies");
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {//Display&Shell need in UI Thread
		// openBlueIdBrowser creates SWT widgets, which is why it runs inside runInUIThread. The
		// job reports OK even when opening fails; failure shows up only as STATE_LoginFailed.
		openBlueIdBrowser();
		return Status.OK_STATUS;
	}

	private void openBlueIdBrowser() {
		logger.entering(CLAZZ_NAME, "openSAMLBrowser");
		try {
			Display display = Display.getDefault();
			Shell shell;
			// On Linux the shell is created without SWT.ON_TOP; on other systems it also stays on
			// top.
			if (Platform.getOS().equalsIgnoreCase(org.eclipse.core.runtime.Platform.OS_LINUX)) {
				shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE
						| SWT.APPLICATION_MODAL);
			} else {
				shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE
						| SWT.APPLICATION_MODAL | SWT.ON_TOP);
			}

			shell.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			shell.setSize(800, 600);
			shell.setText(Platform.getProduct().getName());

			// Set the icon for the popup window.
			final Image titleImage = ImageDescriptor.createFromURL(
					Platform.getBundle(BUNDLE_NAME).getEntry(DEFAULT_TITLE_ICON)).createImage();
			shell.setImage(titleImage);
			shell.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					titleImage.dispose();
				}
			});

			Rectangle rect = display.getPrimaryMonitor().getBounds();
			Rectangle shellRect = shell.getBounds();

			// Centers the window on the primary monitor. For example, a 1920x1080 monitor at 0,0
			// and an 800x600 shell give x=560 and y=240.
			int x = rect.x + (rect.width - shellRect.width) / 2;
			int y = rect.y + (rect.height - shellRect.height) / 2;
			shell.setLocation(x, y);

			GridLayout layout = new GridLayout();
			// Two columns: the browser spans both, and the separator label and location combo
			// share a row beneath it.
			layout.numColumns = 2;
			layout.horizontalSpacing = 10;
			layout.verticalSpacing = 10;
			shell.setLayout(layout);

			//Prepare browser instance.
			blueIdBrowser = new BlueIdBrowser(shell, this);
			WebBrowser browser = blueIdBrowser.createWebBrowser();
			// Reusing the component made by setLoginViewLocations keeps its location map, which
			// decides below whether the combo is built.
			if(this.loginBrowserComponent != null) {
				loginBrowserComponent.browser = browser;
			} else {
				loginBrowserComponent = new LoginBrowserComponent(browser);
			}


			// The browser fills the shell, spanning two columns and three rows.
			GridData gd = new GridData(GridData.FILL, GridData.FILL, true,
					true, 2, 3);
			blueIdBrowser.getWebBorwser().setLayoutData(gd);
			if(loginBrowserComponent.getLocationNameArray() != null) {
				final Font font = new Font(Display.getDefault(), "Arial", 10,
						SWT.NORMAL);
				// SWT fonts must be disposed explicitly, so this font, like the title image, is
				// tied to the shell's disposal.
				shell.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						font.dispose();
					}
				});

				//separation Label
				Label separationLabel = new Label(shell, SWT.NONE);
				separationLabel.setText("");
				separationLabel.setBackground(display
						.getSystemColor(SWT.COLOR_WHITE));

				separationLabel.setFont(font);
				GridData labelGridData = new GridData(SWT.RIGHT, GridData.FILL, true,
						false, 1, 1);
				labelGridData.horizontalIndent = 10;
				separationLabel.setLayoutData(labelGridData);

				final Combo locationCombolistBox = new Combo(shell, SWT.DROP_DOWN
						| SWT.READ_ONLY | SWT.LEFT_TO_RIGHT);
				GridData comboGridData = new GridData(GridData.FILL,
						GridData.FILL, false, false, 1, 1);
				comboGridData.widthHint = 250;
				locationCombolistBox.setLayoutData(comboGridData);
				locationCombolistBox.setItems(loginBrowserComponent.getLocationNameArray());
				// Preselects the location most recently stored by setLoginViewLocations or by an
				// earlier choice.
				locationCombolistBox.setText(this.loginChosenLocation);
				locationCombolistBox.setFont(font);

				locationCombolistBox.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						// Only Enter or keypad Enter applies a location; picking an item without
						// pressing one of those keys changes nothing.
						if(e.keyCode == SWT.CR
								||e.keyCode == SWT.KEYPAD_CR) {
							if(logger.isLoggable(Level.FINEST)) {
								logger.logp(Level.FINEST, CLAZZ_NAME, "openSAMLBrowser",
										"Location change triggered by Key:"+e.keyCode);
							}
							handleLocationChange(locationCombolistBox.getText());
						}
					}
				});
			}
			shell.layout();
		} catch (Exception e) {
			// A failure is recorded as STATE_LoginFailed, which ends waitForCookies.
			this.setAuthState(BlueIdAuthState.STATE_LoginFailed);

			logger.logp(Level.SEVERE, CLAZZ_NAME, "openSAMLBrowser", "", e);
		}

		logger.exiting(CLAZZ_NAME, "openSAMLBrowser");
	}

	private void handleLocationChange(String locationNameChosen) {
		logger.entering(CLAZZ_NAME, "handleLocationChange", locationNameChosen);
		// Example: the core location is "Office" and the user picks "Home", whose ID file is
		// "/x/home.id". The choice becomes Home and the state becomes STATE_SwitchLocation, which
		// ends waitForCookies. Picking "office" again while "Office" is chosen does nothing,
		// because the comparison ignores case.
		if(locationNameChosen != null 
				&& !this.loginChosenLocation.equalsIgnoreCase(locationNameChosen)) {
			loginBrowserComponent.setChosenLocation(locationNameChosen);
			if(logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLAZZ_NAME, "handleLocationChange",
						"location switch to "+locationNameChosen);
			}
			if(!locationNameChosen.equalsIgnoreCase(currentLocationInNotesCore)) {

				//Check the new ID file for the new chosen location
				String idFilePath = loginBrowserComponent.getIDFileByLocationName(locationNameChosen);
				if(logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLAZZ_NAME, "handleLocationChange",
							"different with Notes core:"+currentLocationInNotesCore+
							", check ID file for location:"+locationNameChosen);
				}
				// A location with no ID file path only updates the choice and leaves the state
				// unchanged.
				if(idFilePath!= null && idFilePath.length() >0) {		
					this.setAuthState(BlueIdAuthState.STATE_SwitchLocation);
				}
			}
		}
		logger.exiting(CLAZZ_NAME, "handleLocationChange", loginChosenLocation);

	}

	public void setAuthState(BlueIdAuthState exitState) {
		// Before the browser exists, the state is kept here.
		if (this.blueIdBrowser != null) {
			// The state goes to the same place getAuthState reads from, so a reader always sees
			// the most recent write.
			this.blueIdBrowser.setAuthState(exitState);
		} else {
			stateWithoutBrowser = exitState;
		}
	}

	public boolean isPersistCredentials() {
		return persistCredentials;
	}

	void setPersistCredentials(boolean persistCredentials) {
		this.persistCredentials = persistCredentials;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	void setActionUrl(String formAction) {
		this.actionUrl = formAction;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String userName) {
		this.username = userName;
	}

	public void setCookie1(String cookie1) {
		this.cookie1 = cookie1;
	}

	public String getCookie1() {
		return this.cookie1;
	}

	public void setCookie2(String cookie2) {
		this.cookie2 = cookie2;
	}

	public String getCookie2() {
		return this.cookie2;
	}

	public char[] getPassword() {
		if (cred != null && cred.getKeySpec() != null) {
			// PBEKeySpec returns a copy of the password, so clearing the returned array leaves the
			// stored spec intact.
			return cred.getKeySpec().getPassword();
		} else {
			return null;
		}
	}

	public void setPassword(char[] password) {
		if (cred == null) {
			cred = new PBEKeyCredential(this.getAuthServer());
		}
		// PBEKeySpec keeps its own copy of the array, so the caller may clear its array
		// afterwards.
		cred.setKeySpec(new PBEKeySpec(password));
	}

	public PBEKeyCredential getCred() {
		return cred;
	}

	public void setCred(PBEKeyCredential cred) {
		this.cred = cred;
	}

	long getTimeout() {
		return this.timeout;
	}

	void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public BlueIdBrowserDisplaying isShowBrowser() {
		return isShowBrowser;
	}

	public void setShowBrowser(BlueIdBrowserDisplaying isShowBrowser) {
		this.isShowBrowser = isShowBrowser;
	}

	public void setLoginHelpText(String loginHelpText) {
		this.loginHelpText = loginHelpText;
	}

	public String getLoginHelpText() {
		return this.loginHelpText;
	}

	public void cleanUpBlueIdAuthenticator() {
		logger.entering(CLAZZ_NAME, "cleanUpSAMLAuthenticator");
		// The map lock also serializes access to loginBrowserComponent. syncExec runs the disposal
		// on the UI thread and waits for it; disposing the shell also disposes the title image and
		// font through their listeners.
		synchronized (authenticatorMap) { 
			if(loginBrowserComponent != null ) {
				if(loginBrowserComponent.browser != null && !loginBrowserComponent.browser.isDisposed()) {
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							loginBrowserComponent.browser.getParent().dispose();
							if(logger.isLoggable(Level.FINEST)) {
								logger.logp(Level.FINEST, CLAZZ_NAME, "cleanUpSAMLAuthenticator",
										"Dispose Embedded Browser and parent Shell");
							}

						}
					});
				}
				// The reference is cleared even when the browser was already disposed. A later
				// openBlueIdBrowser then builds a browser-only component, so no locations appear
				// unless setLoginViewLocations is called again. The instance itself stays in
				// authenticatorMap.
				loginBrowserComponent = null;
			}
		}
		logger.exiting(CLAZZ_NAME, "cleanUpSAMLAuthenticator");
	}


	public boolean isSSLCertsTrusted() {
		return isSSLCertChainTrusted;
	}

	public void setSSLCertsTrusted(boolean isSSLCertsTrusted) {
		this.isSSLCertChainTrusted = isSSLCertsTrusted;

		/*
		 * Once trusted, add the current authentication server's host into the
		 * trusted SSL Server list.
		 */
		if (isSSLCertsTrusted) {
			// Setting the flag to false leaves any host already added in the shared set.
			addCurrentServerToCertificateTrustedList();
		}
	}

	private void addCurrentServerToCertificateTrustedList() {
		logger.entering(CLAZZ_NAME, "addCurrentServerToCertificateTrustedList", this.authServer);

		try {
			URL base = new URL(this.authServer);
			synchronized (SSLCertificateTrustedServerList) {
				SSLCertificateTrustedServerList.add(base.getHost().toLowerCase());
			}
		} catch (MalformedURLException e) {
			logger.exiting(CLAZZ_NAME, "addCurrentServerToCertificateTrustedList", e.getLocalizedMessage());
			return;
		}

		logger.exiting(CLAZZ_NAME, "addCurrentServerToCertificateTrustedList", "Succeed in adding the host to the trusted SSL Server set.");

	}

	private static BlueIdBrowserDisplaying getShowBrowserPreference() {
		String showBrowser = PolicyHelper.getPolicyHelper().getStringPolicyValue("showbrowser");
		// Only a case-insensitive "true" gives YES. Null, missing or any other value gives NO, so
		// UNKNOW never comes from policy.
		if (Boolean.TRUE.toString().equalsIgnoreCase(showBrowser)) {
			return BlueIdBrowserDisplaying.YES;
		}
		return BlueIdBrowserDisplaying.NO;
	}

	boolean isServerSSLCertificateAlreadyTrusted(String serverName) {
		logger.entering(CLAZZ_NAME, "isServerSSLCertificateAlreadyTrusted", serverName);
		boolean isAlreadyTrusted = false;
		synchronized (SSLCertificateTrustedServerList) {
			// The lookup is case-insensitive because entries are stored lower-cased; the caller
			// must pass a bare host name to match.
			isAlreadyTrusted = SSLCertificateTrustedServerList.contains(serverName.toLowerCase());

		}

		logger.exiting(CLAZZ_NAME, "isServerSSLCertificateAlreadyTrusted", isAlreadyTrusted);

		return isAlreadyTrusted;

	}

	/*
	 * Reads a custom browser popup timeout from policy; values below
	 * TIMEOUT_LOWER_BOUND are ignored.
	 */ 
	private void retrieveCustomTimeout() {
		String customTimeout = PolicyHelper.getPolicyHelper().getStringPolicyValue("browserPopupTimeout");
		// Examples: "20000" sets a 20 s timeout; "2000" is below the lower bound and keeps 15000
		// without logging; "abc" fails to parse, leaves -1, logs, and keeps 15000.
		if (customTimeout == null || customTimeout.isEmpty()) {
			return;
		}

		long timeoutInMilliseconds = -1;
		try {
			timeoutInMilliseconds = Long.parseLong(customTimeout);
		} catch (Exception e) {
			logger.log(Level.INFO, String.format("Could not parse browser popup timeout. Falling back to default value: %d ms", timeout));
		}

		if (timeoutInMilliseconds >= TIMEOUT_LOWER_BOUND) {
			timeout = timeoutInMilliseconds;
			logger.log(Level.INFO, String.format("Retrieved custom browser popup timeout: %d ms", timeout));
		}
	}
}
