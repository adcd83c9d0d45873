/*
 * Ends request processing early when the response is already committed, so later filters and the
 * servlet never run. Otherwise it passes the request straight down the chain. At debug level it
 * logs the full incoming URL, including any query string.
 */
package com.ibm.lconn.core.web.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResponseCommittedFilter implements Filter
{
	public ResponseCommittedFilter()
	{
		super();
	}

	private static final Log LOG = LogFactory.getLog(ResponseCommittedFilter.class);

	/**
	 * @see Filter#destroy()
	 */
	@Override
    public void destroy()
	{}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException
	{
		boolean isLoggingDebug = LOG.isDebugEnabled();
		
		if (isLoggingDebug) {
			// The cast assumes an HTTP request, and it is only reached when debug logging is on.
			LOG.debug("Incoming URL: "+getThisUrl((HttpServletRequest)request));
		}

		// If response is already committed, just do nothing ...
		//
		if (response.isCommitted()) {
			if (isLoggingDebug) {
				LOG.debug("Response already committed.  Skipping filter chain.");
			}
			// Returning without calling the chain is what skips everything downstream.
			return;
		}

		chain.doFilter(request, response);
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	@Override
	public void init(FilterConfig fConfig) throws ServletException
	{}

    /** return the URL of the current request being processed */
    public final static StringBuffer getThisUrl(HttpServletRequest req) {
        String qStr = req.getQueryString();
        StringBuffer req_url = req.getRequestURL() ;
        if (qStr != null && req_url != null) {
            req_url.append("?").append(qStr);
        }
        return req_url;
    }
}
