/*
 * Builds search configurations and lists of search scopes. Every list contains the single shared
 * GLOBAL_SCOPE, and addScopes puts extra scopes in front of it. EmptySearch supplies the defaults:
 * visible, not primary, no suggestion widget and no scopes. GLOBAL_SEARCH and NO_SEARCH each
 * override one of these.
 */
package com.ibm.lconn.core.web.layout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchBuilder {
	
	public static final String BUNDLE_NAME = "com.ibm.lconn.core.strings.templates";
	
	public static final SearchScope GLOBAL_SCOPE = new SearchScope().setLabel(BUNDLE_NAME, "label.search.scope.allconnections");
	/**
	 * Must stay below GLOBAL_SCOPE. Static fields initialize in order, and createGenericScopes
	 * reads GLOBAL_SCOPE, so a reordering would put null into the list.
	 */
	private static final List<SearchScope> GLOBAL_SCOPES = createGenericScopes();
	
	/**
	 * Empty framework for search
	 */
	protected static class EmptySearch implements Search {
		public boolean isVisible() { 
			return true; 
		}
		public boolean isPrimary() {
			return false; 
		}
		public String getSuggestionWidget() { 
			return null; 
		}
		@Override
		public List<SearchScope> getScopes() {
			return Collections.emptyList();
		}
	}
	
	/**
	 * Global search
	 */
	public static final Search GLOBAL_SEARCH = new EmptySearch() {
		@Override
		public List<SearchScope> getScopes() {
			return GLOBAL_SCOPES;
		}
	};

	/**
	 * Search that does not show up
	 */
	public static final Search NO_SEARCH = new EmptySearch() {
		@Override
		public boolean isVisible() { 
			return false; 
		}
	};
	
	/**
	 * Inserts each scope at index 0, which reverses the order given. Null entries and a null array
	 * are skipped. This is how the single-argument overloads pass (SearchScope) null without
	 * adding anything.
	 */
	protected static void addScopes(List<SearchScope> searchScopes, SearchScope... scopes) {
		if (scopes != null) {
			for (SearchScope sc : scopes) {
				if (sc != null) {
					searchScopes.add(0, sc);
				}
			}
		}
	}
	
	public static SearchScope createGlobalScope() {
		return GLOBAL_SCOPE;
	}

	public static SearchScope createApplicationScope(String serviceName) {
		return new SearchScope().setLabel(BUNDLE_NAME, "label.search.scope.component."+serviceName);
	}

	public static List<SearchScope> createApplicationScopes(String serviceName) {
		return createApplicationScopes(serviceName, (SearchScope) null);
	}
	
	/**
	 * Example: with scopes a and b, the list goes [GLOBAL], then [app, GLOBAL], then [b, a, app,
	 * GLOBAL].
	 */
	public static List<SearchScope> createApplicationScopes(String serviceName, SearchScope... scopes) {
		List<SearchScope> searchScopes = createGenericScopes();
		searchScopes.add(0, createApplicationScope(serviceName));
		addScopes(searchScopes, scopes);
		return searchScopes;
	}
	
	public static List<SearchScope> createGenericScopes() {
		return createGenericScopes((SearchScope) null);
	}
	
	public static List<SearchScope> createGenericScopes(SearchScope... scopes) {
		List<SearchScope> searchScopes = new LinkedList<SearchScope>();
		searchScopes.add(createGlobalScope());
		addScopes(searchScopes, scopes);
		return searchScopes;
	}
}
