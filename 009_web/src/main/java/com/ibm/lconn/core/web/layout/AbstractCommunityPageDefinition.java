/*
 * Base for pages about one community: puts the subclass's community into page data as "community",
 * builds the breadcrumb through the communities application, and names a client module to load the
 * community when only a bare handle is known.
 */
package com.ibm.lconn.core.web.layout;

import java.util.List;

public abstract class AbstractCommunityPageDefinition extends AbstractPageDefinition {
	protected void initData() {
		super.initData();
		data.put("community", getCommunity());
	}

	public String getDynamicDataRetriever(String key) {
		if ("community".equals(key) && (getCommunity() != null) && !(getCommunity() instanceof CommunityInfo)) {
			return "com.ibm.lconn.layout.community.get";			
		} else {
			return super.getDynamicDataRetriever(key);
		}
	}
	
	public List<LocationNode> getLocation() {
		return LocationBuilder.toCommunity(getCommunity());
	}
	
	protected abstract CommunityHandle getCommunity();
}
