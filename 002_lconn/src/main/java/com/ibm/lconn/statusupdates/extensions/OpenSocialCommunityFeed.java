/*
 * A feed entry with a fixed, unlocalized name and the ProfileStatus.getAllUrl() URL. It keeps the
 * inherited server version.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;

public class OpenSocialCommunityFeed extends StatusUpdatrFeedr {

	@Override
	public String getFeedName() {
		return "Community Stream";
	}

	@Override
	public String getFeedUrl() {
		return ProfileStatus.getAllUrl();
	}

}
