/*
 * Tests each request's path against a regular expression given as the required "pattern" init
 * parameter. On a match, the response is wrapped so that every attempt to set the content type,
 * character encoding or Content-Type header ends up as text/html in UTF-8. Non-matching requests
 * get the original response. init must succeed before doFilter runs, because doFilter reads the
 * compiled pattern. Every request, matched or not, has its character encoding set to UTF-8 before
 * the chain continues.
 */
package com.ibm.lconn.core.web.util;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Force the encoding for all response (that match the given pattern) to be
 * "text/html;charset=utf-8".
 */
public class HtmlResponseUtf8CharsetFilter implements Filter {
	/**
	 * Each setter ignores the caller's value and substitutes the fixed HTML/UTF-8 one, so servlets
	 * further down the chain cannot change the type.
	 */
	private static class HtmlUtf8ResponseWrapper extends HttpServletResponseWrapper {
		public HtmlUtf8ResponseWrapper(HttpServletResponse response) {
			super(response);
		}

		@Override
		public void setContentType(String type) {
			super.setContentType("text/html; charset=utf-8");
		}

		@Override
		public void setCharacterEncoding(String charset) {
			super.setCharacterEncoding("UTF-8");
		}

		/**
		 * The name check is an exact, case-sensitive comparison, so only the spelling
		 * "Content-Type" is rewritten.
		 */
		@Override
		public void setHeader(String name, String value) {
			// If the application is setting the Content-Type header, force it to "text/html;charset=utf-8".
			if(name.equals("Content-Type")) {
				value = "text/html; charset=utf-8";
			}
			
			super.setHeader(name, value);
		}

		@Override
		public void addHeader(String name, String value) {
			// If the application is setting the Content-Type header, force it to "text/html;charset=utf-8".
			if(name.equals("Content-Type")) {
				value = "text/html; charset=utf-8";
			}
			
			super.addHeader(name, value);
		}
	}

	private Pattern pattern = null;

	@Override
	public void init(FilterConfig config) throws ServletException {

		// A missing parameter leaves pattern null, which makes init throw and stops the filter
		// from being put into service.
		String param = config.getInitParameter("pattern");
		if (param != null) {
			pattern = Pattern.compile(param.trim());
		}
		if (pattern == null) {
			throw new ServletException("The \"pattern\" parameter is required.");
		}

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		// This runs before the chain, so request parameters read later are decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String path = httpRequest.getPathInfo();
		if (path == null) {
			path = httpRequest.getServletPath();
		}

		Matcher matcher = null;
		if (pattern != null && path != null) {
			matcher = pattern.matcher(path);
		}

		// matches() needs the whole path to fit the pattern: ".*\.html" matches "/x.html", but
		// "html" alone does not.
		if (matcher != null && matcher.matches()) {
			chain.doFilter(request, new HtmlUtf8ResponseWrapper(httpResponse));
		} else {
			chain.doFilter(request, response);
		}

	}

	@Override
	public void destroy() {
	}

}
