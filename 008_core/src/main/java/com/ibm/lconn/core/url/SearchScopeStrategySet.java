package com.ibm.lconn.core.url;

/**
 * The URL strategies of one search scope of a service, for either the search application URL or
 * the scope's icon URL.
 */
public class SearchScopeStrategySet extends ServiceStrategySet {

	public enum SearchUrlType {
		APPLICATION, ICON
	}

	private final String searchScopeName;
	private final SearchUrlType urlType;

	public SearchScopeStrategySet(String serviceName, String searchScopeName, String hrefPathPrefix, SearchUrlType urlType) {
		super(serviceName, hrefPathPrefix);
		this.searchScopeName = searchScopeName;
		this.urlType = urlType;
	}

	public String getSearchScopeName() {
		return searchScopeName;
	}

	public SearchUrlType getUrlType() {
		return urlType;
	}
}
