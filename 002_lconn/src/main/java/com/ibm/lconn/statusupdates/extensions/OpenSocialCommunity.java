/*
 * A feed entry for server version 4, named from the communities resource key. It uses the same
 * ProfileStatus.getAllUrl() value as the activity feed entry.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class OpenSocialCommunity extends StatusUpdatrFeedr {

	@Override
	public int getServerVersion() {
		return 4;
	}
	
	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities");
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getAllUrl();
	}

}
