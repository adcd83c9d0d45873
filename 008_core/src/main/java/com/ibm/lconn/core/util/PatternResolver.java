package com.ibm.lconn.core.util;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A service's URL pattern with an organization placeholder, e.g. "https://{org}.example.com" or
 * "https://example.com/{org}", registered per service and protocol by the pattern URL strategy.
 */
public class PatternResolver {

	public static final String PLACEHOLDER = "{org}";

	private static final Map<String, PatternResolver> PATTERNS = new ConcurrentHashMap<String, PatternResolver>();

	private final String pattern;
	private final Pattern matcher;

	private PatternResolver(String pattern) {
		this.pattern = pattern;
		int i = pattern.indexOf(PLACEHOLDER);
		String regex = (i == -1) ? Pattern.quote(pattern)
				: Pattern.quote(pattern.substring(0, i)) + "([^/]+?)" + Pattern.quote(pattern.substring(i + PLACEHOLDER.length()));
		this.matcher = Pattern.compile(regex + "/?", Pattern.CASE_INSENSITIVE);
	}

	private static String key(String serviceName, boolean secure) {
		return serviceName.toLowerCase(Locale.ENGLISH) + (secure ? "|https" : "|http");
	}

	/** The pattern of the service for the protocol, or null when none is registered. */
	public static PatternResolver getServicePattern(String serviceName, boolean secure) {
		return serviceName == null ? null : PATTERNS.get(key(serviceName, secure));
	}

	public static void setServicePattern(String serviceName, boolean secure, String pattern) {
		PATTERNS.put(key(serviceName, secure), new PatternResolver(pattern));
	}

	/** The pattern with the segment in place of the placeholder; null without a segment. */
	public String buildUrlFromSegment(String segment) {
		return segment == null ? null : pattern.replace(PLACEHOLDER, segment);
	}

	/**
	 * The organization segment of a URL made from this pattern; a port in the URL that the pattern
	 * does not name is ignored. Null when the URL does not fit the pattern.
	 */
	public String extractSegmentFromUrl(String url) {
		if (url == null) {
			return null;
		}
		Matcher m = matcher.matcher(url);
		if (!m.matches()) {
			m = matcher.matcher(url.replaceFirst("^([^:/]+://[^/:]+):\\d+", "$1"));
		}
		return (m.matches() && m.groupCount() > 0) ? m.group(1) : null;
	}

	@Override
	public String toString() {
		return pattern;
	}
}
