/*
 * Decides for each request whether Basic Authentication should run. A request that already has a
 * remote user goes straight down the chain. Otherwise an optional custom authenticator may claim
 * the request; it is loaded by reflection in init from a class name in the generic configuration
 * properties. If it does not claim the request, a login happens only when the Authorization header
 * starts with BASIC, in any case, and has more text after it. Claimed and Basic requests go to the
 * service returned by LCBasicAuthServiceFactory, which does the login and the rest of the chain.
 */
package com.ibm.lconn.core.web.auth;

import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.lang.reflect.Method;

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
 * This filter performs Basic Authentication for requests that are not yet authenticated
 * and carry a Basic authorization header, or that a configured custom authenticator
 * wants to handle. All other requests pass through the filter chain unchanged.
 */
public class LCBasicAuthFilter extends AbstractAuthFilter {
    
    
    /**
     * Key in the generic configuration properties whose value is the fully qualified class name of
     * the custom authenticator.
     */
    public static final String SSO_AUTHENTICATOR_CLASS_NAME_PROP_KEY = "ssoAuthenticator.className";

    private static final Log LOG = LogFactory.getLog(LCBasicAuthFilter.class);
    
    /**
     * Static, so every instance of this filter shares whatever the last init call left here; both
     * fields are null when no authenticator is loaded.
     */
    private static Object customAuthenticator = null;
    private static Method isHandledByCustomAuthMethod = null;
    
    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        final boolean debugEnabled = LOG.isDebugEnabled(); 
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        
        boolean handleByCustomAuthenticator = false; 
        
        // A null remote user means the container has not authenticated this request yet.
        String remoteUser = httpRequest.getRemoteUser();
        String authenticateHeader = httpRequest.getHeader(LCBasicAuthService.AUTHORIZATION_HEADER);
        
        if (debugEnabled) { LOG.debug("Running basic auth filter; remote user is: " + remoteUser); }
        
        // custom override
        if (remoteUser == null) {
            // The custom authenticator is asked only about unauthenticated requests; an
            // authenticated one always skips straight to the chain.
            handleByCustomAuthenticator = shouldAuthenticateWithSSO(httpRequest);
        }
        // No handling of HTTP-Basic-Auth in case the request is already authenticated
        // or the authorization header was not found at all or some other header was found
        if (!handleByCustomAuthenticator && 
            (remoteUser != null || authenticateHeader == null ||
             authenticateHeader.length() <= "BASIC".length()  ||
             !authenticateHeader.substring(0,"BASIC".length()).equalsIgnoreCase("BASIC"))
            ) {
                // For example, a header of "Basic abc" (9 characters, with the first 5 matching
                // BASIC in any case) goes to the login branch. "Basic" alone (5 characters, not
                // longer than the prefix) or "Bearer abc" ends here.
                if (debugEnabled) { LOG.debug("Skipping basic auth attempt."); }
                chain.doFilter(httpRequest, httpResponse);
        } else {
            if (debugEnabled) {
                if (handleByCustomAuthenticator) {
                    LOG.debug("Callout wants to handle authentication for non-authenticated user without requesting BA credentials");
                } else {
                    LOG.debug("Attempting basic authentication with BA header info");
                }
            }
            // In this branch the filter does not call the chain itself; the service is handed the
            // chain and continues it.
            LCBasicAuthServiceFactory.INSTANCE.getAuthService().loginAndDoFilter(chain, httpRequest, httpResponse);
        }
    }
    
    /**
     * Returns false when no authenticator is loaded, when it declines, or when the call fails in
     * any way.
     */
    private Boolean shouldAuthenticateWithSSO(HttpServletRequest request) {
        if (customAuthenticator != null) {
            final boolean debugEnabled = LOG.isDebugEnabled();
            try {
                // The request is the only argument. A null or non-Boolean return value fails the
                // cast or the unboxing, and the Throwable handler below turns that into false.
                if ((Boolean) isHandledByCustomAuthMethod.invoke(customAuthenticator, request)) {
                    if (debugEnabled) {
                        LOG.debug("custom authentication wants to handle authenticating request");
                    }
                    return Boolean.TRUE;
                }
                if (debugEnabled) {
                    LOG.debug("custom authentication does not want to handle request");
                }
            }
            catch (Throwable e) {
                // errors of the custom module are treated as "not handled"
                LOG.warn("Custom Authentication module through an error, ignoring.  ", e);
            }
        }
        return Boolean.FALSE;
    }
    
    /**
     * {@inheritDoc}
     */
    public void init(FilterConfig cfg) throws ServletException {
        String customAuthenticatorClassName = null;
        VenturaConfigurationHelper configHelper = VenturaConfigurationHelper.Factory.getInstance();
        java.util.Properties properties = configHelper.getGenericProperties();
        customAuthenticatorClassName = properties.getProperty(SSO_AUTHENTICATOR_CLASS_NAME_PROP_KEY);
        // When the property is missing or empty, nothing is loaded and the static fields keep
        // whatever they already held.
        if (customAuthenticatorClassName != null && customAuthenticatorClassName.length() > 0) {
            try {
                LOG.debug("trying to load Custom Authentication module "  + customAuthenticatorClassName);
                // The class is loaded and initialized with this filter's class loader, and
                // newInstance needs a no-argument constructor.
                Class<?> customAuthenticatorClass = Class.forName(customAuthenticatorClassName,true,this.getClass().getClassLoader());
                customAuthenticator = customAuthenticatorClass.newInstance();
                // getDeclaredMethod finds only a method declared on that class itself, not one it
                // inherits, and it must take exactly one HttpServletRequest.
                isHandledByCustomAuthMethod = customAuthenticatorClass.getDeclaredMethod("isHandledByCustomAuth", HttpServletRequest.class);
            } catch (ClassNotFoundException e) {
                LOG.error("Error loading custom authentication class " + customAuthenticatorClassName);
                LOG.error("Can not locate class " + customAuthenticatorClassName);
            } catch (IllegalAccessException e) {
                LOG.error("Error loading custom authentication class " + customAuthenticatorClassName +": " + e.toString());
            } catch (InstantiationException e) {
                LOG.error("Error loading custom authentication class " + customAuthenticatorClassName +": " + e.toString());
            } catch (SecurityException e) {
                LOG.error("Error loading custom authentication class " + customAuthenticatorClassName +": " + e.toString());
            } catch (NoSuchMethodException e) {
                LOG.error("Error loading custom authentication class " + customAuthenticatorClassName +", isHandledByCustomAuth(HttpServletRequest) method could not be found: " + e.toString());
            }
            // Instantiation can succeed while the method lookup fails; clearing both fields keeps
            // shouldAuthenticateWithSSO, which tests only customAuthenticator, from invoking a
            // null method.
            if (customAuthenticator == null || isHandledByCustomAuthMethod == null) {
                // if the class is not found, intantiated or does not have method
                // just reset
                customAuthenticator = null;
                isHandledByCustomAuthMethod = null;
            } else {
                LOG.info("Successfully loaded custom authentication module '" + customAuthenticatorClassName + "' for use with ATOM API.");
            }
        }
    }    
}
