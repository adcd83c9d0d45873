package com.ibm.lconn.core.web.auth.wasimpl;

import com.ibm.lconn.core.web.auth.LCBasicAuthService;
import com.ibm.lconn.core.web.auth.LCLoginService;
import com.ibm.lconn.core.web.auth.LCLoginServiceFactory;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic authentication service that logs in the user from the Authorization header
 * and runs the rest of the filter chain as the authenticated subject.
 */

public class WasLCBasicAuthServiceImpl implements LCBasicAuthService
{
	private static final Log LOG = LogFactory.getLog(WasLCBasicAuthServiceImpl.class);

	private static final String REQ_ATTR_BASIC_AUTH_SUCCESS = "com.ibm.lconn.core.web.auth.wasimpl.REQ_ATTR_BASIC_AUTH_SUCCESS";
	private static final String BASIC_AUTH_CHARSET_KEY_PROPERTY_NAME = "com.ibm.websphere.security.BasicAuthEncoding";
	
	private static Properties LS_PROPS = null;

	static {	
		LS_PROPS = new Properties ();
		
	    LS_PROPS.setProperty("login.create.cookie.disabled",String.valueOf(Boolean.TRUE));
	    LS_PROPS.setProperty("login.basic.byte.charset", System.getProperty(BASIC_AUTH_CHARSET_KEY_PROPERTY_NAME, 
	             "ISO-8859-1")); 		
	}

	@Override
    public void loginAndDoFilter(final FilterChain chain, final HttpServletRequest request, final HttpServletResponse response) 
	throws ServletException, IOException {
	    String basicAuth = request.getHeader("Authorization");
	    // Set the request attribute to false, this will be set to true IFF chain.doFilter() is reached after a successful login.
	    if (!response.isCommitted()) {
	    	request.setAttribute(REQ_ATTR_BASIC_AUTH_SUCCESS, false);
	    }
	    
	    final LCLoginService ls = LCLoginServiceFactory.getInstance().createLoginService(LS_PROPS);	    
	    final String basicAuthCharset = ls.getLoginServiceProperties().getProperty("login.basic.byte.charset", "ISO-8859-1");
	    String user = null;
	    String pass = null;
	    try {
	        if (basicAuth != null && basicAuth.length() > "BASIC".length()) {
			    String pair = basicAuth.substring("BASIC".length() + 1);
			    byte[] bytes = Base64.decodeBase64(pair.getBytes());
			    pair = new String(bytes, basicAuthCharset); 
		        String[] parts = getUserPass(pair);
		        user = parts[0];
		        pass = parts[1];
	            if (pass == null || pass.length() == 0) { // If the password is null or empty, throw LoginException and bypass authentication
	            	LOG.debug("detected empty password, bypassing authentication and failing");
	                throw new LoginException("empty password");
	            }
	      }
	
	        // Request attributes are only touched while the response is not committed.
	        if (!response.isCommitted()) {
	        	// let the LCLoginService know that it can skip the user/pass reencoding, since the decoding took place in this method.
	        	request.setAttribute(WasLCLoginServiceImpl.REQ_ATTR_SKIP_USER_PASS_REENCODE, Boolean.TRUE);    		
	        }
	        
	        Subject subject = (Subject) ls.login(request, response, user, pass);
	        ContextManagerFactory.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction < Object >() {
	        	    @Override
	        	    // This method will run continuation of the servlet chain, all inside the context of this runAsSpecified method.
	        	    public Object run() throws Exception {
	        	        if (!response.isCommitted()) {
		        	         // Set the request attribute to true to indicate that the basic auth was successful
		        	         // This attribute should only be set if the response is NOT already committed.
	        	             request.setAttribute(REQ_ATTR_BASIC_AUTH_SUCCESS, true); 	        	    	        	    	
	        	        }
	                    chain.doFilter(request, response);
	                    return null;
	                }
	         });
	         if (LOG.isDebugEnabled()) {
	                 LOG.debug("ctxMgr.runAsSpecified(subject, action)");
	         }
		} catch(NullPointerException npe) {
	          if (LOG.isErrorEnabled())
	                 LOG.error(npe.toString());
	          throw new ServletException("Null Pointer Exception - empty credentials");
	    } catch (LoginException ex) {
	        if (LOG.isDebugEnabled())
	            LOG.debug("Basic auth failed for user: " + user);
	
	        chain.doFilter(request, response);
	    } catch (GeneralSecurityException ge) {
	        if (LOG.isErrorEnabled())
	            LOG.error(ge.getMessage(), ge);
	        throw new ServletException(ge);
	    } catch (PrivilegedActionException pae) {
	        Exception cause = pae.getException();
	        // IOExceptions are re-thrown directly, anything else is wrapped in a ServletException.
	        if (cause instanceof IOException) {
	            throw (IOException) cause;
	        }
	        throw new ServletException(cause);
	    }
	}
	
	
	
	/**
	 * Gets the request basic authentication status (from a previous call to
	 * loginAndDoFilter).
	 * 
	 * @param request
	 *            the request (must not be null)
	 * @return the basic authentication status, never null
	 */
	@Override
	public LCBasicAuthService.BasicAuthStatus getAuthStatus(final HttpServletRequest request) {
	    Boolean success = (Boolean) request.getAttribute(REQ_ATTR_BASIC_AUTH_SUCCESS);
	    
	    // If there was a basic auth request for which no filter chain was
	    // called, then the success attribute won't be set, indicating a no-op.
	    if (success==null) {
	    	return LCBasicAuthService.BasicAuthStatus.NO_OP;
	    }
	    return success ? LCBasicAuthService.BasicAuthStatus.SUCCESS
	            : LCBasicAuthService.BasicAuthStatus.FAILURE;
	}
	
	// Helper method to get the user and pass from the token
	private static String[] getUserPass(String userInfo) {
	    int indx = userInfo.indexOf(':');
	    if (indx >= 0) {
	        String user = userInfo.substring(0, indx);
	        String pass = userInfo.substring(indx + 1);
	        return new String[] { user, pass };
	    }
	    return null;
	}		

}
