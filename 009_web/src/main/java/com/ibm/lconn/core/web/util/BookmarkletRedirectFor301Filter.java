/*
 * Redirects each request it filters to the bookmarklet service's post page, keeping the query
 * string. init reads the plain and secure service URLs once from VenturaConfigurationProvider into
 * two fields, and doFilter reads them on each request to build the target. When neither URL is
 * configured, requests pass down the chain unchanged.
 */
package com.ibm.lconn.core.web.util;

import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A filter that redirects requests to the post page of the bookmarklet service,
 * keeping the query string of the original request.
 *
 */
public class BookmarkletRedirectFor301Filter implements Filter{
	private static final Log LOG=LogFactory.getLog(BookmarkletRedirectFor301Filter.class);

	private String bookmarkletUrl=null;
	private String secureBookmarkletUrl=null;
	
	public BookmarkletRedirectFor301Filter(){
		super();
	}
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException{
		// Any failure while reading the configuration is rethrown as a ServletException, so the
		// container does not put the filter into service.
		try{
			VenturaConfigurationProvider vcp=VenturaConfigurationProvider.Factory.getInstance();
			if(vcp.getServiceURL("bookmarklet")!=null){
				bookmarkletUrl=vcp.getServiceURL("bookmarklet").toString();
			}
			if(vcp.getSecureServiceURL("bookmarklet")!=null){
				secureBookmarkletUrl=vcp.getSecureServiceURL("bookmarklet").toString();
			}
		}catch(Exception e){
			throw new ServletException(e);
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy(){

	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request,ServletResponse response,FilterChain chain) throws IOException, ServletException{
		// With no URL configured the filter is a pass-through. Otherwise the chain is never called
		// and the request always ends in a redirect.
		if(bookmarkletUrl==null && secureBookmarkletUrl==null){
			chain.doFilter(request,response);
			return;
		}
		HttpServletRequest	req					= (HttpServletRequest) request;
		HttpServletResponse	res					= (HttpServletResponse) response;
		StringBuffer		url					= new StringBuffer();

		// Secure requests prefer the secure URL and fall back to the plain one; plain requests do
		// the reverse.
		if(req.isSecure()){
			if(secureBookmarkletUrl!=null){
				url.append(secureBookmarkletUrl);
			}else if(bookmarkletUrl!=null){
				url.append(bookmarkletUrl);
			}
		}else{
			if(bookmarkletUrl!=null){
				url.append(bookmarkletUrl);
			}else if(secureBookmarkletUrl!=null){
				url.append(secureBookmarkletUrl);
			}
		}
		// For example, base URL B and query a=1 give B/post?a=1. Without a query string, no ? is
		// added.
		url.append("/post");
		String query=req.getQueryString();
		if(query!=null){url.append("?").append(query);} 
		res.sendRedirect(url.toString());
	}
}
