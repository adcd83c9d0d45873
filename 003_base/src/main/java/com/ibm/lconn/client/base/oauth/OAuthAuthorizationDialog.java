/*
 * Shows a non-blocking JFace dialog holding an SWT Browser that loads the authorization URL and
 * fills the login page's Email field with the username. A location listener watches navigation
 * and, when a location starts with "com.ibm.ibmscp", stores the code from AuthUtils.getAccessCode
 * in AuthUtils.OAUTH_AUTH_CODE and closes the dialog. setURL has to come before open, because
 * createDialogArea loads the url. A static map keyed by username records which users have a dialog
 * open: open adds the entry, close removes it, and isOpen checks it.
 */
package com.ibm.lconn.client.base.oauth;

import com.ibm.lconn.client.base.Activator;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class OAuthAuthorizationDialog extends Dialog {

	private static final Logger _logger = Logger
			.getLogger(OAuthAuthorizationDialog.class.getName());
	
	private String username;
	private String url;
	private Browser browser;
	/**
	 * Shared by every instance, so isOpen on any dialog reports whether a dialog for the same
	 * username is open.
	 */
	private static final Map map = new HashMap();
	/**
	 * Set in createDialogArea so the location listener can close this dialog.
	 */
	private OAuthAuthorizationDialog dlg = null;

	/**
	 * When the page closes its own window, the listeners are detached and the surrounding shell is
	 * closed.
	 */
	CloseWindowListener closeWindowListener = new CloseWindowListener() {
		public void close(WindowEvent event) {
			if (event.widget instanceof Browser) {
				browser.removeProgressListener(progressListener);
				browser.removeCloseWindowListener(closeWindowListener);
				
				_logger.log(Level.FINEST, "Closing the browser " + browser.getParent().getShell());
				browser.getParent().getShell().close();
			}
		}
	};

	ProgressListener progressListener = new ProgressListener() {
		public void completed(ProgressEvent event) {
			// Here we execute JavaScript within the DOM Document
			// context to prepopulate the Username field on the
			// login pane.
			String js = "document.getElementById(\"Email\").value = \""
				+ escapeJsString(getUserName()) + "\";";

			// execute returns false while the Email element cannot be set, so the listener stays
			// attached and retries on the next completed page load.
			boolean success = browser.execute(js);
			_logger.log(Level.FINEST, "Executing JS to prefill username:  "
					+ success);

			// Removing the listener after success keeps later page loads from overwriting what the
			// user typed.
			if (success) {
				browser.removeProgressListener(this);
			}
		}

		public void changed(ProgressEvent event) {
			// Do Nothing
		}
	};

	LocationListener locationListener = new LocationListener() {
		public void changing(LocationEvent event) {
			try {
				// On a match the stored code is replaced and the dialog closes; any exception is
				// only printed and the dialog stays open.
				if (event.location.startsWith("com.ibm.ibmscp")) {
					// Authorization Succeeded - Capture the auth code and
					// close the page.

					AuthUtils.OAUTH_AUTH_CODE = AuthUtils.getAccessCode(event.location );					
					dlg.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
				
		}

		public void changed(LocationEvent event) {
			// Do Nothing
		}
	};


	protected OAuthAuthorizationDialog(Shell parentShell) {
		super(parentShell);

	}

	/**
	 * The requested style is ignored in favour of close, border and title, and blockOnOpen is
	 * cleared so open() returns without waiting for the dialog.
	 */
	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(SWT.CLOSE | SWT.BORDER | SWT.TITLE);
		setBlockOnOpen(false);
	}


	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout)composite.getLayout();
		// Zero margins let the browser fill the dialog edge to edge.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		
		browser = new Browser(composite, SWT.NONE);
		// Clearing session cookies makes the authorization page start without an earlier login
		// session.
		Browser.clearSessions();
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 200;
		gridData.heightHint = 400;
		browser.setLayoutData(gridData);
		browser.setJavascriptEnabled(true);
		// url comes from setURL; it must already be set when the dialog area is built.
		browser.setUrl(url);
		browser.addCloseWindowListener(closeWindowListener);
		browser.addProgressListener(progressListener);
		browser.addLocationListener(locationListener);	
		dlg = this;
		return parent;
	}
    
	/**
	 * Returning null means no buttons are made, so the dialog ends only through the redirect or a
	 * window close.
	 */
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
	    return null;
	}

	
	protected Control createButtonBar(Composite parent) {
	    return null;
	}

	/*
	 * Used to set auth url
	 */
	protected void setURL(String url) {
		this.url = url;
	}
	
	/*
	 * Used to set username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	private String getUserName() {
		return username;
	}

	/*
	 * Escapes a value for use inside a double-quoted JavaScript string literal
	 */
	private static String escapeJsString(String value) {
		// Backslashes are doubled first so those added for quotes are not doubled again; a"b
		// becomes a\"b, and a null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	protected void configureShell(Shell shell) {
		// Size and title are set before the superclass configures the shell.
		shell.setSize(500, 600);
		shell.setText(Activator
				.getResourceString("str.lconn.title"));
		
		super.configureShell(shell);
	}
	
	
	public boolean close() {
		_logger.log(Level.INFO, "Closing auth dialog for user: " + getUserName());
		// Removing the map entry first makes isOpen report false for this username.
		map.remove( getUserName() );
		browser.removeProgressListener(progressListener);
		browser.removeCloseWindowListener(closeWindowListener);
		browser.close();
		return super.close();
	}
	
	public boolean isOpen(){
		_logger.log(Level.INFO, "Auth dialog isOpen for " + getUserName() + " : " + map.containsKey( getUserName() ));
		return map.containsKey( getUserName() );
	}
	
	public int open() {
		_logger.log(Level.INFO, "Opening auth dialog for user: " + getUserName());
		// Registered before super.open so isOpen already reports true during opening; a second
		// dialog for the same username replaces this entry.
		map.put( getUserName(), this );
		return super.open();
	}
}
