package com.ibm.lconn.core.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds anchors in HTML and replaces those whose host is not in a whitelist with the bare URL,
 * which drops the link text.
 */
public class LiveLinkStripper {

	private static final String CLASS_NAME = LiveLinkStripper.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * Lazy group stops each match at the first closing tag, so one match never spans two anchors.
	 * Group 1 (link text) is not used by strip.
	 */
	private static final Pattern hrefMatcher = Pattern.compile(
			"<a\\b[^>]*href=\"[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE);
	private static final Pattern urlMatcher = Pattern
			.compile(
					"href\\s*=\\s*\"*\\s*(.*?)\\s*[ \">]",
					Pattern.CASE_INSENSITIVE);
	
    /**
     * Group 1 is the class attribute value without its surrounding quotes.
     */
    private static final Pattern cssClassMatcher = 
    	Pattern.compile("class\\s*=[\"']?((?:.(?![\"']?\\s+(?:\\S+)=|[>\"']))+.)[\"']?", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Search the input html string for hyperlinks of the form &lt;a
	 * href=&quot;link url&quot;&gt;LinkText&lt;/a&gt;. For all such links,
	 * decide if they point to a URL in the passed in whiteList- if yes, no
	 * action. If no, strip them. When no URL can be extracted from a link,
	 * the link is left intact.
	 * 
	 * 
	 * @param htmlStr
	 *            html string which possibly contains hyperlinks in the form
	 *            &lt;a href=&quot;URL&quot;&gt;LinkText&lt;/a&gt;.
	 * @param whiteList
	 *            domains which should be considered reliable. Any URL pointing
	 *            to those domains will not be stripped.
	 * @return html string with the non trustworthy hyperlinks replaced with
	 *         their URL. Returns null if passed in htmlStr is null.
	 */
	public static String strip(String htmlStr, Set<String> whiteList) {
		if (LOGGER.isLoggable(Level.FINER)) {
	        LOGGER.entering(CLASS_NAME, "strip", 
	        		new Object[] {htmlStr, whiteList});
	    }
		String rtnStr = htmlStr;
		if ((htmlStr != null) && !htmlStr.equals("")) {
			List<MatchResult> matchedLinks = matchLinks(htmlStr);
			for (MatchResult mr : matchedLinks) {
				// Cut from the unmodified input, so match offsets stay valid while rtnStr is being
				// rewritten.
				String linkString = htmlStr.substring(mr.start(), mr.end());
				String url = extractUrl(linkString);
				if (url == null || url.trim().equals("")) {
					// don't know how to handle this link, leave it be and move
					// on
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.logp(Level.FINEST, CLASS_NAME, "strip", "Failed to extract URL from: {0}", linkString);
					}
					continue;
				}
				// see if this url is to a trusted domain
				boolean whiteListed = false;
				try {
					
					// Relative links such as "/path" have no protocol and throw here, so they are
					// always stripped.
					URL uri = new URL(url);
					// A null or empty whitelist strips every link whose URL could be extracted.
					if (whiteList != null && whiteList.size() > 0) {
						// check if host name belongs to any white listed domain
						for (String wlDomain: whiteList) {
							if (isInDomain(uri.getHost(), wlDomain)) {
								whiteListed = true;
								
								if (LOGGER.isLoggable(Level.FINEST)) {
									LOGGER.logp(Level.FINEST, CLASS_NAME, "strip", "Link {0} matches the whitelist, will be untouched.", url);
								}
								break;
							}
						}
					}
				} catch (MalformedURLException e) {
					// Treat a malformed URL as untrusted and strip it.
					
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.logp(Level.FINEST, CLASS_NAME, "strip", "Link {0} is not a valid URL, will be stripped.", url);
					}
					whiteListed = false;
				}
				if (!whiteListed) {

					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.logp(Level.FINEST, CLASS_NAME, "strip", "Link {0} is not in the whitelist, will be stripped.", url);
					}
					// Replaces every identical copy of this anchor at once, so a later duplicate
					// match finds nothing left to replace.
					rtnStr = rtnStr.replace(linkString, url);
				}
			}
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
	        LOGGER.exiting(CLASS_NAME, "strip", new Object[] {rtnStr});
	    }
		return rtnStr;
	}

	private static boolean isInDomain(String host, String domain) {
		if (host == null || domain == null) {
			return false;
		}
		// An empty whitelist entry matches every host.
		if (domain.length() == 0 || host.equals(domain)) {
			return true;
		}
		// Only whole labels match: "example.com" accepts "a.example.com" but not "badexample.com",
		// with or without a leading dot.
		return host.endsWith(domain.startsWith(".") ? domain : "." + domain);
	}

	/**
	 * Find all anchor elements with an href attribute in the given html string.
	 * 
	 * @param htmlStr
	 * @return the match results of the anchors found
	 */
	public static List<MatchResult> matchLinks(String htmlStr) {
		List<MatchResult> matchedLinks = new ArrayList<MatchResult>();
		Matcher m = hrefMatcher.matcher(htmlStr);
		while (m.find()) {
			matchedLinks.add(m.toMatchResult());
		}
		return matchedLinks;
	}

	/**
	 * Extract the url from an html anchor string
	 * 
	 * @param htmlAnchorStr
	 * @return url in the anchor or null if it is not possible to get one out of the anchor string.
	 */
	public static String extractUrl(String htmlAnchorStr) {
		String url = null;
		Matcher m = urlMatcher.matcher(htmlAnchorStr);
		// This pattern always has exactly one group, so only find() decides the result.
		if (m.find() && m.groupCount() == 1) {
			url = m.group(1);
		}
		return url;
	}
	
	/**
	 * Extract the CSS class name from given html tag string
	 * 
	 * @param htmlAnchorStr
	 * @return CSS class name in the htmlAnchorStr or null if it is not possible to get one out of the tag string.
	 */
	public static String extractCSSClass(String htmlAnchorStr)
	{
		String cssClass = null;
		Matcher m = cssClassMatcher.matcher(htmlAnchorStr);
		if (m.find() && m.groupCount() == 1)
			cssClass = m.group(1);
		return cssClass;
	}
	
}
