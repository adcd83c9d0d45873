/*
 * A feed entry of type 2 named from the everyone resource key, using ProfileStatus.getAllUrl(). It
 * also claims URLs on the profiles server's board path.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class ProfilesAll extends StatusUpdatrFeedr
{

	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.page.title.everyone");
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getAllUrl();
	}
	
	@Override
	public int getType()
	{
		return 2;
	}
	
	@Override
	public String getFeedUrl(String urlString) {
		
		if (urlString != null)
		{
			String profilesServer = StatusUpdatesActivator.getDefault().getProfilesServer();
			if (profilesServer == null)
				return null;
			profilesServer = profilesServer.toLowerCase();
			profilesServer = profilesServer.substring(profilesServer.indexOf("://"));			
			if (-1 != urlString.toLowerCase().indexOf(profilesServer+"/atom/mv/theboard"))
				return urlString;
			return null;
		}
		return null;
		
	}

}
