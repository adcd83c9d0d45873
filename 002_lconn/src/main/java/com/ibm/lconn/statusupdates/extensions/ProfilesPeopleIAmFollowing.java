/*
 * A feed entry of type 3 whose URL comes from ProfileStatus.getPeopleIAmFollowingUrl(). It claims
 * status update story URLs filtered by source=following on the profiles server.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class ProfilesPeopleIAmFollowing extends StatusUpdatrFeedr
{

	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow");		
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getPeopleIAmFollowingUrl();
	}

	@Override
	public int getType()
	{
		return 3;
	}

	@Override
	public String getFeedUrl(String urlString)
	{
		if (urlString != null)
		{
			String profilesServer = StatusUpdatesActivator.getDefault().getProfilesServer();
			if (profilesServer != null) 
			{			
				profilesServer = profilesServer.toLowerCase();
				profilesServer = profilesServer.substring(profilesServer.indexOf("://"));			
				if (-1 != urlString.toLowerCase().indexOf(profilesServer+"/atom/stories/statusupdates?source=following"))
					return urlString;
				return null;
			}
			else
				return null;
		}
		return null;
		
	}

}
