package com.ibm.lconn.core.web.mt;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet filter to block external API access
 * 
 */
public class MTAPIBlockingFilter extends AbstractMultiTenantFilterUtils {

	/**
	 * Init param to specify a list of URLs that should be blocked.
	 */
	public static final String BLOCKED_URLS_INIT_PARAM = "blockedURLs";
	
	/**
	 * List to hold the URLs that should be blocked.
	 */
	protected List<String> excludedURLs = new LinkedList<String>();
	
	private static final String CLASS = MTAPIBlockingFilter.class.getName();
	private static final Logger log = Logger.getLogger(CLASS);

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		final boolean isLoggable = log.isLoggable(Level.FINE);
		
		if (isLoggable) log.entering(CLASS, "doFilter", new Object[] {request, response, chain});
			
		// These casts assume HTTP requests; any other request type fails here with
		// ClassCastException.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		// extract URI. The full URI includes the context,
		// however our blocked list does not contain the context so we have to trim it off
		String requestURIFull = normalizeURI(httpRequest.getRequestURI());
		// extract application base URI
		String appBaseURI = getApplicationBaseURI();
		// Drops everything up to and including the first occurrence of the application base URI.
		// For example, "/ctx/api/x" with base "/ctx" gives "/api/x", the form blockedURLs entries
		// use.
		String requestURI = requestURIFull.substring(requestURIFull.indexOf(appBaseURI) + appBaseURI.length());
		
		// now run through the list of blocked URLs to see if this one matches
		if (requestURI != null) {
			boolean exclude = false;
			// Any single match blocks the request, and matching is case-sensitive.
			for (String appPath : excludedURLs) {
				if (isLoggable)
					log.logp(Level.FINE, CLASS, "doFilter", "AppPath: " + requestURI + " Blocked URL: " + appPath);
				if (appPath.endsWith("*")) {
					// scanning for a partial match
					if (requestURI.startsWith(appPath.substring(0, appPath.length()-1))) {
						exclude = true;
					}
				} else {
					if (requestURI.equals(appPath)) {
						exclude = true;
					}
		        }
				if (exclude) {
					if (isLoggable)
						log.logp(Level.FINE, CLASS, "doFilter", "Blocking access to URI: " + requestURI);
					// respond with 403 Forbidden
					httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
					// Returning here keeps a blocked request from reaching the rest of the chain.
					return;
				}
			}
			// if the request isn't in the blocked list then allow it through
			chain.doFilter(request, response);
		} else {
			// if the request isn't in the blocked list then allow it through
			chain.doFilter(request, response);
		}
				
		
	}

	private static String normalizeURI(String uri) throws IOException {
		String decoded = URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8");
		LinkedList<String> segments = new LinkedList<String>();
		for (String segment : decoded.split("/")) {
			int semi = segment.indexOf(';');
			if (semi >= 0) segment = segment.substring(0, semi);
			if (segment.length() == 0 || segment.equals(".")) continue;
			if (segment.equals("..")) {
				if (!segments.isEmpty()) segments.removeLast();
				continue;
			}
			segments.add(segment);
		}
		StringBuilder sb = new StringBuilder();
		for (String s : segments) sb.append('/').append(s);
		if (sb.length() == 0 || decoded.endsWith("/")) sb.append('/');
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		// mostly this comes from the superclass...
		super.init(config);
		// now lets extract the blocked URLs
		final String extractURL = config.getInitParameter(BLOCKED_URLS_INIT_PARAM);
		// Without the init param the list stays empty and nothing is blocked.
		if (extractURL != null) {
			// Entries are comma separated, trimmed, and blank ones dropped, so " /a , ,/b*" yields
			// "/a" and "/b*".
			StringTokenizer st = new StringTokenizer(extractURL, ",");
			while (st.hasMoreElements()) {
				String nextToken = st.nextToken();
				if (nextToken != null) {
					nextToken = nextToken.trim();
					if (nextToken.length() > 0) {
						excludedURLs.add(nextToken);
					}
				}
			}
		}
	}

}
