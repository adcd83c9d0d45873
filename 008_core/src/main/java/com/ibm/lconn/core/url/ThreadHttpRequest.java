package com.ibm.lconn.core.url;

import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP request being served on the current thread, for code that has no request parameter
 * (URL strategies, pooled circuit breaker work). Set by the request filter, removed at its end.
 */
public class ThreadHttpRequest {

	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

	public static HttpServletRequest get() {
		return REQUEST.get();
	}

	public static void set(HttpServletRequest request) {
		REQUEST.set(request);
	}

	public static void remove() {
		REQUEST.remove();
	}

	/**
	 * Clears whatever an earlier use of this thread left behind, before anything is set.
	 */
	public static void forceRemove() {
		remove();
	}
}
