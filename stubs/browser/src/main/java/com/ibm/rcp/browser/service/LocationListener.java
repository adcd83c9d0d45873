// Stand-in for the desktop host's embedded browser: told before (changing) and after (changed) the
// browser goes to a location.
package com.ibm.rcp.browser.service;

public interface LocationListener {
	void changing(LocationEvent event);

	void changed(LocationEvent event);
}
