/*
 * Wraps the response for requests whose path fully matches the compiled "pattern" init parameter.
 * The wrapper forces any content type, character encoding or Content-Type header written
 * downstream to application/x-javascript in UTF-8. Requests that do not match continue with the
 * response untouched. Request decoding is switched to UTF-8 for every request before the path is
 * tested. The pattern is compiled once in init and then only read by doFilter.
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
 * "application/x-javascript;charset=utf-8".
 * 
 * 
 */
public class JavaScriptResponseUtf8CharsetFilter implements Filter {
	/**
	 * The wrapper discards the argument of each overridden setter, so the JavaScript type and
	 * UTF-8 charset win no matter what a servlet or JSP asks for.
	 */
	private static class JavaScriptUtf8ResponseWrapper extends HttpServletResponseWrapper {
		public JavaScriptUtf8ResponseWrapper(HttpServletResponse response) {
			super(response);
		}

		@Override
		public void setContentType(String type) {
			super.setContentType("application/x-javascript; charset=utf-8");
		}

		@Override
		public void setCharacterEncoding(String charset) {
			super.setCharacterEncoding("UTF-8");
		}

		@Override
		public void setHeader(String name, String value) {
			// If the application is setting the Content-Type header, force it to "application/x-javascript;charset=utf-8".
			if(name.equals("Content-Type")) {
				value = "application/x-javascript; charset=utf-8";
			}
			
			super.setHeader(name, value);
		}

		/**
		 * Both setHeader and addHeader are covered so that neither route can add a different
		 * Content-Type. Other header names pass through unchanged.
		 */
		@Override
		public void addHeader(String name, String value) {
			// If the application is setting the Content-Type header, force it to "application/x-javascript;charset=utf-8".
			if(name.equals("Content-Type")) {
				value = "application/x-javascript; charset=utf-8";
			}
			
			super.addHeader(name, value);
		}
	}

	private Pattern pattern = null;

	@Override
	public void init(FilterConfig config) throws ServletException {

		// The parameter is trimmed before compiling, so surrounding whitespace in the
		// configuration does not become part of the expression.
		String param = config.getInitParameter("pattern");
		if (param != null) {
			pattern = Pattern.compile(param.trim());
		}
		// If the parameter is absent, init fails with a ServletException instead of running with
		// no pattern.
		if (pattern == null) {
			throw new ServletException("The \"pattern\" parameter is required.");
		}

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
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

		// The match must cover the whole path. For example, "/.*\.js" accepts "/a.js" but rejects
		// "/a.json".
		if (matcher != null && matcher.matches()) {
			chain.doFilter(request, new JavaScriptUtf8ResponseWrapper(httpResponse));
		} else {
			chain.doFilter(request, response);
		}

	}

	@Override
	public void destroy() {
	}

}
