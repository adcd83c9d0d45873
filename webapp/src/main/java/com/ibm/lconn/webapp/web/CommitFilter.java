package com.ibm.lconn.webapp.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The deployer's example of a pass-through filter implementation: with the request parameter
 * "commit" it writes and flushes a first answer before handing the request on.
 */
public class CommitFilter implements Filter {

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (request.getParameter("commit") != null) {
			response.getWriter().print("committed by " + getClass().getSimpleName());
			response.flushBuffer();
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
