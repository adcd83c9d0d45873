/*
 * A search that is always visible, with a primary flag, a suggestion widget class and a scope list
 * fixed at construction. getScopes returns the same list that was passed in.
 */
package com.ibm.lconn.core.web.layout;

import java.util.List;

public class SearchInfo implements Search {
	private boolean primary;
	private String widgetClassName;
	private List<SearchScope> scopes;
	
	public SearchInfo(boolean primary, String widgetClassName, List<SearchScope> scopes) {
		this.primary = primary;
		this.widgetClassName = widgetClassName;
		this.scopes = scopes;
	}
		
	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean isPrimary() {
		return primary;
	}

	@Override
	public String getSuggestionWidget() {
		return widgetClassName;
	}
	
	@Override
	public List<SearchScope> getScopes() {
		return scopes;
	}
}
