/*
 * A feed entry that reports server version 4. It takes its localized name from a resource key and
 * its URL from ProfileStatus.getAllUrl().
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class OpenSocialActivityFeed extends StatusUpdatrFeedr {

	@Override
	public int getServerVersion() {
		return 4;
	}
	
	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork");
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getAllUrl();
	}

}
