package com.ibm.lconn.core.web.error;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service Available filter ensures the service is available before invoking the next filter in the chain
 * 
 * Extending classes must implement methods as follows. How those methods are implemented will determine how the filter works.
 * <ul>
 * <li>{@link #isAvailable(ServletRequest)} - The method called to determine whether available or not</li>
 * <li>{@link #getMessage(ServletRequest)} - The message to generate when it is not available</li>
 * </ul>
 */
public abstract class ServiceAvailableFilter implements Filter {
    private static final String CLASS_NAME = ServiceAvailableFilter.class.getName();
    private static final Logger log = Logger.getLogger(CLASS_NAME);
    
    /**
     * Only logs; subclasses still call it first so entry and exit are traced.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "init(FilterConfig filterConfig)", filterConfig);
        }     

        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "init(FilterConfig filterConfig)", filterConfig);
        }     
    }

    @Override
    public void destroy() {
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "destroy()");
        }     
        // Do nothing currently
        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "destroy()");
        }            
    }

    /**
     * Method to determine if Service is available or not
     * @param request Servlet request to be used in determining if Service is available or not
     * @return return <code>true</code> if the Service is available, <code>false</code> otherwise
     */
    protected abstract boolean isAvailable(ServletRequest request);

    /**
     * Method to present a message when the Service is unavailable
     * @param request Servlet request to be used in getting a Message if the Service is unavailable
     * @return return a message string to display when the Service is unavailable
     */
    protected abstract String getMessage(ServletRequest request);

    /**
     * Implementation of {@link Filter#doFilter(ServletRequest, ServletResponse, FilterChain)}.
     * 
     * Will only complete the processing on the filter if the return of {@link #isAvailable(ServletRequest)} is <code>true</code>.
     * When <code>false</code> will display the unavailable error page and log the message returned by {@link #getMessage(ServletRequest)}
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "doFilter(ServletRequest request, ServletResponse response, FilterChain chain)", new Object[]{request, response, chain});
        }
        // Checked on every request, so an implementation may decide per request.
        if (!isAvailable(request)) {
            // Generate error response
            try {
                // Casts assume an HTTP request; a non-HTTP one fails here and is caught below,
                // logged and rethrown as a ServletException.
                ErrorPage.unavailable((HttpServletRequest) request, (HttpServletResponse) response);
                if (log.isLoggable(Level.SEVERE)) {
                    // The subclass message goes only to the log; the user sees the generic
                    // unavailable page.
                    log.log(Level.SEVERE, getMessage(request));
                }
            } catch (Throwable t) {
                if (log.isLoggable(Level.SEVERE)) {
                    log.log(Level.SEVERE, "Service is unavailable", t);
                }
                throw new ServletException("Service is unavailable", t);
            }
        } else {
            // Only an available service passes the request on down the chain.
            chain.doFilter(request, response);
        }
        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "doFilter(ServletRequest request, ServletResponse response, FilterChain chain)");
        }
    }

}
