/*
 * Subclass of StatusUpdatrFeedr that returns fixed values. Its name is the client Activator's
 * "str.peopleifollow" resource string, its feed URL is empty and its server version is 4. Its
 * parent menu is the StatusUpdatesActivator "str.su.client.shelf.title" resource string.
 */
package com.ibm.lconn.statusupdates.extensions.filters.StatusUpdates;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class SU_PeopleIFollow extends StatusUpdatrFeedr {

	@Override
	public String getFeedName() {
		return Activator.getResourceString("str.peopleifollow");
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
