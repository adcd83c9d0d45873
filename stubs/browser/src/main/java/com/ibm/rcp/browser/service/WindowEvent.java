// Stand-in for the desktop host's embedded browser: a window event of the browser (widget: the
// browser control, whose data under WebBrowser's class name is the WebBrowser); an open-window
// listener sets the browser the new window shows in.
package com.ibm.rcp.browser.service;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Point;

public class WindowEvent extends TypedEvent {
	private static final long serialVersionUID = 1L;
	private final org.eclipse.swt.browser.WindowEvent event;
	private WebBrowser browser;

	WindowEvent(org.eclipse.swt.browser.WindowEvent event) {
		super(event.widget);
		this.event = event;
		this.display = event.display;
		this.widget = event.widget;
		this.browser = event.widget == null ? null : (WebBrowser) event.widget.getData(WebBrowser.class.getName());
	}

	public boolean isRequired() {
		return event.required;
	}

	public WebBrowser getBrowser() {
		return browser;
	}

	public void setBrowser(WebBrowser browser) {
		this.browser = browser;
	}

	public Point getLocation() {
		return event.location;
	}

	public Point getSize() {
		return event.size;
	}
}
