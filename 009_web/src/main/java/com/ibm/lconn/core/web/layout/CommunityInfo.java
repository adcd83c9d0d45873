/*
 * A community handle with a known name and subcommunity flag. LocationBuilder uses the name as a
 * static label for it.
 */
package com.ibm.lconn.core.web.layout;

public class CommunityInfo extends CommunityHandle {
	private String name;
	private boolean subcommunity;

	public CommunityInfo(String id, String name, boolean subcommunity) {
		super(id);
		this.name = name;
		this.subcommunity = subcommunity;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isSubcommunity() {
		return subcommunity;
	}
}
