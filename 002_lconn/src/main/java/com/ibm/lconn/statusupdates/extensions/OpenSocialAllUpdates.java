/*
 * A feed entry for server version 4 with a localized name. Like the other "all" entry, it returns
 * null from getFeedUrl rather than a URL.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class OpenSocialAllUpdates extends StatusUpdatrFeedr
{
	@Override
	public int getServerVersion() {
		return 4;
	}
	
	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover");
	}

	@Override
	public String getFeedUrl()
	{
		return null;
	}

}
