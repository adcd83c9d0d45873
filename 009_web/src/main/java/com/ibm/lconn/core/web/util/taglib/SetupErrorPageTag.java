/*
 * Prepares the attributes that an error page renders. Every request-scope input goes through
 * castOrReset, which removes any value of the wrong type. When none of the explicit error
 * attributes is set, the error is derived from the servlet container's error attributes. An
 * unauthorized flag instead gives errorType "notReader". A cause that is an
 * IllegalArgumentException becomes status 400, a FileNotFoundException with status 404 is dropped,
 * and the container's error-report wrapper is unwrapped. The chosen throwable is turned into
 * details through ErrorPage.report, and the results are set in page scope.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.auth.LCRestSecurityFilter;
import com.ibm.lconn.core.web.cache.WebCacheUtil;
import com.ibm.lconn.core.web.error.ErrorPage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class SetupErrorPageTag extends SimpleTagSupport
{
	
    /**
     * The standard logger for this class.  
     */      
    private static final Logger log = Logger.getLogger(SetupErrorPageTag.class.getName());
    
    public void doTag() throws JspException, IOException
    {
        HttpServletRequest req = (HttpServletRequest)((PageContext)getJspContext()).getRequest();
        
        HttpServletResponse resp = (HttpServletResponse)((PageContext)getJspContext()).getResponse();
	    // Caching headers can only be changed before the response is committed; afterwards this
	    // step is skipped.
	    if (! resp.isCommitted()) {
	        WebCacheUtil.disableCaching(resp);
	    }
        
        String errorType = (String)castOrReset("errorType", String.class);
        String errorTitle = (String)castOrReset("errorTitle", String.class);
        String errorMessage = (String)castOrReset("errorMessage", String.class);
        String errorUserAction = (String)castOrReset("errorUserAction", String.class);
        String errorDetails = (String)castOrReset("errorDetails", String.class);
        @SuppressWarnings("unchecked")
        List errorActions = (List)castOrReset("errorActions", List.class);
        Throwable errorThrowable = (Throwable)castOrReset("errorThrowable", Throwable.class);
        Boolean errorSevere = (Boolean)castOrReset("errorSevere", Boolean.class);
        Boolean unauthorized = (Boolean)castOrReset(LCRestSecurityFilter.ATTR_UNAUTHORIZED, Boolean.class);
        
        Throwable throwable = null;
        
        // errorSevere and the unauthorized flag are not part of this test, so only the seven
        // listed attributes decide between the explicit and derived paths.
        if (errorType == null && errorTitle == null && errorMessage == null && errorUserAction == null &&
                errorActions == null && errorDetails == null && errorThrowable == null) {
            if (unauthorized != null && unauthorized.booleanValue()) {
                // Set in page scope. In this case no servlet exception is read, so throwable stays
                // null and no details are reported.
                getJspContext().setAttribute("errorType", "notReader");
            } else {
                throwable = (Throwable)castOrReset("javax.servlet.error.exception", Throwable.class);
                Integer status = (Integer)castOrReset("javax.servlet.error.status_code", Integer.class);
                
                int statusCode = 0;
                
                // Only the direct cause and its own cause are checked, never the top-level
                // throwable. For example, with ServletException → RuntimeException →
                // IllegalArgumentException, the status becomes 400 and the RuntimeException is the
                // one reported.
                if (throwable != null && throwable.getCause() != null) {
                
                    // Determine if this is actually a bad request exception.
                    
                    Throwable cause = throwable.getCause();
                    Throwable nested = cause.getCause();
                    
                    boolean isBadReq = false;
                    
                    if (cause instanceof IllegalArgumentException) {
                        isBadReq = true;
                    } 
                    
                    if (nested != null && nested instanceof IllegalArgumentException) {
                        isBadReq = true;
                    } 
                    
                    if (isBadReq) {
                        statusCode = HttpServletResponse.SC_BAD_REQUEST;
                        status = new Integer(statusCode);
                        
                        // use the root exception as the one to report to the end user
                        throwable = cause;
                    
                    }
                }
                
                // statusCode stays 0 when no status is known, so the 404 test below then fails.
                if (status != null) {
                    getJspContext().setAttribute("errorStatusCode", status);
                    statusCode = status;
                }
                
                // A missing file with status 404 is treated as a plain not-found, with no
                // exception details.
                if (throwable instanceof FileNotFoundException){
                    if (statusCode == 404){
                        throwable = null;
                    }
                }

                // The class is matched by name, so this code does not reference the container
                // class directly. When the wrapper has no cause, no throwable is reported.
                if ( (throwable != null) && ("com.ibm.ws.webcontainer.webapp.WebAppErrorReport".equals(throwable.getClass().getName()))) {
                    if (throwable.getCause() != null) {
                        throwable = throwable.getCause();
                    } else {
                        throwable = null;
                    }
                }
            }
        } else {
            // In the explicit path, the servlet error attributes are ignored and only
            // errorThrowable is reported.
            throwable = errorThrowable;
        }
        
        // Details supplied in errorDetails take precedence over a generated report.
        if ((throwable != null) && (errorDetails == null)) {
            errorDetails = ErrorPage.report(throwable, req);
        }
        
        // Set in page scope. errorType is not written here; the request-scope value is left as
        // read.
        getJspContext().setAttribute("errorTitle", errorTitle);
        getJspContext().setAttribute("errorMessage", errorMessage);
        getJspContext().setAttribute("errorDetails", errorDetails);
        getJspContext().setAttribute("exception", throwable);
        // A null value removes any page-scope errorThrowable; the throwable is exposed under
        // "exception" instead.
        getJspContext().setAttribute("errorThrowable", null);
    }
    
    /**
     * Defaults to request scope, where the error attributes are read from.
     */
    protected Object castOrReset(String name, Class expected) {
        return castOrReset(name, expected, PageContext.REQUEST_SCOPE);
    }
    
    protected Object castOrReset(String name, Class expected, int scope) {
        Object value = getJspContext().getAttribute(name, scope);
        
        if (log.isLoggable(Level.FINER)) {
            log.logp(Level.FINER, SetupErrorPageTag.class.getName(), "castOrReset", "Key '" + name + "' = " + value);
        }
        
        // isInstance is false for null, so absent attributes also reach the removal below, which
        // has no effect for them.
        if (expected.isInstance(value)) {
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, SetupErrorPageTag.class.getName(), "castOrReset", "  instanceof " + expected.getName());
            }
            
            return value;
        }
        
        // a null value removes the attribute of this name from the scope it was read from
        getJspContext().setAttribute(name, null, scope);
        return null;
    }
}
