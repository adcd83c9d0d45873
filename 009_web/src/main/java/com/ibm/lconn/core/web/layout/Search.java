package com.ibm.lconn.core.web.layout;

import java.util.List;

/**
 * Interface for the search aspects
 */
public interface Search {
	/**
	 * Gets the search scopes
	 */
	public List<SearchScope> getScopes();

	/**
	 * Is the search visible
	 */
	public boolean isVisible();
	
	/**
	 * Is the search the primary search
	 */
	public boolean isPrimary();

	/**
	 * Gets the suggestion widget class
	 */
	public String getSuggestionWidget();
}
