/*
 * A feed entry for server version 4, named from the people-I-follow resource key. Its URL comes
 * from ProfileStatus.getPeopleIAmFollowingUrl().
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class OpenSocialPplImFollowing extends StatusUpdatrFeedr
{
	@Override
	public int getServerVersion() {
		return 4;
	}
	
	@Override
	public String getFeedName()
	{
		return StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow");
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getPeopleIAmFollowingUrl();
	}

}
