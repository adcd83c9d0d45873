/*
 * Subclass of StatusUpdatrFeedr that returns fixed values: the "str.communities" resource string
 * followed by two spaces as its name, an empty feed URL, server version 4, and the
 * StatusUpdatesActivator "str.su.client.shelf.title" resource string as its parent menu.
 */
package com.ibm.lconn.statusupdates.extensions.filters.StatusUpdates;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class SU_Communities extends StatusUpdatrFeedr {

	@Override
	public String getFeedName() {
		return Activator.getResourceString("str.communities")+"  ";
	}

	@Override
	public String getFeedUrl() {
		return "";
	}
	
	@Override
    public int getServerVersion() {
        return 4;
}

	@Override
	public String getParentMenu() {
		return StatusUpdatesActivator.getResourceString("str.su.client.shelf.title");
	}
}
