package com.ibm.lconn.core.web.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Servlet Filter implementation class EncodingHeaderFilter
 */
public class EncodingHeaderFilter implements Filter {

	/**
	 * Internal wrapper.  A no-op that prevents the application from setting either the mime-type or character encoding.
	 */
	private static class EncodingHeaderFilterResponse extends HttpServletResponseWrapper {
		/**
		 * Only these two setters are ignored. setHeader and addHeader with Content-Type still
		 * reach the wrapped response.
		 */
		public EncodingHeaderFilterResponse(HttpServletResponse response) {
			super(response);
		}
		
		public void setCharacterEncoding(String charEncoding) {
			// Do nothing.
		}
		
		public void setContentType(String mimetype) {
			// Do nothing.
		}
	}

	private String charEncoding;
	private String mimetype;
	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {
	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		// The cast assumes the filter is mapped to HTTP requests only.
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// Force the character encoding and content type to the configured values.
		httpResponse.setCharacterEncoding(charEncoding);
		// This runs after setCharacterEncoding, so a charset inside mimetype wins over
		// charEncoding.
		httpResponse.setContentType(mimetype);
		
		// Wrap the HttpServletResponse with one that will not allow anyone else set the encoding header.
		chain.doFilter(request, new EncodingHeaderFilterResponse(httpResponse));
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig fConfig) throws ServletException {
		// Either parameter is null when it is missing from the filter configuration.
		this.charEncoding = fConfig.getInitParameter("character.encoding");
		this.mimetype = fConfig.getInitParameter("mimetype");
	}

}
