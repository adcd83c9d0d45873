// Stand-in for the desktop host's browser view: an SWT Browser showing the URL that BrowserLauncher
// gives it.
package com.ibm.rcp.ui.browser.launcher;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class BrowserView extends ViewPart {
	public static final String ID = "com.ibm.rcp.ui.browser.launcher.BrowserView";

	private Browser browser;
	private String url;

	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		browser.addTitleListener(e -> setContentDescription(e.title));
	}

	public void setFocus() {
		browser.setFocus();
	}

	void open(String url, String name) {
		this.url = url;
		if (name != null)
			setPartName(name);
		browser.setUrl(url);
	}

	/** The URL last opened in the view. */
	public String getUrl() {
		return url;
	}
}
