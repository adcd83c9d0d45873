package com.ibm.lconn.core.url;

import java.util.HashMap;
import java.util.Map;

/**
 * The URL strategies of one service, by strategy type ("sloc:static", "sloc:dynamic", ...), with
 * the service's href path prefix ("" when none is configured).
 */
public class ServiceStrategySet {

	private final String serviceName;
	private final String pathPrefix;
	private final Map<String, UrlBuilderStratgey> strategies = new HashMap<String, UrlBuilderStratgey>();

	public ServiceStrategySet(String serviceName, String hrefPathPrefix) {
		this.serviceName = serviceName;
		this.pathPrefix = hrefPathPrefix == null ? "" : hrefPathPrefix;
	}

	public String getServiceName() {
		return serviceName;
	}

	/** A later strategy of the same type replaces the earlier one. */
	public void addStrategy(String type, UrlBuilderStratgey strategy) {
		strategies.put(type, strategy);
	}

	public UrlBuilderStratgey getStrategy(String type) {
		return strategies.get(type);
	}

	public boolean hasStaticBuilder() {
		return strategies.containsKey(UrlBuilder.STATIC_STRATEGY);
	}

	public boolean hasDynamicBuilder() {
		return strategies.containsKey(UrlBuilder.DYNAMIC_STRATEGY);
	}

	public boolean hasPatternBuilder() {
		return strategies.containsKey(UrlBuilder.PATTERN_STRATEGY);
	}

	public boolean hasInterServiceBuilder() {
		return strategies.containsKey(UrlBuilder.INTERSERVICE_STRATEGY);
	}

	public boolean hasCustomBuilder() {
		return strategies.containsKey(UrlBuilder.CUSTOM_STRATEGY);
	}

	public String getPathPrefix() {
		return pathPrefix;
	}

	/** The path prefix with each segment URL-encoded, e.g. "/my files" gives "/my%20files". */
	public String getEncodedPathPrefix() {
		StringBuilder sb = new StringBuilder();
		String[] segments = pathPrefix.split("/", -1);
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(LCUrlUtil.toURLEncoded(segments[i]));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return serviceName + " " + pathPrefix + " " + strategies;
	}
}
