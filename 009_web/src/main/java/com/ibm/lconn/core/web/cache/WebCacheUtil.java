package com.ibm.lconn.core.web.cache;

import javax.servlet.http.HttpServletResponse;

/**
 * Cache headers of web responses.
 */
public final class WebCacheUtil {

	private WebCacheUtil() {
	}

	/**
	 * Tells browsers and proxies not to store or reuse the response.
	 */
	public static void disableCaching(HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
	}
}
