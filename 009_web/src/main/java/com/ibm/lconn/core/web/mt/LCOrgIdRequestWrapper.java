/*
 * Wraps a servlet request so that the context path, request URI and request URL it reports include
 * an organization ID. Each of the three overrides passes the original request's value and the
 * stored org ID through MTUrlHelper.getOrgURI. Every other request method falls through to
 * HttpServletRequestWrapper, which forwards to the wrapped request. The org ID and original
 * request are fixed at construction.
 */
package com.ibm.lconn.core.web.mt;

import com.ibm.lconn.core.url.MTUrlHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A wrapper for the request object
 */
public class LCOrgIdRequestWrapper extends HttpServletRequestWrapper
		implements HttpServletRequest {
    private static final String CLASS = LCOrgIdRequestWrapper.class.getName();
    private static final Logger log = Logger.getLogger(CLASS);

    /**
     * Reads through this field reach the original request's values, not the overrides below.
     */
    private HttpServletRequest request = null;
    private String orgId = null;

    public LCOrgIdRequestWrapper( HttpServletRequest originalRequest, String orgId ) {
        super( originalRequest );
        this.request = originalRequest;
        this.orgId = orgId;
        return;
    }
    
    public String getContextPath() {
    	final boolean isLoggable = log.isLoggable(Level.FINE);

    	if ( isLoggable ) {
	    	//trace
	        log.logp( Level.FINE, CLASS, "getContextPath"
	        		, "LOOrgIdRequestWrapper: calling the overwritten method: getContextpath(), request method = " + request.getMethod() );
    	}
		
    	// The context path from the wrapped request is turned into the org-specific URI.
    	final String contextPath = MTUrlHelper.getOrgURI( orgId, request.getContextPath() );
    	
    	if ( isLoggable )
    		log.exiting(CLASS, "getContextPath"
    				, "LCOrgIdRequestWrapper: getContextPath(), returning: " + contextPath);
		
		return contextPath;
	}

	public String getRequestURI() {
        final boolean isLoggable = log.isLoggable( Level.FINE );

        if( isLoggable )
            log.entering(CLASS, "getRequestURI");
		
		final String requestURI = MTUrlHelper.getOrgURI( orgId, request.getRequestURI() );

        if( isLoggable )
            log.exiting(CLASS, "getRequestURI", "returning: " + requestURI);
		
		return requestURI;
    }

	/**
	 * Builds the URL from its parts rather than from the wrapped request's URL, so the
	 * org-specific context path can be placed inside it.
	 */
	public StringBuffer getRequestURL() {
        final boolean isLoggable = log.isLoggable( Level.FINE );
        StringBuilder retval = new StringBuilder();

   		final String scheme = request.getScheme();
   		final String serverName = request.getServerName();
   		final int serverPort = request.getServerPort();
   		final String contextPath = request.getContextPath();
   		final String servletPath = request.getServletPath();
   		final String pathInfo = request.getPathInfo();
   		
   		if ( isLoggable )
          	log.logp( Level.FINE, CLASS, "getRequestURL"
        		, "LOOrgIdRequestWrapper: scheme = " + scheme + ", serverName = " + serverName
        		+ ", serverPort = " + serverPort + ", contextPath = " + contextPath
        		+ ", servletPath = " + servletPath + ", pathInfo = " + pathInfo );
        
        // According to javadoc, url contains protocol, server name, port number and server path, but not query string.
        retval.append(scheme).append("://").append(serverName);
        
        // append port if not default: 'http:80', 'https:443'
        if ( (scheme.equals("http") && serverPort != 80) || (scheme.equals("https") && serverPort != 443) ) {
        	retval.append(":").append(serverPort);
        }
        
        // The raw context path goes through getOrgURI once, the same way getContextPath builds its
        // result.
        retval.append( MTUrlHelper.getOrgURI( orgId, contextPath ) );
        
        // servletPath and pathInfo can be null, so they are appended only when present. This keeps
        // the text "null" out of the URL.
        if (servletPath != null)
        	retval.append(servletPath);
        
        if (pathInfo != null)
        	retval.append(pathInfo);
        
       	if ( isLoggable )
         	log.logp( Level.FINE, CLASS, "getRequestURL"
        		, "LOOrgIdRequestWrapper: retval = " + retval );

        // The servlet API returns a StringBuffer, so the builder's text is copied into one.
        return new StringBuffer( retval.toString() );
	}
}
