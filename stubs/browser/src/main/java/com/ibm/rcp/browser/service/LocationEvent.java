// Stand-in for the desktop host's embedded browser: a location the browser goes to; setDoit(false)
// keeps it where it is.
package com.ibm.rcp.browser.service;

public class LocationEvent {
	private final String location;
	boolean doit = true;

	LocationEvent(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setDoit(boolean doit) {
		this.doit = doit;
	}
}
