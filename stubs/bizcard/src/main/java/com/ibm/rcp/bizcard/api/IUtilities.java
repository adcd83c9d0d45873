// Stand-in for the desktop host's business-card API: opens a card's links (registered at com.ibm.rcp.bizcard.provider as utilities).
package com.ibm.rcp.bizcard.api;

public interface IUtilities {
	void openUrl(String url);
}
