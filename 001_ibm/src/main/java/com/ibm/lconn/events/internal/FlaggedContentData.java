/*
 * Carries flag details: a single category, a set of categories and an integer count, typed as an
 * EventObjectNodeSerializer.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Set;

public interface FlaggedContentData extends EventObjectNodeSerializer {

	public String getFlagCategory();
	public void setFlagCategory(String category);
	
	public int getFlaggedCount();
	public void setFlaggedCount(int count);
	
	public Set<String> getFlaggedCategories();
	public void setFlaggedCategories(Set<String> categories);
	
}
