/*
 * A CommunityInfo that also carries a role string and a restricted flag, given alongside the id,
 * name and subcommunity flag.
 */
package com.ibm.lconn.core.web.layout;

public class CommunityExtendedInfo extends CommunityInfo{
	private String role;
	private boolean restricted;
	
	public CommunityExtendedInfo(String id, String name, boolean subcommunity, boolean restricted, String role) {
		
		super(id, name, subcommunity);
		this.role = role;
		this.restricted = restricted;
	}
	
	public String getRole() {
		return this.role;
	}
	
	public boolean isRestricted() {
		return this.restricted;
	}
}
