package com.ibm.lconn.core.web.auth;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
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
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Sets up the redirect of a form login request. The filter chain runs with its redirects trapped;
 * afterwards an authenticated user is redirected to a safe target within the service, while an
 * unauthenticated user is redirected back to the login page with an error flag.
 */
public class FormAuthorizationSetup implements Filter {

    private static final Logger log = Logger.getLogger(FormAuthorizationSetup.class.getName());

    private FilterConfig filterConfig;
    private String serviceName;
    /**
     * {@inheritDoc}
     */
    public void init(FilterConfig cfg) throws ServletException {
        this.filterConfig = cfg;

        // The filter's own service.name wins over the context parameter. Both may be absent,
        // leaving serviceName null.
        this.serviceName = cfg.getInitParameter("service.name");
        if (this.serviceName == null) {
            this.serviceName = cfg.getServletContext().getInitParameter("service.name");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void destroy() {}

    /**
     * \brief Returns filterConfig
     */
    protected FilterConfig getFilterConfig() {
        return filterConfig;
    }

    /**
     * \brief validates the redirect URI and returns a safe redirect URI
     */
    private URI getSafeRedirect(URI baseUri, String redirect) {
        URI result = null;

        if (redirect != null) {
            try {
                URI test = new URI(redirect);

                // To ensure that our redirect is not off-domain only copy the redirect path info to
                // the baseUri
                
                if (baseUri.getRawPath() != null && test.getRawPath() != null && 
                    test.getRawPath().startsWith(baseUri.getRawPath())) {
                    // Scheme and authority always come from the base. The redirect contributes
                    // only its path, query and fragment.
                    result = LCUrlUtil.createRawUri(baseUri.getScheme(), 
                                                           baseUri.getRawAuthority(),
                                                           test.getRawPath(),
                                                           test.getRawQuery(),
                                                           test.getRawFragment());
                }
                else
                {
                    result = null;
                }
            }
            catch (URISyntaxException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (log.isLoggable(Level.FINER)) {
             log.entering(FormAuthorizationSetup.class.getName(), "doFilter", new Object[] {request, response, chain});
        }

        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        // credentials passed in on the request are read as UTF-8
        httpRequest.setCharacterEncoding("UTF-8");
        
        // Must follow setCharacterEncoding, because once parameters have been read the encoding no
        // longer applies.
        String redirect = httpRequest.getParameter("redirect");
        String secure = httpRequest.getParameter("secure");
        boolean isSecure;
        // Only the exact lowercase "true" means secure. Any other present value means not secure.
        // When the parameter is absent, the scheme of the request decides.
        if (Boolean.TRUE.toString().equals(secure)) {
            isSecure = true;
        } else if (secure != null) {
            isSecure = false;
        } else {
            isSecure = httpRequest.isSecure();
        }
        
        // The wrapper swallows sendRedirect, so the chain cannot send its own redirect to the
        // client.
        HttpServletResponseRedirectTrapper wrappedResponse = new HttpServletResponseRedirectTrapper(httpResponse);
        
        // Run the login chain with its redirect trapped, so the redirect can be decided here.
        chain.doFilter(httpRequest, wrappedResponse);
        
        // The last location the chain tried to redirect to, or null if it never did.
        String trappedRedirect = wrappedResponse.getRedirectURL();
        if (log.isLoggable(Level.FINER)) {
            log.log(Level.FINER, "response trapped redirect:" + trappedRedirect + " isOriginallySecure:" + isSecure);
        }
        
        try {
            VenturaConfigurationProvider provider = VenturaConfigurationProvider.Factory.getInstance();

            // toURI can throw URISyntaxException, which is handled below by redirecting to the
            // context path.
            URI secureServiceURI = provider.getSecureServiceURL(serviceName).toURI();
            URI serviceURI = provider.getServiceURL(serviceName).toURI();
            
            // A principal present after the chain ran means the login succeeded.
            if (httpRequest.getUserPrincipal() != null) {
                // we're a happy authenticated user: redirect
                URI target = isSecure ? secureServiceURI : serviceURI;

                if (log.isLoggable(Level.FINER)) {
                     log.log(Level.FINER, "logged in, redirecting");
                }
                
                // Order of preference: the request's redirect parameter, then the trapped
                // redirect, then the service root.
                URI safeURI = getSafeRedirect(target, redirect);
                if (safeURI == null) {
                    // no (safe) initial redirect: might be trapped!
                    safeURI = getSafeRedirect(target, trappedRedirect);
                }
                if (safeURI == null) {
                    // fallback default
                    safeURI = target;
                }
                String uri = safeURI.toASCIIString();

                if (log.isLoggable(Level.FINER)) {
                     log.log(Level.FINER, "redirect from request " + uri);
                }
                httpResponse.sendRedirect(uri);
            } else {
                // not authenticated: redirect to the login page of the service with an error flag
                URI target = httpRequest.isSecure() ? secureServiceURI : serviceURI;
                
                Map<String,String> parameters = new HashMap<String, String>();
                parameters.put("error", Boolean.TRUE.toString());
                parameters.put("secure", Boolean.toString(isSecure));
                parameters.put("redirect", redirect);
                String uri;
                try {
                    // The login page path is the context path plus the filter's "login" init
                    // parameter.
                    uri = LCUrlUtil.createRawUri(target.getScheme(),
                                                        target.getRawAuthority(),
                                                        httpRequest.getContextPath() + getFilterConfig().getInitParameter("login"),
                                                        parameters,
                                                        null).toASCIIString();
                } catch (RuntimeException e) {
                    // some of the redirection parameters may contain weird data
                	// or null value
                	log.log(Level.FINER, "unable to build URI from redirect", e);
                    // The fallback uses the resolved secure flag, while the target above follows
                    // the actual request scheme.
                    uri = isSecure ? secureServiceURI.toString() : serviceURI.toString();
                }

                if (log.isLoggable(Level.FINER)) {
                     log.log(Level.FINER, "redirect to login page with error " + uri);
                }
                httpResponse.sendRedirect(uri);
            }
        }
        catch (VenturaConfigException e) {
        	log.log(Level.FINER, "unable to build URI from redirect", e);
            // Configuration and URI errors both end in a redirect to the context path, so the
            // client always gets a redirect.
            httpResponse.sendRedirect(httpRequest.getContextPath());
        } catch (URISyntaxException e) {
            // some of the redirection parameters may contain weird data
        	log.log(Level.FINER, "unable to build URI from redirect", e);
            httpResponse.sendRedirect(httpRequest.getContextPath());
        }

        if (log.isLoggable(Level.FINER)) {
             log.exiting(FormAuthorizationSetup.class.getName(), "doFilter");
        }
    }
    
    //---------------- private/protected classes -------------------

    /**
     * Response trapper to intercept redirects invoked inside a Servlet and make them available
     * to the outside caller (this filter), rather than returning them to the client.
     */
    static class HttpServletResponseRedirectTrapper extends HttpServletResponseWrapper {

        /**
         * Null until the chain calls sendRedirect. A later call overwrites an earlier one.
         */
        private String redirectURL;
        
        /**
         * @param response
         */
        public HttpServletResponseRedirectTrapper(HttpServletResponse response) {
            super(response);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void sendRedirect(String location) {
            // Not passed on to the wrapped response, so nothing is sent to the client here and the
            // last location wins.
            this.redirectURL = location;
        }

        /**
         * Returns the redirect URL captured from this wrapper, or <code>null</code> if none.
         * @return
         */
        public String getRedirectURL() {
            return this.redirectURL;
        }
    }
}
