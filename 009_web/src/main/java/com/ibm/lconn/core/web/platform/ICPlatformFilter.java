package com.ibm.lconn.core.web.platform;

import com.ibm.connections.spi.service.Service;
import com.ibm.connections.spi.service.ServiceNotAvailableException;
import com.ibm.lconn.core.platform.ICPlatform;
import com.ibm.lconn.core.platform.ICUserContext;
import com.ibm.lconn.core.util.PatternResolver;
import com.ibm.lconn.core.web.mt.LCOrgIdRequestWrapper;
import com.ibm.lconn.core.web.util.CookieHelper;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;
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
 * The Platform Filter
 * 
 * In a multi-tenant environment, creates the user context
 * and sets it to be used for the duration of the request.
 * 
 * In a single-tenant environment, this filter creates a normal user context.
 * 
 */
public class ICPlatformFilter implements Filter {
    private static String CLASS_NAME = ICPlatformFilter.class.getName();    
    private static Logger logger = Logger.getLogger(CLASS_NAME);
    
    public static final String ORGANIZATION_ID_PARAMETER = "organizationId";
    public static final String PREVENT_ORG_REDIRECT_HEADER = "preventOrgRedirect";
    private static final String REDIRECT_JSP = "/nav/mt/redirect.jsp";
    /**
     * A user in any one of these roles is treated as privileged, both for choosing another
     * organization and for skipping the org redirect.
     */
    public static final Collection<String> PRIVILEGED_ROLES = Arrays.asList("admin", "search-admin", "dsx-admin");
    /**
     * When this cookie is present, the authenticated remote user is ignored, so the context is
     * created without a user principal.
     */
    public static final String LL_S2S_TOKEN_COOKIE = "LLConnS2SToken";
    
    // Fields for request redirects in a Multi-URL environment
    boolean redirectSupported = false;
    /**
     * Taken from the "application" init parameter; it is the key for both the service lookup and
     * the URL pattern lookup.
     */
    String componentName = null;
    /**
     * Filled lazily on first lookup; it stays null while the service or its URL is unavailable, so
     * the lookup is retried on later requests.
     */
    String applicationBaseUri = null;

    /**
     * Represents URL details of a request
     */
    private static class SegmentDetails {
        /**
         * Null when no URL pattern exists for the component, or when the URL carries no segment.
         */
        public String segment = null;
        public String appPath = null;
        public String basePath = null;
        public SegmentDetails(String segment, String appPath, String basePath) {
            this.segment = segment;
            this.appPath = appPath;
            this.basePath = basePath;
        }
    }
    
    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
        final boolean loggable = logger.isLoggable(Level.FINE);
        if(loggable) {
            logger.entering(CLASS_NAME, "doFilter");
        }
        
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        
        ICPlatform platform = ICPlatform.getInstance();
        if (!platform.isMultitenant()) {
            if(loggable)
                logger.log(Level.FINE, "This deployment is not in multi-tenant mode");
            
            doFilterSingleTenant(httpRequest, httpResponse, chain);
        }
        else {
            // Log if the platform filter is re-entered with a context already created
            if (platform.hasUserContextBeenCreated()) {
                // A re-entered filter is only logged, and only at FINE; the request is still
                // processed and a new context is created.
                if (loggable)
                    ICPlatform.logFailureWithStack("Recursive call to Platform filter");
            }
            doFilterMultitenant(httpRequest, httpResponse, chain);
        }

        if(loggable) {
            logger.exiting(CLASS_NAME, "doFilter");
        }     
    }
    
    
    private void doFilterSingleTenant(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain)
		throws IOException, ServletException {
	    final boolean loggable = logger.isLoggable(Level.FINE);
	    if(loggable) {
		    logger.entering(CLASS_NAME, "doFilterSingleTenant");
	    }
		
		// Get the user and execute the filter in the user context
		String remoteUser = getValidRemoteUser(request);
		// Single-tenant contexts carry no organization and no URL segment, only the user.
		ICUserContext userContext = ICPlatform.getInstance().createContextForUserPrincipal(null, null, remoteUser);
		
		executeFilterInContext(userContext, request, response, chain);
	
		if(loggable) {
	        logger.exiting(CLASS_NAME, "doFilterSingleTenant");
	    } 	
	}
    
    
    private void doFilterMultitenant(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain)
    	throws IOException, ServletException {
        final boolean loggable = logger.isLoggable(Level.FINE);
        
        if(loggable) {
            logger.entering(CLASS_NAME, "doFilterMultitenant");
            logger.log(Level.FINE, "Request URL : " + request.getRequestURL().toString());
        }
		
		// Get the requested organizationId, if present
        String orgId = getExplicitlyRequestedOrgId(request);
        // Get the user
        String remoteUser = getValidRemoteUser(request);

		final ICPlatform platform = ICPlatform.getInstance();
		
		// If we are running in a Visitor Model, pass the requested orgId down with the wrapped request
        HttpServletRequest newRequest = request;
		// The wrapper carries the requested orgId downstream, even when it is null.
		if (platform.isVisitorModel())
		    newRequest = new LCOrgIdRequestWrapper(request, orgId);
		
        if (platform.isMultiURL()) {
            // The segment is read from the wrapped request, so both branches see the same request
            // object.
            SegmentDetails segmentDetails = getRequestedURLSegment(newRequest);
            final ICUserContext userContext = platform.createContextForUserPrincipal(orgId, segmentDetails.segment, remoteUser);
            // The redirect decision uses the orgId the created context resolved, not the requested
            // one, so a user's own organization can trigger a redirect.
            if (shouldRedirect(userContext.getOrgId(), segmentDetails.segment, newRequest))
                doRedirect(segmentDetails, newRequest, response);
            else
                executeFilterInContext(userContext, newRequest, response, chain);
        }
        else{
            final ICUserContext userContext = platform.createContextForUserPrincipal(orgId, null, remoteUser);
            executeFilterInContext(userContext, newRequest, response, chain);
        }
        
        if(loggable) {
            logger.exiting(CLASS_NAME, "doFilterMultitenant");
        }
    }


    // Execute the rest of the filter with the user context set
	private void executeFilterInContext(final ICUserContext userContext, final HttpServletRequest httpRequest, final HttpServletResponse httpResponse, final FilterChain chain)
		throws IOException, ServletException {
        try {
            // Any exception from the chain or from setting up the context is rethrown here, other
            // checked ones in a ServletException. The container then sees the request fail.
            ICPlatform.getInstance().call(userContext, new Callable<Object>() {
              @Override
              public Object call() throws Exception {
                  chain.doFilter(httpRequest, httpResponse);
                  return null;
              }
            });
        } 
        catch (IOException e) {
            throw e;
        }
        catch (ServletException e) {
            throw e;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ServletException(e);
        }
	}


	/**
     * Determine if the request should be redirected to a URL with an org specific url segment
     * @param orgId The organizationId for the request
     * @param segment The orgSegment for the orgId (if implemented)
     * @param request The HTTP request
     * @return true if a request should be redirected or false otherwise
     */
    private boolean shouldRedirect(String orgId, String segment, HttpServletRequest request) {
        // Server currently doesn't support redirects 
        if (!redirectSupported)
            return false;

        // If a segment is defined we certainly don't need to redirect
        if (segment != null)
            return false;

        // If we don't have an organizationId, we won't have have a url segment
        if (orgId == null)
            return false;

        // Privileged users are not redirected
        if(isPrivilegedRole(request))
            return false;

        // If it has the preventOrgRedirect header, don't redirect it
        String preventDirectHeader = request.getHeader(PREVENT_ORG_REDIRECT_HEADER);
        // Only the value "true", in any letter case, suppresses the redirect.
        if (preventDirectHeader != null && Boolean.parseBoolean(preventDirectHeader))
            return false;

        // All other requests should be redirected
        return true;
    }

    /**
     * Get the valid remote user (S2S does not have a valid remote user).
     * 
     */
	private String getValidRemoteUser(HttpServletRequest request) {
		// This method logs at FINER, unlike doFilter, which uses FINE.
		final boolean loggable = logger.isLoggable(Level.FINER);
		if(loggable) {
		    logger.entering(CLASS_NAME, "getValidRemoteUser");
		}
		
		// Do not use remote user for S2S tokens
		String userUuid = request.getRemoteUser();
		// The user is cleared only when a remote user and the S2S cookie are both present.
		if(userUuid != null && CookieHelper.getCookieValue(request, LL_S2S_TOKEN_COOKIE) != null) {
		    if(loggable) {
		        logger.log(Level.FINER, "Remote user is S2S");
		    }
			userUuid = null;
		}
		
		if(loggable) {
		    logger.exiting(CLASS_NAME, "getValidRemoteUser", userUuid);
		}
		
		return userUuid;
	}

    /**
     * Get the explicity requested orgId, if it was passed into the request (via a parameter or header)
     * If the request is not in a Visitor model, only privileged users can make this requested
     * 
     * @param request The servlet request
     * @return The explicitly requested orgId (may be null)
     * @throws ServletException 
     */
    private String getExplicitlyRequestedOrgId(HttpServletRequest request) throws ServletException {
        final boolean loggable = logger.isLoggable(Level.FINER);
        if(loggable) {
            logger.entering(CLASS_NAME, "getRequestedOrgId");
        }

        String orgId = null;
        // The header is named "orgId", while the parameter is ORGANIZATION_ID_PARAMETER. The
        // visitor model reads only the header and privileged users only the parameter.
        String orgIdHeader = request.getHeader("orgId");
        String orgIdParameter = request.getParameter(ORGANIZATION_ID_PARAMETER);                

        // We have an explicitly defined orgId header or parameter
        if (orgIdHeader != null || orgIdParameter != null) {
            final ICPlatform platform = ICPlatform.getInstance();
            
            if (platform.isVisitorModel()) {
                // In a Visitor Model, we just use what was passed in
                orgId = (orgIdHeader != null) ? orgIdHeader : null;
            }
            // This check runs after the visitor check and overrides it. For a privileged caller
            // the result is the parameter, or null when only the header was sent. Callers that are
            // neither visitors nor privileged always get null.
            if (isPrivilegedRole(request)) {
                // A privileged user may request another orgId
                orgId = (orgIdParameter != null) ? orgIdParameter : null;
            }
        }
        
        if(loggable) {
            logger.log(Level.FINER, "orgIdHeader : " + orgIdHeader);
            logger.log(Level.FINER, "orgIdParameter : " + orgIdParameter);
            logger.exiting(CLASS_NAME, "getRequestedOrgId", orgId);
        }
        return orgId;
    }
    
    /**
     * Get the url segment for the URL requested (based on the request)
     * This is only used for browser specific redirects in the URL Segment scenario
     * @param request The servlet HTTP request
     * @return The segment, application path and base path of the request
     */
    private SegmentDetails getRequestedURLSegment(HttpServletRequest request) throws ServletException {
        final boolean loggable = logger.isLoggable(Level.FINER);
        if(loggable) {
            logger.entering(CLASS_NAME, "getRequestedURLSegment");
        }

        String segment = null;
        String appPath = request.getRequestURI();
        StringBuilder patternUrl = new StringBuilder();
        // The Host header is used because it keeps the port, which the pattern match needs.
        patternUrl.append(request.getScheme()).append("://").append(request.getHeader("Host")); // Consume Host header to get with the port
        String basePath = getApplicationBaseURI();
        // Consume the request URI
        int basePathIndex = (basePath != null) ? appPath.indexOf(basePath) : -1;
        // Any prefix before the context root moves into the pattern URL. For example, URI
        // "/org1/profiles/home" with base "/profiles" gives index 5, pattern URL "...host/org1"
        // and appPath "/profiles/home". A match at index 0, or no match, leaves the URI unchanged.
        if (basePathIndex > 0) {
            patternUrl.append(appPath.substring(0, basePathIndex));
            appPath = appPath.substring(basePathIndex);
        }

        PatternResolver pattern = PatternResolver.getServicePattern(componentName, request.isSecure());
        if (pattern != null) {
            segment = pattern.extractSegmentFromUrl(patternUrl.toString());
            // With a pattern, basePath becomes the URL rebuilt from the segment and is later used
            // as the redirect prefix. Without one, it stays the bare context root.
            basePath = pattern.buildUrlFromSegment(segment);
        }        

        if(loggable) {
            logger.exiting(CLASS_NAME, "patternUrl", patternUrl);
            logger.log(Level.FINER, "appPath : " + appPath);
            logger.log(Level.FINER, "segment : " + segment);
            logger.log(Level.FINER, "basePath : " + basePath);
        }
        
        return new SegmentDetails(segment, appPath, basePath);
    }

    /**
     * Get the application base URI for the component.
     * 
     * @return The base URI for the service
     */
    private String getApplicationBaseURI() {
        final boolean loggable = logger.isLoggable(Level.FINER);
        if (loggable) {
            logger.entering(CLASS_NAME, "getApplicationBaseURI");
        }
        
        // Only get context root the first time
        if (applicationBaseUri == null) {
            if(loggable) {
                logger.log(Level.FINER, "Fetching context root for the first time");
            }
            
            Service service = Service.getServiceFromConfigName(componentName);
            if (service != null) {
                URL serviceURL = null;
                try {
                    serviceURL = service.getServiceURL();
                }
                catch (ServiceNotAvailableException e) {
                    if(loggable) {
                        logger.log(Level.FINER, e.getMessage());
                    }
                }
                
                if (serviceURL != null)  {
                    String urlString = serviceURL.toString();
                    int schemeIndex = urlString.indexOf("://");
                    if(schemeIndex >= 0) {
                        int pathIndex = urlString.indexOf('/', schemeIndex + 3);
                        applicationBaseUri = (pathIndex >= 0) ? urlString.substring(pathIndex) : "";
                    }
                }
            }
        }
        
        if (loggable) {
            logger.exiting(CLASS_NAME, "getApplicationBaseURI");
        }
        
        return applicationBaseUri;
    }

    /**
     * Redirect the request to specific redirect JSP.
     * This is used in the Multi-URL scenario to redirect to an app/org specific URL segment
     * 
     * @param segmentDetails The URL details of the request
     * @param request The servlet HTTP request
     * @param response The servlet HTTP response
     * @throws IOException
     * @throws ServletException
     */
    private void doRedirect(SegmentDetails segmentDetails, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final boolean loggable = logger.isLoggable(Level.FINER);
        if(loggable) {
            logger.entering(CLASS_NAME, "doRedirect");
        }
        
        // The redirect target is basePath + "/" + appPath + "?" + query. A separator is added only
        // when appPath or the query lacks it.
        StringBuilder redirectUrl = new StringBuilder(segmentDetails.basePath);
        if (segmentDetails.appPath.charAt(0) != '/')
            redirectUrl.append('/');
        redirectUrl.append(segmentDetails.appPath);

        // The redirectUri attribute is skipped on a committed response, but the forward to
        // REDIRECT_JSP happens either way.
        String queryString = request.getQueryString();
        if (queryString != null) {
            if (queryString.charAt(0) != '?')
                redirectUrl.append('?');
            redirectUrl.append(queryString);
        }
        // If we've already committed the response, skip setting the redirectUri
        if (!response.isCommitted())
            request.setAttribute("redirectUri", redirectUrl.toString());        
        // Forward the requests so the redirect.jsp can redirect
        request.getRequestDispatcher(REDIRECT_JSP).forward(request, response);
        
        if(loggable) {
            logger.exiting(CLASS_NAME, "doRedirect", redirectUrl);
        }
    }
    
    /**
     * Determine if the user has a specifically privileged role
     * @param request The servlet HTTP request
     * @return returns true if the user is in one of the privileged roles
     */
    private boolean isPrivilegedRole(HttpServletRequest request) {
        for(String role : PRIVILEGED_ROLES) {
            if(request.isUserInRole(role))
                return true;
        }
        return false;
    }

    /**
     * componentName stays null when the "application" parameter is absent.
     */
    @Override
    public void init(FilterConfig config) throws ServletException {
        // Save the name of the component.  This is used to optimize getting the application context root.
        componentName = config.getInitParameter("application");
    }

}
