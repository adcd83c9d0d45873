/*
 * A feed entry for server version 4, named from the updates resource key. Its URL comes from
 * ProfileStatus.getAllUrl().
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class OpenSocialMyBoard extends StatusUpdatrFeedr {

	@Override
	public int getServerVersion() {
		return 4;
	}
	
	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates");
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getAllUrl();
	}

}
