package com.ibm.lconn.statusupdates.opensocial.model;

/**
 * A community found by the quick search: its name and id (the entry's URL with "communityUuid=", or the bare uuid).
 */
public class Community {

	private String communityName;
	private String communityId;

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
}
