/*
 * Drives a sign-in through an embedded web browser. createWebBrowser builds the browser, attaches
 * certificate, dialog, popup, dispose and navigation listeners, and loads the configured auth
 * server URL. Each finished page then goes to changed(DocumentCompleteEvent), which does one of
 * three things: it detects success through two session cookies, fails on an error title, or
 * scrapes the page's forms, fills the configured user-name and password fields and posts them
 * back. Progress is kept in one auth state, guarded by a lock because listeners, the dispose
 * handler and the timeout job all touch it. While the browser stays hidden, a timeout job reveals
 * it if no page completes in time; after that, automated form handling stops.
 */
package com.ibm.lconn.client.smartcloud.auth.blueid;

import com.ibm.lconn.client.smartcloud.Activator;
import com.ibm.lconn.client.smartcloud.auth.blueid.BlueIdAuthenticator.BlueIdAuthState;
import com.ibm.lconn.client.smartcloud.auth.blueid.BlueIdAuthenticator.BlueIdBrowserDisplaying;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.browser.service.AlertEvent;
import com.ibm.rcp.browser.service.AlertListener;
import com.ibm.rcp.browser.service.CertificateErrorEvent;
import com.ibm.rcp.browser.service.CertificateErrorListener;
import com.ibm.rcp.browser.service.CloseWindowListener;
import com.ibm.rcp.browser.service.ConfirmEvent;
import com.ibm.rcp.browser.service.ConfirmEvent.ButtonOptionType;
import com.ibm.rcp.browser.service.ConfirmListener;
import com.ibm.rcp.browser.service.DocumentCompleteEvent;
import com.ibm.rcp.browser.service.DocumentCompleteListener;
import com.ibm.rcp.browser.service.LocationEvent;
import com.ibm.rcp.browser.service.LocationListener;
import com.ibm.rcp.browser.service.OpenWindowListener;
import com.ibm.rcp.browser.service.VisibilityWindowListener;
import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.browser.service.WindowEvent;
import com.ibm.rcp.internal.security.auth.CallbackMessages;
import com.ibm.rcp.internal.security.auth.OutputCallback;
import com.ibm.rcp.security.auth.SecurePlatform;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLInputElement;

/**
 * Blue ID authentication with embedded browser
 * 
 */
@SuppressWarnings("restriction")
public class BlueIdBrowser implements DocumentCompleteListener , LocationListener {

	private static final java.util.logging.Logger logger = Logger.getLogger(BlueIdBrowser.class.getPackage().getName());// $NON-NLS-1$

	private static final String CLAZZ_NAME = BlueIdBrowser.class.getName();

	private Composite parent;

	private WebBrowser browser;

	/**
	 * DOM of the last completed page. It is replaced on each final document-complete event while
	 * the browser is hidden.
	 */
	HTMLDocument htmlDocument = null;

	private BlueIdAuthenticator loginInfo;

	private URL authServerURL;

	/**
	 * Starts true and is cleared on the first certificate error the browser reports. CredPrompt
	 * treats a value that is still true as the browser having accepted the server chain itself.
	 */
	private boolean isCertTrusted = true;

	/**
	 * Result of the most recent chain check by doSSLValidationForServerCert. It is reset to false
	 * before each check.
	 */
	private boolean isSSLCertTrusted = true;

	/**
	 * Once the user declines to continue past a certificate failure, this stays true, and later
	 * certificate errors are rejected without asking again.
	 */
	private boolean bUserConfirmedNotToContinue = false;

	/**
	 * Answer to the last certificate-failure question; true lets the page load even though the
	 * check failed.
	 */
	private boolean isUserWantsToProceed = false;

	/**
	 * Created in createWebBrowser, so changed() and the dispose listener rely on that call having
	 * happened first. When it fires, the hidden browser becomes visible.
	 */
	BlueIdAuthTimeoutJob timeoutJob;

	private final String SERVICE_SSL_CHECK = "SSL_CERTIFICATES_CHECK_FOR_SERVICE";

	/**
	 * Substrings that mark a page title as a failed login. For example, a title such as "Error 403
	 * Forbidden" contains "403" and ends the login as failed.
	 */
	private static final String pageErrorCodes[] = { "401", "400", "401", "402",
			"403", "404", "405", "406", "407", "412", "414", "500", "501",
			"502" };

	private final String ERROR_CODE = "error";

	private final String ERROR_CODE_NOT_AUTHORIZED = "not authorized";

	protected static final String actionToken = "action="; //$NON-NLS-1$

	/**
	 * Forms scraped from the most recent login page by parseForm and read by performPost.
	 */
	private List formList = null;

	/**
	 * Length of the unencoded name=value&... string for the last filled login form, set by
	 * adjustFormValues.
	 */
	protected int requestContentLength = 0;

	protected String postURLPath = null;

	/**
	 * Set when any page of the active workbench window closes. The dispose listener uses it to
	 * tell a quit apart from a user cancel.
	 */
	private boolean isWPDisposed = false;

	/**
	 * Monitor handed to ModalContext.run during certificate validation; a NullProgressMonitor
	 * reports nothing.
	 */
	protected IProgressMonitor modalContextProgress = new NullProgressMonitor();

	/**
	 * Only stores the container and the login settings and starts the state at Initialize; no
	 * browser exists until createWebBrowser is called.
	 */
	public BlueIdBrowser(Composite parent, BlueIdAuthenticator loginInfo) {
		this.parent = parent;
		this.loginInfo = loginInfo;
		this.setAuthState(BlueIdAuthState.STATE_Initialize);
	}

	/*
	 * create redirect browser
	 */
	@SuppressWarnings("deprecation")
	public WebBrowser createWebBrowser() {
		// Builds the browser inside parent and registers every listener before the first load, so
		// no early event is missed. It then starts loading the auth server, creates the timeout
		// job and returns the browser.
		final String authServer = loginInfo.getAuthServer();

		// The first engine is preferred and the second is used only if constructing the first
		// throws. The certificate, confirm and alert hooks below are attached only when the first
		// engine is in use.
		try {
			browser = new WebBrowser(parent, SWT.NONE, "xulrunner");
			logger.logp(Level.FINEST, CLAZZ_NAME, "createWebBrowser", "xulrunner");
		}catch (Exception e) {
			browser = new WebBrowser(parent, SWT.NONE, "ie");			
			logger.logp(Level.FINEST, CLAZZ_NAME, "createWebBrowser", "ie");
		}
		
		authServerURL = constructURL(authServer);
		loginInfo.addTrustSite(authServerURL.getProtocol() + "://" + authServerURL.getHost());
		if (browser.whichBrowser().equalsIgnoreCase("xulrunner")) {
			// Certificate errors are settled in a fixed order. An earlier refusal rejects the
			// certificate at once, a chain the platform trust manager accepts is allowed silently,
			// and otherwise the user is asked.
			browser.addCertificateErrorListener(new CertificateErrorListener() {
				public void handleCertificateError(CertificateErrorEvent event) {
					System.out.println("handleCertificateError");
					isCertTrusted = false;
					if (bUserConfirmedNotToContinue) {
						System.out.println("bUserConfirmedNotToContinue");
						logger.logp(Level.FINEST, CLAZZ_NAME, "createWebBrowser", "End user has already conformed not to continue.");
						event.setDoit(false);
						setAuthState(BlueIdAuthState.STATE_SSLCertValidateFailed);
						return;
					}
					System.out.println("user want to continue");
					BlueIdBrowserDisplaying origBrowserVisibility = loginInfo
							.isShowBrowser();
					// The browser is kept hidden while the chain is checked and the question is
					// shown. The saved visibility is restored only on the paths that let the page
					// load.
					loginInfo.setShowBrowser(BlueIdBrowserDisplaying.NO);
					List rawCertInDERArray = event
							.getRawCertInDERArray();
					// A missing or empty chain skips the trust-manager check and goes straight to
					// the question.
					if ((rawCertInDERArray != null)
							&& (rawCertInDERArray.size() > 0)) {
						System.out.println("do ssl validation for server cert");
						doSSLValidationForServerCert(rawCertInDERArray);
						if (isSSLCertTrusted == true) {
							System.out.println("server cert trusted");
							event.setDoit(true);
							loginInfo.setShowBrowser(origBrowserVisibility);
							loginInfo.setSSLCertsTrusted(true);
							return;
						}
					}
					// Blocks until the user answers. handleSSLCrossCertValidationFailed sets
					// isUserWantsToProceed and, on No, also sets bUserConfirmedNotToContinue.
					handleSSLCrossCertValidationFailed(NLS.bind("Error: {0}", event.getHost()));
					if (!isUserWantsToProceed) {
						logger.logp(Level.FINEST, CLAZZ_NAME, "createWebBrowser", "End user decides not to log in when ssl certificate validation fails.");
						event.setDoit(false);
						setAuthState(BlueIdAuthState.STATE_SSLCertValidateFailed);
					} else {
						logger.logp(Level.FINEST, CLAZZ_NAME, "createWebBrowser", "End user conforms to continue even if the ssl certificate validation fails.");
						event.setDoit(true);
						loginInfo.setShowBrowser(origBrowserVisibility);
						// Marking the certificates trusted here lets CredPrompt show the
						// credential dialog later, even though the check failed.
						loginInfo.setSSLCertsTrusted(true);
					}
				}
			});

			// Answer confirm dialogs automatically
			browser.addConfirmListener(new ConfirmListener() {
				@Override
				public void handleConfirmDialog(ConfirmEvent event) {
					event.setOptionValue(ButtonOptionType.BUTTON_POS_2);
				}
			});

			// replace the browser's alert dialog and cancel the login
			browser.addAlertListener(new AlertListener() {
				public void handleAlertDialog(AlertEvent event) {
					String alertText = event.getAlertText();
					logger.logp(Level.WARNING, CLAZZ_NAME,
							"SAMLBrowser AlertListener::handleAlertDialog",
							"SAML Login met Embedded Browser Alert dialog: " + alertText);

					// The page's alert text is shown in the application's own warning dialog
					// instead of the engine's, and any alert ends the attempt as cancelled.
					MessageDialog.openWarning(browser.getShell(),
							Platform.getProduct().getName(), event.getAlertText());
					event.setUseDefaultDialog(false);
					setAuthState(BlueIdAuthState.STATE_LoginCancelled);
				}
			});
		}

		browser.enableSSO(false);
		// add listeners
		browser.addDocumentCompleteListener(this);
		// If the browser is closed while the login is still in progress, the state becomes
		// cancelled, or quit when a workbench page has closed meanwhile. The six listed states are
		// final results and are left unchanged.
		browser.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (timeoutJob != null) {
					timeoutJob.cancel();
				}
				 if (!(getAuthState().equals(BlueIdAuthState.STATE_LoginSuccess))
						 && !(getAuthState().equals(BlueIdAuthState.STATE_PlatformAuthenticated))
				 		&& !(getAuthState().equals(BlueIdAuthState.STATE_LoginFailed))
				 		&& !(getAuthState().equals(BlueIdAuthState.STATE_SwitchLocation))
				 		&& !(getAuthState().equals(BlueIdAuthState.STATE_SSLCertValidateFailed))
				 		&& !(getAuthState().equals(BlueIdAuthState.STATE_Timeout))) {
					 if (!isWPDisposed) {
						 setAuthState(BlueIdAuthState.STATE_LoginCancelled);
					 } else {
						 setAuthState(BlueIdAuthState.STATE_LoginQuit);
					 }
				      
				 }
			}
		});
		
		// The page listener only records page closes for the dispose listener above. It is removed
		// when the browser is disposed, so it does not outlive this login.
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		final IPageListener pageListener = new IPageListener() {

			@Override
			public void pageActivated(IWorkbenchPage page) {
				
			}

			@Override
			public void pageClosed(IWorkbenchPage page) {
				isWPDisposed = true;
			}

			@Override
			public void pageOpened(IWorkbenchPage page) {
			}
			
		};
		workbenchWindow.addPageListener(pageListener);
		browser.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				workbenchWindow.removePageListener(pageListener);
			}
		});


		//    	   handle request popup windows
		browser.addOpenWindowListener(new OpenWindowListener() {
			@Override
			public void open(WindowEvent event) {
				// don't support pop-up through SWT Browser widget
				if (!event.isRequired())
					return;

				// Parent this browser on another  
				final Shell newShell = new Shell(event.display);
				newShell.setLayout(new FillLayout());
				// A required popup gets its own shell and a browser on the first engine. The shell
				// stays hidden until the first show event, which applies the requested location
				// and size, removes that one-shot listener, and arranges for the shell to close
				// when the page closes its window.
				WebBrowser newBrowser = new WebBrowser(newShell, SWT.NONE, "xulrunner");
				newBrowser.addVisibilityWindowListener(new VisibilityWindowListener(){
					public void hide(WindowEvent event) {
						event.getBrowser().getShell().setVisible(false);
					}
					public void show(WindowEvent event) {
						// The event's widget carries the new browser under the WebBrowser
						// class-name key, which is how this listener finds it.
						WebBrowser newBrowser = (WebBrowser)event.widget.getData(WebBrowser.class.getName());

						final Shell newSh = newBrowser.getShell();
						if (event.getLocation() != null)
							newSh.setLocation(event.getLocation());
						if (event.getSize() != null) {
							Point size = event.getSize();
							newSh.setSize(newSh.computeSize(size.x, size.y));
						}
						newBrowser.removeVisibilityWindowListener(this);
						// this client wants to close the new window
						newBrowser.addCloseWindowListener(new CloseWindowListener() {
							public void close(WindowEvent event) {
								newSh.close();
							}
						});					
						newSh.open();
					}
				});
				// Handing the new browser back through the event makes the engine load the popup
				// there instead of in the login browser.
				event.setBrowser(newBrowser);
			}
		});

		browser.addLocationListener(this);

		// The state is still Initialize during this first navigation. changing() accepts that
		// state too, so the initial load is held to the same SSL and trusted-site rules.
		browser.setUrl(authServer);
		timeoutJob = new BlueIdAuthTimeoutJob("Timeout"); //$NON-NLS-1$
		// A visible browser needs no timeout. A hidden one is revealed by the timeout job if the
		// first page does not finish in time.
		if (loginInfo.isShowBrowser() == BlueIdBrowserDisplaying.YES) {
			setBrowserVisibility(true);
		} else {
			timeoutJob.schedule(loginInfo.getTimeout());
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLAZZ_NAME, "createWebBrowser",
					"Create auth browser successfully with init url:" + authServer);
		}
		setAuthState(BlueIdAuthState.STATE_ContactingServer);
		return browser;
	}

	/**
	 * Runs once per final page load and moves the login forward in this order: re-arm the idle
	 * timeout, finish on the session cookies, stop if the user is driving a visible browser, fail
	 * on an error title, and otherwise submit the login form once. Any exception thrown along the
	 * way ends the attempt as LoginFailed.
	 */
	public void changed(DocumentCompleteEvent event) {
		logger.entering(CLAZZ_NAME, "DocumentCompleteListener:changed");
		try {
			// Partial loads raise non-final events; only the final one is processed, so each page
			// is handled once.
			if (event.isFinalComplete() == false) {
				logger.exiting(CLAZZ_NAME,
						"DocumentCompleteListener:changed",
						"is not final DocumentCompleteEvent");
				return;
			}

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(
						Level.FINEST,
						CLAZZ_NAME,
						"DocumentCompleteListener:changed",
						"AuthState when entering document complete:"
								+ getAuthState() + browser.getText());
			}

			// While the browser is hidden, each completed page restarts the timeout. It therefore
			// measures the time since the last finished page, not since the start.
			if ((timeoutJob != null)
					&& (loginInfo.isShowBrowser() == BlueIdBrowserDisplaying.NO)) {
				timeoutJob.cancel();
				timeoutJob.schedule(loginInfo.getTimeout());
			}

			// Cookies are checked before the visibility test, so success is detected even after
			// the browser has been shown to the user.
			if (hasCookies()) {
				if (timeoutJob != null) {
					timeoutJob.cancel();
				}
				setAuthState(BlueIdAuthState.STATE_LoginSuccess);
				// Stopping the browser after success keeps further loads from raising more events.
				browser.stop();
				loginInfo.cleanUpBlueIdAuthenticator();
				return;
			}

			// Once the browser is visible the user fills in the pages, and scraping and posting
			// here would compete with them.
			if (loginInfo.isShowBrowser() == BlueIdBrowserDisplaying.YES) {
				return;
			}

			htmlDocument = event.getDocument();
			if (null == htmlDocument) {
				logger.exiting(CLAZZ_NAME,
						"DocumentCompleteListener:changed",
						"HTMLDocument is null");
				return;
			}
			String title = htmlDocument.getTitle();
			// A missing title would throw here and end in the catch block as LoginFailed.
			String lowCasedTitle = title.toLowerCase();
			// Matching is by substring of the lower-cased title. For example, "Error 500" hits
			// "500" in this loop before the separate "error" check below is reached.
			for (int i = 0; i < pageErrorCodes.length; i++) {
				if (lowCasedTitle.indexOf(pageErrorCodes[i]) != -1) {
					setAuthState(BlueIdAuthState.STATE_LoginFailed);
					logger.exiting(
							CLAZZ_NAME,
							"DocumentCompleteListener:changed",
							"HTMLDocument's title contain " + pageErrorCodes[i]
									+ ", Login Failed");
					return;
				}
			}
			if (lowCasedTitle.indexOf(ERROR_CODE) != -1
					|| lowCasedTitle.indexOf(ERROR_CODE_NOT_AUTHORIZED) != -1) {
				setAuthState(BlueIdAuthState.STATE_LoginFailed);
				logger.exiting(CLAZZ_NAME,
						"DocumentCompleteListener:changed",
						"HTMLDocument's title contain error, Login Failed");
				return;
			}

			NodeList nodeList = htmlDocument.getElementsByTagName("input"); //$NON-NLS-1$
			// The submitted and failed states keep the page that follows a submission from being
			// posted again with the same credentials.
			if (currentAuthState != BlueIdAuthState.STATE_FormAuthSubmitted
					&& (currentAuthState != BlueIdAuthState.STATE_LoginFailed)
					&& (nodeList != null && nodeList.getLength() > 0)) {
				// if form page, especially for login form page
				formList = parseForm(browser.getText());
				// The timer is paused while the credential dialog is open, so the timeout cannot
				// reveal the browser under a slow user.
				if (!hasCredentials()) {
					timeoutJob.cancel();
					CredPrompt credPrompt = new CredPrompt();
					if (!credPrompt.handleCallbacks()) {
						setAuthState(BlueIdAuthState.STATE_LoginFailed);
						return;
					}
					timeoutJob.schedule(loginInfo.getTimeout());
				}

				// performPost returns false when no scraped form has both configured field names,
				// which fails the login.
				if (!performPost()) {
					setAuthState(BlueIdAuthState.STATE_LoginFailed);
					return;
				}
				setAuthState(BlueIdAuthState.STATE_FormAuthSubmitted);
				return;
			}
		} catch (Exception e) {
			setAuthState(BlueIdAuthState.STATE_LoginFailed);
			logger.logp(Level.SEVERE, CLAZZ_NAME,
					"DocumentCompleteListener:changed", "", e); //$NON-NLS-1$
		} finally {
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(
						Level.FINEST,
						CLAZZ_NAME,
						"DocumentCompleteListener:changed",
						"AuthState when exiting document complete" + getAuthState());
			}
		}
		logger.exiting(CLAZZ_NAME, "DocumentCompleteListener:changed");
	}

	/**
	 * Returns null instead of throwing when the string is malformed, so changing() can skip
	 * locations it cannot parse.
	 */
	private URL constructURL(String strUrl) {
		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException mue) {
			logger.logp(Level.FINEST, CLAZZ_NAME, "constructURL",
					NLS.bind("Invalid url configured. {0} is not valid.",
							strUrl), mue);
		}
		return url;
	}

	private Object syncObj = new Object();
	private Object authenticationSyncObj = new Object();
	private BlueIdAuthState currentAuthState;

	/**
	 * Both accessors lock the same object because the state is written from browser listeners, the
	 * dispose handler, the alert handler and the timeout path.
	 */
	public BlueIdAuthState getAuthState() {
		synchronized (authenticationSyncObj) {
			return currentAuthState;
		}
	}

	public void setAuthState(BlueIdAuthState state) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLAZZ_NAME, "setAuthState",
					"Blue ID Auth state changed to :" + state);
		}
		synchronized (authenticationSyncObj) {
			currentAuthState = state;
		}
	}

	public WebBrowser getWebBorwser() {
		return browser;
	}

	/**
	 * Completed location changes need no handling; navigation is policed before it happens, in
	 * changing().
	 */
	public void changed(LocationEvent event) {
	}

	/**
	 * Vetoes navigation only while the login is in progress (Initialize, ContactingServer or
	 * FormAuthSubmitted). A non-SSL target when SSL is enforced, or a target outside the trusted
	 * sites when that is enforced, cancels the load and fails the login. A location that does not
	 * parse as a URL passes unchecked.
	 */
	public void changing(LocationEvent event) {
		if (getAuthState().equals(BlueIdAuthState.STATE_Initialize)
				|| (getAuthState()
						.equals(BlueIdAuthState.STATE_ContactingServer))
				|| getAuthState()
						.equals(BlueIdAuthState.STATE_FormAuthSubmitted)) {
			URL url = constructURL(event.getLocation());
			if (url != null) {

				if (loginInfo.isSSLEnforced() && !isSSLURL(url)) {
					event.setDoit(false);
					setAuthState(BlueIdAuthState.STATE_LoginFailed);
				}

				if (loginInfo.isTrustedSitesEnforced()
						&& !checkTrustedSites(url)) {
					event.setDoit(false);
					setAuthState(BlueIdAuthState.STATE_LoginFailed);
				}
			}
		}
	}

	/**
	 * Loops through the HTML and finds some simple string tokens to locate forms.
	 * Some redirect pages have a form built with by JavaScript that doesn't have
	 * the method and action set, so these will not be parsed out.
	 * 
	 * @param response
	 *            - the response to parse
	 * @return a list of the forms found in the response
	 */
	
	private List parseForm(String response) {
		logger.logp(Level.FINEST, CLAZZ_NAME, "parseForm", response);
		// Works on whitespace-separated tokens. Only a token equal to "<form" in any case opens a
		// form, so a bare "<form>" without attributes is not collected. A form is added only once
		// a token containing "</form>" is reached.
		StringTokenizer st = new StringTokenizer(response);
		List forms = new ArrayList();
		// After both passes below, an attribute such as name = "userid" reads name="userid", so it
		// survives as one whitespace token.
		Pattern patternB = Pattern.compile("\\s="); //$NON-NLS-1$
		Pattern patternA = Pattern.compile("=\\s"); //$NON-NLS-1$

		while (st.hasMoreTokens()) {
			String token = st.nextToken(" \t\n\r\f"); //$NON-NLS-1$
			if ((token.toLowerCase()).equals("<form")) { //$NON-NLS-1$
				String action = null;
				Hashtable ht = new Hashtable(10);
				while (st.hasMoreTokens()) {
					// Passing the delimiters on every call matters because nextToken(">") below
					// switches the tokenizer's delimiter set, and this call switches it back to
					// whitespace.
					token = st.nextToken(" \t\n\r\f"); //$NON-NLS-1$
					if (token.toLowerCase().indexOf("<input") != -1) { //$NON-NLS-1$
						// get the whole input tag (everything between "<input"
						// and ">") and tokenize it by space, as there is otherwise
						// no way to tell between
						// name=userid&value="kjpgbvjzx" and name="userid"
						// value="kjpgbvjzx"
						// thus stripping out the input tag and creating page
						// parameters for it
						String inputTag = st.nextToken(">"); //$NON-NLS-1$

						// strip out 0 or more blanks between each attribute and "="
						// since it's valid to have a space here
						Matcher matcherB = patternB.matcher(inputTag);
						if (matcherB.find()) {
							inputTag = matcherB.replaceAll("="); //$NON-NLS-1$
						}

						// strip out 0 or more blanks between "=" and each attribute's
						// value since it's valid to have a space here
						Matcher matchB = (matcherB.reset(inputTag))
								.usePattern(patternA);
						if (matchB.find()) {
							inputTag = matchB.replaceAll("="); //$NON-NLS-1$
						}

						// join the attributes removed of any inner attribute blanks
						StringTokenizer inputTagTok = new StringTokenizer(inputTag);
						// Missing name or value attributes leave empty strings, so an accepted
						// input with no name is stored under the empty key.
						String name = "", value = ""; //$NON-NLS-1$ //$NON-NLS-2$
						boolean acceptInput = false;
						// get the 'name' and 'value' attributes
						while (inputTagTok.hasMoreTokens()) {
							String attrib = inputTagTok.nextToken();
							// value="a=b" splits into three parts, so the else branch takes
							// everything after the first "=", which gives a=b once the quotes are
							// removed. For value= the same branch gives the empty string. An
							// attribute with no "=" keeps its whole text as the value but matches
							// none of the names below.
							String[] attribArry = attrib.split("="); //$NON-NLS-1$
							String attName = attribArry[0];
							String attVal = ""; //$NON-NLS-1$
							if (attribArry.length == 2) {
								attVal = attribArry[1];
							} else {
								// we want everything after the first '=' which may 
								// contain multiple values
								//(such as search?locale=en_US)
								int equalsIndex = attrib.indexOf("="); //$NON-NLS-1$
								attVal = attrib.substring(equalsIndex + 1,
										attrib.length());
							}
							attVal = attVal.replace("\"", ""); //$NON-NLS-1$//$NON-NLS-2$
							if (attName.equalsIgnoreCase("name")) { //$NON-NLS-1$
								name = attVal;
							} else if (attName.equalsIgnoreCase("value")) //$NON-NLS-1$
								value = attVal;
							else if (attName.equalsIgnoreCase("type")) { //$NON-NLS-1$
								// Only hidden, text and password inputs are kept. An input with no
								// type attribute, or of another type such as submit, is dropped.
								if (attVal.equalsIgnoreCase("hidden") //$NON-NLS-1$
										|| attVal.equalsIgnoreCase("text") //$NON-NLS-1$
										|| attVal.equalsIgnoreCase("password")) { //$NON-NLS-1$
									acceptInput = true;
								}
							}
						}
						// A later input with the same name replaces the earlier value.
						if (acceptInput)
							ht.put(name, value);

					} else if (token.toLowerCase().startsWith(actionToken)) {
						// The action comes from the single token after "action=", with quotes and
						// ">" stripped; for example, action="/login"> gives /login.
						action = token.substring(actionToken.length());
						action = action.replaceAll("\"", ""); //$NON-NLS-1$//$NON-NLS-2$
						action = action.replaceAll(">", ""); //$NON-NLS-1$//$NON-NLS-2$
					} else if (token.toLowerCase().indexOf("</form>") != -1) { //$NON-NLS-1$
						// A form whose action was never seen gets a null post URL.
						Form f = new Form();
						f.setFormFields(ht);
						f.setPostURL(constructFormUrlFromAction(action));
						forms.add(f);
						break;
					}
				}
			}
		}
		return forms;
	}

	/**
	 * Finds the login form among the parsed forms, fills in the stored
	 * credentials and posts it in the browser.
	 * 
	 * @return returns true if a login form could be found and posted otherwise false
	 */
	private boolean performPost() throws MalformedURLException, IOException,
			LoginException {
		logger.entering(CLAZZ_NAME, "performPost"); //$NON-NLS-1$
		// Only the first form holding both configured field names is posted. Its table is filled
		// with the stored credentials, encoded as a form body and loaded through the browser, so
		// the response reaches this class's listeners like any other page.
		if ((formList != null) && !formList.isEmpty()) {
			Form f;
			Form fLogin = null;
			Hashtable formFields;

			for (int i = 0; i < formList.size(); i++) {
				f = ((Form) formList.get(i));
				if (isLoginForm(f)) {
					fLogin = f;
					break;
				}
			}
			if (null != fLogin) {
				formFields = getFormsFields(fLogin.getFormFields());
				StringBuffer requestParams = new StringBuffer(1000);
				// The cast holds because getFormsFields builds and returns a Properties instance.
				fieldsToRequestString(requestParams, (Properties) formFields);

				browser.setUrl(fLogin.getPostURL(), requestParams.toString(),
						null);
				return true;
			}
		}
		logger.exiting(CLAZZ_NAME, "performPost", Boolean.valueOf(false)); //$NON-NLS-1$
		return false;
	}

	/**
	 * Check if form contains certain fields
	 * 
	 * @param form
	 * @return yes if form is login form
	 */
	private boolean isLoginForm(Form form) {
		boolean login = false;
		Hashtable formFields = form.getFormFields();
		// Both of loginInfo's custom field IDs must be keys of the table; a null or empty table is
		// never a login form.
		if (formFields != null && !formFields.isEmpty()) {
			ArrayList requiredFields = new ArrayList();
			requiredFields.add(loginInfo.getCustomUserNameID());
			requiredFields.add(loginInfo.getCustomPassowrdID());

			if (formFields.keySet().containsAll(requiredFields)) {
				login = true;
			}
		}
		return login;
	}

	/**
	 * Fills in the form fields with the stored credentials
	 * 
	 * @param formFields
	 *            - the current form fields
	 * @return the form fields as properties
	 */
	private Properties getFormsFields(Hashtable formFields) {
		// adjustFormValues changes the scraped table itself, so the Form in formList ends up
		// holding the credentials as well.
		adjustFormValues(formFields);
		Properties formData = new Properties();
		Enumeration keys = formFields.keys();
		// Walking the enumeration exactly size() times relies on the table not changing during the
		// copy.
		for (int i = 0; i < formFields.size(); i++) {
			String k = (String) keys.nextElement();
			formData.setProperty(k, (String) formFields.get(k));
		}
		return formData;
	}

	/**
	 * Updates the stored form fields with the stored credential information
	 * 
	 * @param formFields
	 *            - the formfields containing the current form
	 */
	private void adjustFormValues(final Hashtable formFields) {
		// Overwrites whatever the page had in the two credential fields. The password is turned
		// from its char array into a String for the body.
		formFields.put(loginInfo.getCustomUserNameID(), loginInfo.getUsername());
		String password = new String(loginInfo.getCred().getKeySpec()
				.getPassword());
		formFields.put(loginInfo.getCustomPassowrdID(), password);
		requestContentLength = determineContentLength(formFields);
	}

	/**
	 * Determines the content length of the "&" separated {name}={value} pairs in a
	 * url query string.
	 * 
	 * @param formFields
	 *            - the form to base the length determination on.
	 * @return The length of the {name}={value} pair in a url query string.
	 */
	private int determineContentLength(Hashtable formFields) {
		Enumeration en = formFields.keys();
		// Starts at size()-1 to count the "&" separators, then adds name, "=" and value for each
		// field. For example, user=ab and pw=cd give 1 + 7 + 5 = 13, the length of user=ab&pw=cd.
		int length = formFields.size() - 1;
		for (int i = 0; i < formFields.size(); i++) {
			String name = (String) en.nextElement();
			String value = (String) formFields.get(name);
			length += name.length() + 1 + value.length();
		}
		return length;
	}

	/**
	 * Write form fields in an application/x-www-form-urlencoded HTTP POST body
	 * format.
	 * 
	 * @param r
	 *            the buffer the POST body data is appended to
	 * @param fields
	 *            The form fields to request
	 */
	private static StringBuffer fieldsToRequestString(StringBuffer r,
			Properties fields) throws UnsupportedEncodingException {
		Iterator iter = fields.entrySet().iterator();
		while (iter.hasNext()) {
			// An "&" is added only when the buffer already holds text, so content already in the
			// buffer is continued, not replaced.
			if (r.length() > 0) {
				r.append('&');
			}
			Map.Entry entry = (Map.Entry) iter.next();
			
			String param = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Names and values are URL-encoded as UTF-8, so "a b" becomes a+b. A null or empty
			// value is written as name= with nothing after it.
			if ((value != null) && (value.length() > 0)) {
				r.append(URLEncoder.encode(param, "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			} else {
				r.append(URLEncoder.encode(param, "UTF-8")).append('=');
			}
		}

		return r;
	}

	/**
	 * Checks if the expected cookies are available on the webpage.
	 * 
	 * @return whether or not the cookie is there
	 */
	private boolean hasCookies() {

		// Success needs both named cookies to be non-empty for loginInfo's server; only then are
		// they copied into loginInfo.
		String cookie1 = browser
				.getCookie2("PD-H-SESSION-ID", loginInfo.getServer()); //$NON-NLS-1$
		String cookie2 = browser.getCookie2("PD-ID", loginInfo.getServer());

		boolean hasCookies = !isNullOrEmpty(cookie1) && !isNullOrEmpty(cookie2);
		if (hasCookies) {
			loginInfo.setCookie1(cookie1);
			loginInfo.setCookie2(cookie2);
		}
		return hasCookies;
	}

	private static boolean isNullOrEmpty(String value) {
		if (value == null || value.isEmpty())
			return true;
		return false;
	}

	/**
	 * Set a new location for the form from the action.
	 * 
	 * @param formActionPath
	 *            - the action from the form.
	 * @return the new url
	 */
	private String constructFormUrlFromAction(String formActionPath) {
		String formLocation = null;
		try {
			URL url = new URL(browser.getUrl());
			formLocation = formActionPath == null ? null
					: new URL(url, formActionPath).toString();
		} catch (MalformedURLException e) {
			formLocation = null;
		}
		return formLocation;
	}

	/**
	 * Turns the browser's DER-encoded certificates into X509Certificate objects and asks the trust
	 * manager service whether that chain is trusted.
	 */
	class SSLValidatingClass
	{
		private List<byte[]> certArray = null;
	    private boolean isTrusted = false;
	    private final String INNER_CLAZZ_NAME = SSLValidatingClass.class.getName();

	    public SSLValidatingClass(List<byte[]> CertArray)
	    {
	      this.certArray = CertArray;
	    }

	    /**
	     * Null or empty byte arrays, and certificates that fail to build, are skipped. The chain
	     * counts as trusted only when at least one certificate was built, a trust manager is
	     * available, and checkServerTrusted throws no CertificateException.
	     */
	    public boolean checkSSLCertTrust() {
	        logger.entering(INNER_CLAZZ_NAME, "checkSSLCertTrust");
	        List<X509Certificate> certArrayinX509 = new ArrayList<X509Certificate>();
	        X509Certificate cert;
	        for (byte[] b : certArray) {
	          if ((b == null) || (b.length <= 0)) continue;
	          cert = buildX509Certificate(b);
	          if (cert != null) {
	            certArrayinX509.add(cert);
	          }
	        }
	        if (certArrayinX509.size() > 0) {
	          String authType = "SSL_CERTIFICATES_CHECK_FOR_SERVICE";
	          X509TrustManager trustManager = getX509CertTrustValidateService();
	          if (trustManager != null) {
	            try {
	              trustManager.checkServerTrusted((X509Certificate[])
	                certArrayinX509.toArray(
	                  new X509Certificate[0]), authType);
	              isTrusted = true;
	            } catch (CertificateException e) {
	              logger.logp(Level.FINEST, INNER_CLAZZ_NAME, "checkSSLCertTrust",
	 	                "Validating SSL X509Certificate failed",
	 	                e.getLocalizedMessage());
	            }
	          } else {
	            logger.logp(Level.FINEST, INNER_CLAZZ_NAME, "checkSSLCertTrust",
	              "SSL certificate validating service is not available in SAMLBrowser");
	          }
	        }
	        logger.exiting(INNER_CLAZZ_NAME, "checkSSLCertTrust",
	          Boolean.valueOf(isTrusted));
	        return isTrusted;
	    }

		/**
		 * Builds the certificate reflectively through the JDK's internal DerValue and X509CertImpl
		 * classes, so nothing here links to them at compile time. Any failure, including those
		 * classes being absent from the running JVM, is logged and yields null.
		 */
		private X509Certificate buildX509Certificate(byte[] certificate) {
			logger.entering(INNER_CLAZZ_NAME, "buildX509Certificate");
			Class[] parameterTypes = { byte[].class };
			Class derValClz = null;
			Class x509CertImplClz = null;
			Object derVal = null;
			Object x509CertImplObj = null;
			X509Certificate x509Cert = null;
			try {
				derValClz = Class.forName("sun.security.util.DerValue"); //$NON-NLS-1$
				x509CertImplClz = Class.forName("sun.security.x509.X509CertImpl"); //$NON-NLS-1$
				logger.logp(Level.FINEST, INNER_CLAZZ_NAME,
						"buildX509Certificate", "Non-IBM JVM is used"); //$NON-NLS-1$ //$NON-NLS-2$

				Constructor derValConstr = derValClz
						.getConstructor(parameterTypes);
				derVal = derValConstr.newInstance(new Object[] { certificate });
				if (derValClz.isInstance(derVal)) {
					Constructor x509CertImplConstr = x509CertImplClz
							.getConstructor(derValClz);
					x509CertImplObj = x509CertImplConstr
							.newInstance(new Object[] { derVal });
					if (x509CertImplClz.isInstance(x509CertImplObj)) {
						x509Cert = (X509Certificate) x509CertImplObj;
					}
				}
			} catch (Throwable e) {
				logger.logp(Level.FINEST, INNER_CLAZZ_NAME,
						"buildX509Certificate", "Exception", e);
			}
			logger.exiting(INNER_CLAZZ_NAME, "buildX509Certificate",
					String.valueOf(x509Cert)); //$NON-NLS-1$
			return x509Cert;
		}

	}
	
	/**
	 * Runs the check through ModalContext with fork set, so it executes on another thread while
	 * the caller waits and the display keeps processing events. The result comes back through
	 * isSSLCertTrusted, which is cleared first, so a failed or thrown run leaves it false.
	 */
	private void doSSLValidationForServerCert(final List<byte[]> certArray) {
	    logger.entering(CLAZZ_NAME, "doSSLValidationForServerCert",
	      Boolean.valueOf(this.isSSLCertTrusted));
	    // the result of this validation decides whether the certificate is trusted
	    this.isSSLCertTrusted = false;
	    try {
	      ModalContext.run(new IRunnableWithProgress()
	      {
	        public void run(IProgressMonitor monitor) throws InvocationTargetException,
	          InterruptedException
	        {
	          BlueIdBrowser.SSLValidatingClass validateSSLCert = new BlueIdBrowser.SSLValidatingClass(certArray);
	          if (validateSSLCert.checkSSLCertTrust()) {
	        	System.out.println("is ssl trusted");
	            isSSLCertTrusted = true;
	          } else {
	        	System.out.println("ssl is not trusted");  
	          }
	        }
	      }, true, this.modalContextProgress, Display.getDefault());
	    } catch (Throwable e) {
	      e.printStackTrace();
	      logger.logp(Level.FINEST, CLAZZ_NAME, "doSSLValidationForServerCert",
	      	        "exception from ModalContext.run() in SAMLBrowser", e);
	    }
	    logger.exiting(CLAZZ_NAME, "doSSLValidationForServerCert",
	      Boolean.valueOf(this.isSSLCertTrusted));
	}
	
	/**
	 * Pauses the timeout while the yes/no question is open, asks on the UI thread and waits for
	 * the answer, then restarts the timer with the full timeout.
	 */
	private void handleSSLCrossCertValidationFailed(final String errMsg)
	{
	    if (timeoutJob != null) {
	      timeoutJob.cancel();
	    }
	    Display.getDefault().syncExec(new Runnable()
	    {
	      public void run()
	      {
	    	  isUserWantsToProceed = MessageDialog.openQuestion(
	          browser.getShell(), 
	          Platform.getProduct().getName(), 
	          errMsg);
	          // The refusal is remembered so that later certificate errors in this login are
	          // rejected without asking again.
	          if (!isUserWantsToProceed) {
	        	  bUserConfirmedNotToContinue = true;
	          }
	      }
    });
    if (timeoutJob != null)
      timeoutJob.schedule(this.loginInfo.getTimeout());
  }
	
	/**
	 * Fetches the X509TrustManager registered as a service in the bundle's context. The reference
	 * is released right after the instance is obtained. When no service is registered or any
	 * exception occurs, the result is null.
	 */
	public X509TrustManager getX509CertTrustValidateService() {
		X509TrustManager x509Validator = null;
		try {
			ServiceReference x509TrustServiceRef = Activator.getDefault()
					.getContext()
					.getServiceReference(X509TrustManager.class.getName());
			x509Validator = x509TrustServiceRef != null ? (X509TrustManager) Activator
					.getDefault().getContext().getService(x509TrustServiceRef)
					: null;
			if (x509TrustServiceRef != null) {
				Activator.getDefault().getContext().ungetService(x509TrustServiceRef);
			}
		} catch (Exception e) {
		}
		return x509Validator;
	}

	/**
	 * Prefers an input whose id matches, ignoring case, and falls back to the first input of the
	 * given type; a null or empty id goes straight to the type search. Every node must be an
	 * HTMLInputElement, as from getElementsByTagName("input"), or the cast throws.
	 */
	private HTMLInputElement searchElement(NodeList nodeList, String id,
			String type) {
		HTMLInputElement element = null;
		if (id != null && !id.isEmpty()) {
			element = getElementById(nodeList, id);
		}
		if (element == null) {
			element = getElementByType(nodeList, type);
		}
		return element;
	}

	private HTMLInputElement getElementById(NodeList nodeList, String id) {
		for (int i = 0; i < nodeList.getLength(); i++) {
			HTMLInputElement element = (HTMLInputElement) nodeList.item(i);
			if (id.equalsIgnoreCase(element.getId())) {
				return element;
			}
		}
		return null;
	}

	private HTMLInputElement getElementByType(NodeList nodeList, String type) {
		for (int i = 0; i < nodeList.getLength(); i++) {
			HTMLInputElement element = (HTMLInputElement) nodeList.item(i);
			if (type.equalsIgnoreCase(element.getType())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * A LoginException from the check counts as an untrusted location, which changing() blocks
	 * when trusted sites are enforced.
	 */
	private boolean checkTrustedSites(URL location) {
		boolean trustedLocation = false;
		try {
			trustedLocation = Utils.checkTrustedSites(location,
					loginInfo.getTrustSites());
		} catch (LoginException le) {
			// Do nothing
		}
		return trustedLocation;
	}

	/**
	 * A LoginException from the check counts as not SSL, which changing() blocks when SSL is
	 * enforced.
	 */
	private boolean isSSLURL(URL url) {
		boolean ssl = false;
		try {
			ssl = Utils.checkSSL(url);
		} catch (LoginException le) {
			// Do nothing
		}
		return ssl;
	}


	/**
	 * One scraped form: the names and values of its accepted inputs, plus the post URL resolved
	 * from its action, which is null when the action is missing.
	 */
	static class Form {
		private Hashtable formFields = null;
		private String postURL = null;

		public Hashtable getFormFields() {
			return formFields;
		}

		public void setFormFields(Hashtable formFields) {
			this.formFields = formFields;
		}

		public String getPostURL() {
			return postURL;
		}

		public void setPostURL(String url) {
			this.postURL = url;
		}
	}
	
	class BlueIdAuthTimeoutJob extends Job {
		
		public BlueIdAuthTimeoutJob(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The browser is switched to visible mode before it is opened, so changed() stops
			// automating and the user finishes the login. Job.schedule delays are in milliseconds.
			loginInfo.setShowBrowser(BlueIdBrowserDisplaying.YES);
			setBrowserVisibility(true);
			return org.eclipse.core.runtime.Status.OK_STATUS;
		}
	}
	
	/**
	 * Opens or closes the browser's parent on the UI thread through a UIJob, so it can be called
	 * from any thread. The browser's parent must be a Shell.
	 */
	protected void setBrowserVisibility(final boolean visibility) {
		new UIJob("") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				Shell authView = (Shell) browser.getParent();
				if (visibility) {
					authView.open();
				} else {
					authView.close();
				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Credentials count as present only when the user name is non-empty and the stored password is
	 * a non-empty char array, with every object along the way non-null.
	 */
	private boolean hasCredentials() {
		if (loginInfo.getUsername() != null && !loginInfo.getUsername().isEmpty() && 
				loginInfo.getCred() != null && loginInfo.getCred().getKeySpec() != null &&
				loginInfo.getCred().getKeySpec().getPassword() != null && 
				loginInfo.getCred().getKeySpec().getPassword().length > 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Asks the user for credentials through the platform callback handler configured under the
	 * name "HTTP" and writes the answers into loginInfo.
	 */
	private class CredPrompt {
		private CallbackHandler callbackHandler = null;

		private CredPrompt() {
			this.callbackHandler = getUiCallbackHandler("HTTP"); //$NON-NLS-1$
		}

		public boolean handleCallbacks() throws IOException {
			logger.entering(CLAZZ_NAME, "handleCallbacks");
			if (this.callbackHandler == null) {
				logger.exiting(CLAZZ_NAME, "handleCallbacks",
						"CallbackHandler is null");
				return false;
			} else {
				// When no certificate error was seen, the browser accepted the chain on its own,
				// and that counts as trusted for the check below.
				if (isCertTrusted) {
					loginInfo.setSSLCertsTrusted(true);
					logger.logp(Level.FINEST, CLAZZ_NAME, "handleCallbacks",
							"The certificate of server is trusted internally by browser.");
				}
				
				// The dialog is withheld when the certificates were not accepted during this login
				// and loginInfo does not report the auth server host as already trusted.
				if (!loginInfo.isSSLCertsTrusted() &&
					!loginInfo.isServerSSLCertificateAlreadyTrusted(authServerURL.getHost())) {
					setAuthState(BlueIdAuthState.STATE_SSLCertValidateFailed);
					logger.exiting(CLAZZ_NAME, "handleCallbacks", "SSL cert chain is not trusted, so stop from displaying login dialog.");
					return false;
						
				}
				
				// The order matters: the save confirmation must stay at index 2, where it is read
				// back after the dialog. YES is preselected.
				ArrayList callbacks = new ArrayList();
				NameCallback nameCallback = new NameCallback(
						CallbackMessages.Username);
				String uname;
				if (loginInfo.getUsername() != null) {
					uname = loginInfo.getUsername();
				} else {
					uname = "";
				}
				nameCallback.setName(uname);
				callbacks.add(nameCallback);

				PasswordCallback pwCallback = new PasswordCallback(
						CallbackMessages.Password, true);
				callbacks.add(pwCallback);
				callbacks.add(new ConfirmationCallback(
						CallbackMessages.Save_Message, 0, ConfirmationCallback.YES_NO_OPTION, ConfirmationCallback.YES));
				callbacks.add(new TextOutputCallback(
						TextOutputCallback.INFORMATION, " "));
				callbacks.add(new OutputCallback(loginInfo.getLoginHelpText()));

				try {
					this.callbackHandler
							.handle((Callback[]) callbacks
									.toArray(new Callback[callbacks.size()]));
				} catch (UnsupportedCallbackException e) {
					return false;
				}

				// An empty user name fails the prompt, while an empty password is accepted and
				// stored.
				String enteredUsername = nameCallback.getName();
				if ((enteredUsername == null) || (enteredUsername.length() == 0)) {
					logger.exiting(CLAZZ_NAME, "handleCallbacks",
							"Failed to get Username");
					return false;
				}


				loginInfo.setUsername(enteredUsername);
				loginInfo.setPassword(pwCallback.getPassword());

				ConfirmationCallback save = (ConfirmationCallback) callbacks
						.get(2);
				// Index 0 is ConfirmationCallback.YES, which turns on credential saving. CANCEL
				// aborts the prompt, and NO continues without saving.
				if (save.getSelectedIndex() == 0) {
					loginInfo.setPersistCredentials(true);
				} else if (ConfirmationCallback.CANCEL == save
						.getSelectedIndex()) {
					return false;
				}

				logger.exiting(CLAZZ_NAME, "handleCallbacks",
						"Successfully retrieved username/password from user input");
				return true;
			}
		}

		private CallbackHandler getUiCallbackHandler(String name) {
			return SecurePlatform.getCallbackHandlerService().createByConfigurationName(name);
		}
	}

}
