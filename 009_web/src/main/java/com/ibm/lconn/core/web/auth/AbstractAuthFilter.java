package com.ibm.lconn.core.web.auth;

import com.ibm.lconn.core.web.resources.Messages;

import javax.servlet.Filter;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for authentication related filters
 * Provides various utilities
 */
abstract class AbstractAuthFilter implements Filter {
    private static final Log LOG = LogFactory.getLog(AbstractAuthFilter.class);

    /** {@inheritDoc} */
    @Override
    public void destroy() {}
    
    /**
     * Checks and reports on initialization parameters for AuthFilters
     * @param paramName
     * @param paramValue
     * @throws ServletException with appropriate message in case parameter is not defined
     */
    protected final void assertInitParam(String paramName, String paramValue) throws ServletException {
        // A missing parameter aborts initialization. An empty string is not null, so it passes.
        if (paramValue==null) throw initError("error.filter.param.undefined", paramName);
    }

    protected final ServletException initError(String key, String... params) throws ServletException {
        return initError(key, null, params);
    }
    
    /**
     * Always throws and never returns. The return type only lets callers write "throw
     * initError(...)". The message is logged at error level before it is thrown.
     */
    protected final ServletException initError(String key, Exception cause, String... params) throws ServletException {
        String msg = Messages.getBundle().getString(key, params);
        if (LOG.isErrorEnabled()) {
            LOG.error(msg);
        }
        throw new ServletException(msg, cause);
    }
    
}
