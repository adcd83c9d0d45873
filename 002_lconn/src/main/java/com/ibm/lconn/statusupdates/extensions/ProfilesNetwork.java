/*
 * A feed entry of type 1 whose URL comes from ProfileStatus.getMyNetworkUrl(). It also claims URLs
 * under the profiles server's board path.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class ProfilesNetwork extends StatusUpdatrFeedr
{

	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mynetwork");	
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getMyNetworkUrl();		
	}

	@Override
	public int getType()
	{
		return 1;
	}

	@Override
	public String getFeedUrl(String urlString)
	{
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
