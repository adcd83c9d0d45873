/*
 * Base servlet with init-time checks that fail with a localized ServletException. assertInitParam
 * fails only on a null value. initError looks up the message key with its arguments in the
 * Messages bundle. It logs the message at error level and throws the exception itself.
 */
package com.ibm.lconn.core.web.login;

import com.ibm.lconn.core.web.resources.Messages;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractAuthServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    static final Log LOG = LogFactory.getLog(AbstractAuthServlet.class);

    
    protected final void assertInitParam(String key, String value) throws ServletException {
        if (value == null) {
            // An empty string passes; only null is rejected.
            throw initError("error.filter.param.undefined", key);
        }
    }
    

    
    protected final ServletException initError(String key, String... args) throws ServletException {
        // Delegates with a null cause.
        return initError(key, null, args);
    }

    
    
    protected final ServletException initError(String key, Exception cause, String... args) throws ServletException {
        String message = Messages.getBundle().getString(key, args);
        if (LOG.isErrorEnabled()) {
            LOG.error(message);
        }
        throw new ServletException(message, cause);
    }
}
