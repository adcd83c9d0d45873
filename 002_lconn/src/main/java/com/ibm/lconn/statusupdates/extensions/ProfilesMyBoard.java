/*
 * A feed entry of type 0 whose URL comes from ProfileStatus.getBuzzUrl(). It also claims URLs
 * under the profiles server's board path.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class ProfilesMyBoard extends StatusUpdatrFeedr
{

	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.myupdates");
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getBuzzUrl();
	}

	@Override
	public int getType()
	{
		return 0;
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
				if (-1 != urlString.toLowerCase().indexOf(profilesServer+"/atom/mv/theboard"))
					return urlString;
				return null;
			}
			return null;
		}
		return null;
		
	}

}
