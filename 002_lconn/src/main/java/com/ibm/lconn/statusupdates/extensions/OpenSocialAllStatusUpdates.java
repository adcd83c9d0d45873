/*
 * A feed entry for server version 4 with a localized name. getFeedUrl returns null instead of
 * asking ProfileStatus for a URL.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class OpenSocialAllStatusUpdates extends StatusUpdatrFeedr {

	@Override
	public int getServerVersion() {
		return 4;
	}
	
	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates");
	}

	@Override
	public String getFeedUrl() {
		return null;
	}

}
