package com.ibm.lconn.core.web.util;

import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Helper class to set cookies with some added security.
 * 
 *
 */
public class CookieHelper {

	/**
	 * Read once, when the class is initialized, so a configuration change takes effect only after
	 * the class is loaded again.
	 */
	private static boolean bSetSecure = false;
	
	static
	{
		if (VenturaConfigurationHelper.Factory.getInstance().getForceConfidentialCommunications())
		{
			bSetSecure = true;
		}
	}
	
	/**
	 * Utility class
	 */
	private CookieHelper() {
	}

	/**
	 * Add the specified cookie to the response. This will set the path of the cookie to the contextPath of the current request.
	 * 
	 * @param req The servlet request. 
	 * @param resp THe servlet response.
	 * @param cookieName Cookie name.
	 * @param cookieValue Cookie value.
	 * 
	 * @return {@link Cookie} The added cookie.
	 * 
	 * @see updateCookieAttributes()
	 */
	public static Cookie addCookie(HttpServletRequest req, HttpServletResponse resp, String cookieName, String cookieValue) {
		// A max age of -1 makes this a session cookie that the browser keeps only until it closes.
		return addCookie(req, resp, cookieName, cookieValue, -1);
	}

	/**
	 * Add the specified cookie to the response. This will set the path of the cookie to the contextPath of the current request.
	 * 
	 * @param req The servlet request. 
	 * @param resp THe servlet response.
	 * @param cookieName Cookie name.
	 * @param cookieValue Cookie value.
	 * @param age Cookie age.
	 * 
	 * @return {@link Cookie} The added cookie.
	 * 
	 * @see updateCookieAttributes()
	 */
	public static Cookie addCookie(HttpServletRequest req, HttpServletResponse resp, String cookieName, String cookieValue, int age) {
		Cookie cookie = new Cookie(cookieName, cookieValue);
		cookie.setMaxAge(age);
		// The cookie is scoped to this web application's context path.
		cookie.setPath(req.getContextPath());
		// The secure flag has to be set before resp.addCookie, because the cookie is handed to the
		// response at that call.
		updateCookieAttributes(cookie);
		resp.addCookie(cookie);
		return cookie;
	}


	/**
	 * Add the specified cookie to the response. This will set the path of the cookie to the contextPath of the current request or to the provided path (if different from null)
	 * 
	 * @param req The servlet request. 
	 * @param resp THe servlet response.
	 * @param cookieName Cookie name.
	 * @param cookieValue Cookie value.
	 * @param path The path to set for the cookie (if different from null) 
	 * 
	 * @return {@link Cookie} The added cookie.
	 * 
	 * @see updateCookieAttributes()
	 */
	public static Cookie addHttpOnlyCookie(HttpServletRequest req, HttpServletResponse resp, String cookieName, String cookieValue, String path) {
		Cookie cookie = new Cookie(cookieName, cookieValue);
		// A null path falls back to the context path. Any other value, including an empty one, is
		// used exactly as given.
		if (null != path) {
			cookie.setPath(path);			
		} else {
			cookie.setPath(req.getContextPath());
		}

		// With HttpOnly set, page scripts cannot read this cookie.
		cookie.setHttpOnly(true);
		updateCookieAttributes(cookie);
		resp.addCookie(cookie);
		return cookie;
	}

	/**
	 * Add the specified cookie to the response. This will set the path of the cookie to the contextPath of the current request or to the provided path (if different from null)
	 * 
	 * @param req The servlet request. 
	 * @param resp THe servlet response.
	 * @param cookieName Cookie name.
	 * @param cookieValue Cookie value.
	 * @param path The path to set for the cookie (if different from null) 
	 * 
	 * @return {@link Cookie} The added cookie.
	 * 
	 * @see updateCookieAttributes()
	 */
	public static Cookie addCookie(HttpServletRequest req, HttpServletResponse resp, String cookieName, String cookieValue, String path) {
		Cookie cookie = new Cookie(cookieName, cookieValue);
		if (null != path) {
			cookie.setPath(path);			
		} else {
			cookie.setPath(req.getContextPath());
		}

		updateCookieAttributes(cookie);
		resp.addCookie(cookie);
		return cookie;
	}


	/**
	 * Add the secure attribute if Ventura reports that confidential communications are forced.
	 *  
	 * @param cookie The cookie updated.
	 */
	public static void updateCookieAttributes(Cookie cookie) {
		// This only ever sets the flag and never clears it. When confidential communications are
		// not forced, a flag the caller already set stays as it was.
		if (bSetSecure) {
			cookie.setSecure(true);			
		}
	}


	/**
	 * Clear a cookie
	 * 
	 * @param req The servlet request
	 * @param resp The servlet response.
	 * @param cookieName The name of the cookie to clear.
	 */
	public static void clearCookie(HttpServletRequest req, HttpServletResponse resp, String cookieName) {
		// A max age of 0 tells the browser to delete the cookie. It removes only a cookie set on
		// the context path, because name and path together identify a cookie.
		addCookie(req, resp, cookieName, "", 0);
	}

	
	/**
	 * Clear the session cookie
	 *  
	 * @param resp The servlet response.
	 */
	public static void clearSessionCookie(HttpServletResponse resp) {
		// The root path matches only a session cookie that was issued for "/".
		Cookie cookie = new Cookie("JSESSIONID", "");
		cookie.setMaxAge(0);
		cookie.setPath("/");
		resp.addCookie(cookie);
	}
	
	/**
	 * Convenience method for obtaining a cookie by name from the given request
	 * 
	 * @param req
	 * @param cookieName
	 * @return the value of the cookie with the given name or null if there is no such cookie or if there are no cookies in the provided request
	 */
	public static String getCookieValue(HttpServletRequest req, String cookieName) {
		Cookie[] cookies = req.getCookies();
		// The Servlet API returns null rather than an empty array when the request carries no
		// cookies.
		if (null == cookies) {
			return null;
		}
		
		for (int index = 0; index < cookies.length; ++index) {
			// The match is case-sensitive and the first cookie wins when names repeat. A null
			// cookieName never matches, so the result is null.
			if (cookies[index].getName().equals(cookieName)) {
				return cookies[index].getValue();
			}
		}
		
		return null;
	}
	
	

}
