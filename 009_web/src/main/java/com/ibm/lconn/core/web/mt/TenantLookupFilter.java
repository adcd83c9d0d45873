/*
 * Works out which organization each HTTP request belongs to, records it as request attributes, and
 * then passes the request down the chain. Which path a request takes depends on two static flags
 * that init reads from generic configuration. Without multi-tenancy the request passes straight
 * through, with only the remote user kept in a thread local. In single-URL mode the organization
 * comes from the user: a header, a directory account, or "global". In multi-URL mode it comes from
 * the host URL segment, after which the filter checks membership and may redirect. The finally
 * blocks clear entitlement thread locals, and subclasses can hook in through
 * postSuccessTenantLookup and preChainInvocation.
 */
package com.ibm.lconn.core.web.mt;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSConstants;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.connections.directory.services.exception.DSNotImplementedException;
import com.ibm.lconn.core.entitlement.ConnectionsEntitlementHelper;
import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCGatekeeperException;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;
import com.ibm.lconn.core.util.PatternResolver;
import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;
import com.ibm.lconn.core.web.util.CookieHelper;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import com.ibm.lconn.core.url.ThreadHttpRequest;

/**
 * This filter is responsible for establishing an identity and service locator host string
 * for the current HTTP request.
 */
public class TenantLookupFilter extends AbstractMultiTenantFilterUtils {
    /**
     * Request attribute key for the resolved organization id; if it is already present when
     * doFilter runs, the lookup is skipped.
     */
    public static final String ORGANIZATION_ID_ATTRIBUTE = DSConstants.ATTRIBUTE_TYPE_IBM_SAAS_MULTI_TENANCY_ID;
    /**
     * Derived key, the organization id key followed by "-name", used to store the organization's
     * display name.
     */
    public static final String ORGANIZATION_NAME_ATTRIBUTE = ORGANIZATION_ID_ATTRIBUTE + "-name";

    private static final String CLASS = TenantLookupFilter.class.getName();
    /**
     * Directory provider shared by all instances; it serves lookups of organizations by URL, of
     * user membership in an organization, and of accounts by login name.
     */
    public static final DSProvider DIRECTORY_PROVIDER =
	DSProviderFactory.INSTANCE.getProfileProvider();

    private static final Logger log = Logger.getLogger(CLASS);

    /**
     * Generic property keys read by loadConfiguration; both deployment values set multi-tenant
     * mode and are compared case-insensitively.
     */
    public static final String GENERIC_PROP_DEPLOYMENTMODEL = "DeploymentModel";
    public static final String GENERIC_PROP_ORGURLS = "OrganizationURLs";
    public static final String DEPLOYMENT_MT  = "MultiTenant";
    public static final String DEPLOYMENT_SMARTCLOUD  = "SmartCloud";

    /**
     * Init parameter names: roles are separated by commas, and URL regular expressions are
     * separated by semicolons.
     */
    public static final String PARAM_EXCLUDE_REDIRECT_ROLES = "exclude.redirect.roles";
    public static final String PARAM_EXCLUDE_URL_PATTERNS = "exclude.url.patterns";

    /**
     * Read only when supportOrgParam is true or the caller has the admin role.
     */
    public static final String ORGANIZATION_ID_PARAMETER = "organizationId";
    
    /**
     * A request counts as server-to-server when this cookie is present, whatever its value, and a
     * remote user is set.
     */
    public static final String LL_S2S_TOKEN_COOKIE = "LLConnS2SToken";

    /**
     * Static and reassigned by every constructor; loadConfiguration does nothing while it is null.
     */
    private static VenturaConfigurationHelper configHelper = null;
    /**
     * Static, so the last instance to run init sets both flags for every instance; both default to
     * false, which makes doFilter a plain pass-through.
     */
    protected static boolean isMultitenant = false;
    protected static boolean isMultiURL = false;
    /**
     * Forward target used when redirectExplicit is false; it reads the destination from the
     * "redirectUri" request attribute.
     */
    private static final String REDIRECT_JSP = "/nav/mt/redirect.jsp";

    /**
     * Users in any of these roles skip the organization object lookup, so they are never
     * redirected and get no organization details.
     */
    private List<String> excludedRedirectRoles = new ArrayList<String>();

    /**
     * Each pattern must match the whole request URI for the request to bypass the filter.
     */
    private List<Pattern> excludedUrlPatterns = new ArrayList<Pattern>();

    /**
     * True sends an HTTP redirect; false forwards to REDIRECT_JSP instead.
     */
    private boolean redirectExplicit = false;

    /**
     * Defaults to true, so no redirect happens unless init sets this to false.
     */
    private boolean rootPassthrough = true;

    private boolean supportOrgParam = false;

    /**
     * Refreshed from the gatekeeper on each single-URL request, then read by
     * getRequestUserOrganizationID later in the same call.
     */
    private boolean isVisitorModel = false;
    
    /** The LDAP customer ID header implemented by OCS/WebSEAL for visitor access. */
    public static final String OCS_HEADER_CUSTOMERID = "ldap_customerid";
    
    /**
     * A failure to obtain the configuration helper aborts construction with an unchecked
     * exception, so the filter never gets as far as init.
     */
    public TenantLookupFilter() {
	try {	    
	    configHelper = VenturaConfigurationHelper.Factory.getInstance();
	}
	catch (VenturaConfigHelperException e) {	    
	    throw new RuntimeException(e);
	}
    }

    @Override
    public void doFilter(final ServletRequest request, ServletResponse response,
	    FilterChain chain) throws IOException, ServletException {
	boolean loggable = log.isLoggable(Level.FINE);
	if (loggable) {
	    log.entering(CLASS, "doFilter", new Object[] {request, response, chain});
	}

	// Non-multi-tenant path: only the entitlement thread local is handled, and no organization
	// attributes are set.
	if (!isMultitenant) {
	    if (loggable) {
		log.logp(Level.FINE, CLASS, "doFilter", "This deployment is not in multi-tenant mode");
	    }
	    String remoteUser = null;
	    
	    // Keep the remote user in a thread local when entitlements have to be handled
        if (ConnectionsEntitlementHelper.INSTANCE().shouldHandleUserEntitlement()) {
            remoteUser = ((HttpServletRequest) request).getRemoteUser();
            try {
                if (loggable)
                        log.logp(Level.FINE, CLASS, "doFilter", "TenantLookupfilter: setting remote user in threadLocal by calling ConnectionsEntitlementHelper, remoteUser = " + remoteUser);
                // A remote user is stored only when present; anonymous requests leave the thread
                // local untouched.
                if (remoteUser != null)
                        ConnectionsEntitlementHelper.INSTANCE().setRemoteUserThreadLocal(remoteUser);
            } catch (Exception ex) {
                if (loggable) 
                        log.logp(Level.FINE, CLASS, "doFilter", "Failed to get remoteUser, ex = " + ex);                
            } 
	    }
	    // The finally block clears the thread local even when the chain throws, so the value never
	    // outlives the request on this thread.
	    try {
	        chain.doFilter(request, response);
	    } finally {
        if (ConnectionsEntitlementHelper.INSTANCE().shouldHandleUserEntitlement())
                ConnectionsEntitlementHelper.INSTANCE().removeRemoteUserThreadLocal();
	    }
        
	    return;
	}
	
	HttpServletRequest httpRequest = (HttpServletRequest) request;
	HttpServletResponse httpResponse = (HttpServletResponse) response;
	
	String requestUrl = httpRequest.getRequestURI();
	
	// Excluded URLs bypass all organization work, including the entitlement cleanup in the later
	// finally blocks.
	if (isUrlExcluded(requestUrl)) {
	    if (loggable) {
		log.logp(Level.FINE, CLASS, "doFilter", "The url matched an excluded url pattern.");
	    }
	    chain.doFilter(request, response);
	    return;
	}

	// Catches re-entry, such as a forward to the redirect JSP through this filter, where the
	// attribute was already set on the first pass.
	if (null != httpRequest.getAttribute(ORGANIZATION_ID_ATTRIBUTE)) {
	    // The organization has already been set on this request, so skip the lookup
	    log.logp(Level.FINE, CLASS, "doFilter", "Recursive call to redirect filter");
	    chain.doFilter(request, response);
	    return;
	}

	// Single-URL mode: the organization comes only from the user and headers, never from the host
	// name.
	if (!isMultiURL) {
	    // Are we supporting Visitor Model?
            try {
                // If the gatekeeper throws, the field keeps its previous value, which is false
                // before any success.
                isVisitorModel = LCGatekeeper.isEnabledGlobally(LCSupportedFeature.CONNECTIONS_VISITOR_MODEL);
                if (loggable)
                        log.logp(Level.FINE, CLASS, "doFilter", "Gatekeeper checking for visitorModel: " + isVisitorModel);
            } catch (LCGatekeeperException lex) {
                if (loggable)
                        log.logp(Level.FINE, CLASS, "doFilter", "Failed to get Gatekeeper info: lex = " + lex);
            }

            // In either mode, get remoteuser's orgId
	    String userOrgId = getRequestUserOrganizationID(httpRequest, httpResponse);
	    // Skipped once the response is committed, for example after an error was sent upstream; a
	    // directory failure in the lookup above surfaces as a ServletException.
	    if (!response.isCommitted()) {
		httpRequest.setAttribute(ORGANIZATION_ID_ATTRIBUTE, userOrgId);
	    }

	    // Check if Visitor Model is used: look for orgId in header
	    String orgIdHeader = null;
	    // Here only a non-null header is required, while getRequestUserOrganizationID also
	    // requires a length above 1, so a one-character header causes wrapping but is not used as
	    // the organization.
	    orgIdHeader = httpRequest.getHeader("orgId");
	    if (loggable) {
		log.logp(Level.FINE, CLASS, "doFilter", "TenantLookupFilter1: trying to determine whether to use a request wrapper: orgIdHeader = " + orgIdHeader + ", method = " + httpRequest.getMethod() + ", isVisitorModelSupported = " + isVisitorModel);
	    }

	    if ((isVisitorModel) && (orgIdHeader != null)) {
                if (loggable) 
	                log.logp(Level.FINE, CLASS, "doFilter", "TenantLookupFilter: found orgId in header: " + orgIdHeader + ", using wrapper request...");
	        // Downstream filters and servlets receive the wrapper, which carries the header's
	        // organization id, rather than the original request.
	        httpRequest = new LCOrgIdRequestWrapper(httpRequest, orgIdHeader); // force usage of visitor's org ID
	        // publish the wrapping request to ThreadHttpRequest for downstream code
	        ThreadHttpRequest.set(httpRequest);
	        // Sets the user's organization id on the wrapper itself, without the committed check
	        // used above.
	        httpRequest.setAttribute(ORGANIZATION_ID_ATTRIBUTE, userOrgId);
            }
            else {
                if (loggable)
                        log.logp(Level.FINE, CLASS, "doFilter", "TenantLookupFilter: either visitorModel is not enabled, or no orgId header found: orgIdHeader = " + orgIdHeader + ", using original request...");
            }
            
	    try {
	        chain.doFilter(httpRequest, response);
	    } finally {
        // Removes the user id that getRequestUserOrganizationID may have stored in the thread
        // local.
        if (ConnectionsEntitlementHelper.INSTANCE().shouldHandleUserEntitlement())
                ConnectionsEntitlementHelper.INSTANCE().removeRemoteUserIdThreadLocal();
	    }

	    return;
	}

	// Multi-URL mode: the host name in the request URL chooses the organization.
	try {

	    // The pattern can be null, in which case no organization is found from the URL and no
	    // redirect is built.
	    PatternResolver servicePattern = PatternResolver.getServicePattern(componentName, httpRequest.isSecure());
	    StringBuilder host = new StringBuilder();
	    host.append(httpRequest.getScheme()).append("://").append(httpRequest.getHeader("Host"));

	    if (loggable) {
		log.logp(Level.FINE, CLASS, "doFilter", "patternUrl " + host);
	    }

	    String requestUri =httpRequest.getRequestURI();

	    String remainderOfTheUrl = requestUri;

	    int base = requestUri.indexOf(getApplicationBaseURI());

	    if (base > 0) {
		host.append(requestUri.substring(0, base));
		remainderOfTheUrl = requestUri.substring(base);
	    }

	    if (loggable) {
		log.logp(Level.FINE, CLASS, "doFilter", "Looking up org for host " + host.toString());
	    }

	    DSObject requestOrg = null;
	    String segment = null;
	    try {
		if (servicePattern != null) {
		    // Extracts the organization segment from the composed host URL and looks the
		    // organization up by an exact URL match.
		    segment = servicePattern.extractSegmentFromUrl(host.toString());
		    log.logp(Level.FINE, CLASS, "doFilter", "segment " + segment);
		    requestOrg = DIRECTORY_PROVIDER.searchOrganizationByExactURLMatch(segment);
		}

		if (loggable) {
		    log.logp(Level.FINE, CLASS, "doFilter", "Found requested org  " + requestOrg);
		}
	    }
	    catch (DSNotImplementedException e) {
		if (loggable) {
		    log.logp(Level.FINE, CLASS, "doFilter", "Not in multi-tenant mode", e);
		}
		chain.doFilter(request, response);
		return;
	    }

	    if (requestOrg != null) { 
		// everything is fine; but we still have to resolve whether or not user is part of this org
		String userPrincipal = httpRequest.getRemoteUser();
		DSObject u = null;

		if (loggable) {
		    log.logp(Level.FINE, CLASS, "doFilter", "Checking requestOrg with current user: " + userPrincipal);
		}

		// Anonymous requests skip the membership check and still get the organization details.
		if (userPrincipal != null) {
		    u = DIRECTORY_PROVIDER.findUserByPrincipal(userPrincipal, requestOrg.get_id());
		}

		if (loggable) {
		    log.logp(Level.FINE, CLASS, "doFilter", "Got DSObject with requestOrg: " + u);
		}

		// A logged-in user who is not a member gets a 403 and the chain is not invoked.
		if ((userPrincipal != null) && (u == null)) {
		    // User is logged in but they are not a member of this org, so reject the request
		    log.logp(Level.WARNING, CLASS, "doFilter", "No user found in requestOrg: requestOrgId = " + requestOrg.get_id() + ", userPrincipal = " + userPrincipal);
		    log.logp(Level.WARNING, CLASS, "doFilter", "Request is rejected with 403");

		    httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);

		    return;
		}

		// The URL segment is stored as the organization URL attribute.
		doSetupOrgDetails(httpRequest, httpResponse, segment, requestOrg);
	    } else {
		// No organization matched the host, so an explicit parameter or the user's own
		// organization is used instead.
		String orgId = getRequestParamOrganizationID(httpRequest);
		// an organization named by the request parameter passes through, for this request only;
		// a logged-in user other than an admin must be a member of it
		boolean passthrough = rootPassthrough || orgId != null;
		// Anonymous callers and admins are exempt from the membership check for an organization
		// named by the parameter.
		if (orgId != null && httpRequest.getRemoteUser() != null && !httpRequest.isUserInRole("admin")
			&& DIRECTORY_PROVIDER.findUserByPrincipal(httpRequest.getRemoteUser(), orgId) == null) {
		    log.logp(Level.WARNING, CLASS, "doFilter", "No user found in requestOrg: requestOrgId = " + orgId + ", userPrincipal = " + httpRequest.getRemoteUser());
		    log.logp(Level.WARNING, CLASS, "doFilter", "Request is rejected with 403");

		    httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);

		    return;
		}

		if (orgId == null) {
		    // Falls back to the user's organization, which is "global" for anonymous or
		    // server-to-server callers and may be null when no account is found.
		    orgId = getRequestUserOrganizationID(httpRequest, httpResponse);
		}

		if (orgId != null) {
		    DSObject u = null;
		    
		    // The id attribute is set before the directory lookup, so excluded-role users still
		    // carry it.
		    if (!response.isCommitted()) {
		        httpRequest.setAttribute(ORGANIZATION_ID_ATTRIBUTE, orgId);
		    }

		    if (!isUserInExcludedRole(httpRequest)) {
			u = DIRECTORY_PROVIDER.searchDSObjectByExactIdMatch(orgId, 8);
		    }

		    // The organization object is null when it is not found or when the user is in an
		    // excluded role; in both cases the request just continues.
		    if (u != null) {
			String userOrgUrl = u.getExtValue(DSConstants.ATTRIBUTE_TYPE_IBM_SAAS_ORGANIZATION_URL);
			// Redirecting or setting details needs both the organization's URL from the directory
			// and a pattern to build from.
			if (userOrgUrl != null && servicePattern !=null) {
			    if (!passthrough) {
				// For example, an organization URL segment plus remainder "/files/app" and query
				// "a=1" become the full redirect target in doRedirect.
				String redirect = servicePattern.buildUrlFromSegment(userOrgUrl);

				doRedirect(httpRequest, httpResponse, redirect, remainderOfTheUrl);

				return;
			    }

			    // The organization details use the organization's own URL rather than a segment
			    // taken from the request.
			    doSetupOrgDetails(httpRequest, httpResponse, userOrgUrl, u);
			}
		    }
		}
	    }

	    // Reached only when no 403, redirect or early return happened; subclasses can act just
	    // before the chain.
	    preChainInvocation(httpRequest);
	    chain.doFilter(httpRequest, response);
	} 
	catch (MalformedURLException e) {
	    // Checked exceptions from URL building and directory calls leave as ServletException;
	    // logAndThrowWrapped always throws.
	    logAndThrowWrapped(e);
	} catch (DSException e) {
	    logAndThrowWrapped(e);
	} finally {
	    // Runs on every exit from the try, including the 403, redirect and early-return paths.
	    if (ConnectionsEntitlementHelper.INSTANCE().shouldHandleUserEntitlement())
	        ConnectionsEntitlementHelper.INSTANCE().removeRemoteUserIdThreadLocal();
	    if (loggable) {
		log.exiting(CLASS, "doFilter");
	    }
	}
    }

    /**
     * Return TRUE if passed in http request from a server-to-server 
     * call from another Connections service  
     */
    private boolean isServerToServerCall(HttpServletRequest httpRequest) {
	// True only when there is a remote user and the token cookie exists; the cookie's value is not
	// checked.
	boolean loggable = log.isLoggable(Level.FINE);
	boolean isS2SCall = false;
	String remoteUser = httpRequest.getRemoteUser(); 

	if (remoteUser != null) {
	    String cookieVal = CookieHelper.getCookieValue(httpRequest, LL_S2S_TOKEN_COOKIE); 
	    if (cookieVal != null) {
		if (loggable)
		    log.logp(Level.FINE, CLASS, "isServerToServerCall", "Determined S2S call with non-null S2SToken cookie, for remoteUser = " + remoteUser);
		isS2SCall = true;
	    }
	}
	return isS2SCall;
    }

    /**
     * Sets the id, name and URL attributes only while the response is uncommitted, but always
     * calls the postSuccessTenantLookup hook afterwards.
     */
    private void doSetupOrgDetails(
	    HttpServletRequest request,
	    HttpServletResponse response,
	    String serviceUrl,
	    DSObject organization) {
	String organizationId = organization.get_id();
	String organizationName = organization.get_name();

	if (!response.isCommitted()) {
	    request.setAttribute(ORGANIZATION_ID_ATTRIBUTE, organizationId);
	    request.setAttribute(ORGANIZATION_NAME_ATTRIBUTE, organizationName);
	    request.setAttribute("ibm-saasorganizationurl", serviceUrl);
	}

	postSuccessTenantLookup(request);
    }

    /**
     * Builds the target as redirect, plus a slash when the path lacks one, plus the path, plus "?"
     * and the query when there is one.
     */
    private void doRedirect(
	    HttpServletRequest httpRequest,
	    HttpServletResponse httpResponse,
	    String redirect,
	    String requestUri) throws IOException, ServletException {
	StringBuilder sb = new StringBuilder(redirect);

	if (requestUri.charAt(0) != '/') {
	    sb.append('/');
	}

	sb.append(requestUri);

	String query = httpRequest.getQueryString();

	if (query != null) {
	    // getQueryString returns the query without a leading '?', so normally one is added here.
	    if (query.charAt(0) != '?') {
		sb.append('?');
	    }

	    sb.append(query);
	}

	// Explicit mode sends a 302 to the client; otherwise the request is forwarded server-side to
	// the JSP, which re-enters the filter chain with the attribute already set.
	if (redirectExplicit) {
	    httpResponse.sendRedirect(sb.toString());
	} else {
	    if (!httpResponse.isCommitted()) {
		httpRequest.setAttribute("redirectUri", sb.toString());
	    }

	    RequestDispatcher rd = httpRequest.getRequestDispatcher(REDIRECT_JSP);

	    rd.forward(httpRequest, httpResponse);
	}
    }

    private boolean isUrlExcluded(String url) {
	boolean loggable = log.isLoggable(Level.FINE);

	// Returns on the first matching pattern; matches() needs a whole-URI match, so
	// "/files/static/.*" matches "/files/static/a.css" but not "/x/files/static/a.css".
	for (Pattern excludedPattern : excludedUrlPatterns) {
	    if (loggable) {
		log.logp(Level.FINE, CLASS, "isUrlExcluded", excludedPattern.pattern() + " matches " + url + ": " + excludedPattern.matcher(url).matches());
	    }

	    if (excludedPattern.matcher(url).matches()) {
		return true;
	    }
	}

	return false;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The parent is initialized before configuration is loaded and parameters are parsed.
        super.init(filterConfig);
	boolean loggable = log.isLoggable(Level.FINE);

	// Sets the static mode flags for every instance of this class.
	loadConfiguration();

	// Parse excluded role names string into a list
	String roleNamesString = filterConfig.getInitParameter(PARAM_EXCLUDE_REDIRECT_ROLES);
	if (roleNamesString != null) {
	    // Trims each comma-separated token and skips empty ones: "admin, ,reader" gives [admin,
	    // reader].
	    StringTokenizer nameTokenizer = new StringTokenizer(roleNamesString, ",");

	    while (nameTokenizer.hasMoreElements()) {
		String roleName = nameTokenizer.nextToken();

		if (roleName != null) {
		    roleName = roleName.trim();
		    if (roleName.length() > 0) {
			excludedRedirectRoles.add(roleName);
		    }
		}
	    }
	}

	// Parse excluded URL patterns string into a list of regular expressions
	String excludedPatternsString = filterConfig.getInitParameter(PARAM_EXCLUDE_URL_PATTERNS);
	if (excludedPatternsString != null) {
	    StringTokenizer patternsTokenizer = new StringTokenizer(excludedPatternsString, ";");

	    while (patternsTokenizer.hasMoreElements()) {
		String excludedPattern = patternsTokenizer.nextToken();

		if (StringUtils.isNotBlank(excludedPattern)) {
		    // A malformed regular expression throws PatternSyntaxException here, which fails
		    // filter initialization.
		    Pattern pattern = Pattern.compile(excludedPattern);

		    excludedUrlPatterns.add(pattern);
		}
	    }
	}

	// Parse redirect explicitly
	String redirectExplicitString = filterConfig.getInitParameter("redirect.explicit");
	if (redirectExplicitString != null) {
	    // Boolean.parseBoolean gives true only for "true" in any case; any other value gives
	    // false.
	    redirectExplicit = Boolean.parseBoolean(redirectExplicitString);
	}

	if (loggable) {
	    log.logp(Level.FINE, CLASS, "init", "redirectExplicitString : " + redirectExplicitString);
	}

	// Parse root.passthrough
	String rootPassthroughString = filterConfig.getInitParameter("root.passthrough");
	if (rootPassthroughString != null) {
	    // A value such as "yes" parses as false, which turns on redirects to the user's
	    // organization URL.
	    rootPassthrough = Boolean.parseBoolean(rootPassthroughString);
	}

	String supportOrgParamString = filterConfig.getInitParameter("support.org.param");
	if (supportOrgParamString != null) {
	    supportOrgParam = Boolean.parseBoolean(supportOrgParamString);
	}

	if (loggable) {
	    log.logp(Level.FINE, CLASS, "init", "rootPassthroughString : " + rootPassthroughString);
	}
    }
    private static void loadConfiguration() {
	boolean loggable = log.isLoggable(Level.FINE);
        if (loggable) {
	    log.entering(CLASS, "loadConfiguration");
        }

        // Without a helper the flags keep their defaults, so the filter stays a pass-through.
        if (configHelper == null)
        	return;
        
        Properties genericValues = configHelper.getGenericProperties();
        // Empty or missing properties leave both flags unchanged.
        if (!genericValues.isEmpty()) {
            String deployment = genericValues.getProperty(GENERIC_PROP_DEPLOYMENTMODEL);
            if (deployment != null) {
              isMultitenant =         		
                	deployment.equalsIgnoreCase(DEPLOYMENT_MT)
                	||
                	deployment.equalsIgnoreCase(DEPLOYMENT_SMARTCLOUD);
            }
            String s = genericValues.getProperty(GENERIC_PROP_ORGURLS);
            if (s !=null) {
               isMultiURL = (Boolean.parseBoolean(s));
            }
        }
        if (loggable) {
	    log.logp(Level.FINE, CLASS, "loadConfiguration", "isMultitenant = " + Boolean.toString(isMultitenant));
	    log.logp(Level.FINE, CLASS, "loadConfiguration", "isMultiURL = " + Boolean.toString(isMultiURL));
	    log.exiting(CLASS, "loadConfiguration");
        }
    }


    /**
     * Order of sources: anonymous or server-to-server callers get "global"; otherwise the visitor
     * header is used when longer than one character, then the customer id header, then the
     * directory account. The result can be null when no account or organization id is found.
     */
    private String getRequestUserOrganizationID(HttpServletRequest httpRequest, HttpServletResponse response) throws ServletException {
	boolean loggable = log.isLoggable(Level.FINE);
	String organizationId = null;
	String userPrincipal = httpRequest.getRemoteUser();
	boolean isS2SCall = isServerToServerCall(httpRequest);

	if (loggable) {
	    log.entering(CLASS, "getRequestUserOrganizationID");
	    log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "URL = " + httpRequest.getRequestURI());
	    log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "userPrincpal = " + userPrincipal);
	    log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "isS2SCall = " + isS2SCall);
	}

	if ((userPrincipal != null) && (!isS2SCall)) {
	    if (loggable)
		log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "looking up org for user " + userPrincipal);

            // check for orgId header
	    String orgIdHeader = null;
 	    orgIdHeader = httpRequest.getHeader("orgId");
	    String ocsIdHeader = null;
 	    ocsIdHeader = httpRequest.getHeader(OCS_HEADER_CUSTOMERID);
	    if (loggable) {
		    log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "Got 'orgId' header: " + orgIdHeader + httpRequest.getRequestURL() + ", method = " + httpRequest.getMethod() + ", ocsIdHeader = " + ocsIdHeader);
	    }

            // In Visitor Model, use the orgId from the header when present
	    if (isVisitorModel && (orgIdHeader != null) && (orgIdHeader.length() > 1))  {
		if (loggable) {
		    log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "In visitor model mode. Got orgId from Header, using it without going to the Waltz lookup: " + orgIdHeader);
		}
		organizationId = orgIdHeader;	
            }
            else if (ocsIdHeader != null) {
		organizationId = ocsIdHeader;		    
		if (loggable) {
		    log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "Got orgId header set by OCS WebSEAL: " + organizationId);
		}
	    }

	    if (organizationId == null) {
		// Lookup this user's organization
		if (loggable) {
		    log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "No 'orgId' header found. Proceed with Waltz lookup to find user's home org...");
		}
		DSObject u = null;

		try {
		    // A DSException from any lookup in this block is rethrown as a ServletException.
		    u = DIRECTORY_PROVIDER.searchAccountByExactLoginUserNameMatch(userPrincipal);
			
		    if (u != null) {
			organizationId = getOrgId(u);

			if (organizationId == null) {
			    log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "Organization Id not present in User Account. Querying first Subscription object.");

			    // Used only when the account carries no organization id; the organization id is
			    // then taken from the first search result, if there is one.
			    DSObject[] subscriptionList = DIRECTORY_PROVIDER.searchDSObjectByNameSubstringQuery(userPrincipal, 24, 1L, "*");

			    if (subscriptionList.length > 0) {
				organizationId = getOrgId(subscriptionList[0]);
			    }	
			}
			// cache the entitlement info on user login if necessary 
			if (ConnectionsEntitlementHelper.INSTANCE().shouldHandleUserEntitlement()) {
                // Stores the account id in a thread local that doFilter's finally blocks remove,
                // then caches entitlements for that account.
                ConnectionsEntitlementHelper.INSTANCE().setRemoteUserIdThreadLocal(u.get_id());
		        if (loggable)
		            log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "Calling ConnectionsEntitlementHelper to cache current entitlements for dsObject = " + u);    
				ConnectionsEntitlementHelper.INSTANCE().cacheCurrentEntitlementsInDirectoryService(u);
			}
		    }
		}
		catch (DSException ex) {
		    throw new ServletException(ex);
		}
	    }
	}
	else {
	    organizationId = "global"; // org for general public
	    if (loggable) {
		log.logp(Level.FINE, CLASS, "getRequestUserOrganizationID", "org for user is set to global (default)");
	    }
	}	

	if (loggable) {
	    log.exiting(CLASS, "getRequestUserOrganizationID", organizationId);
	}

	return organizationId;
    }

    private String getRequestParamOrganizationID(HttpServletRequest httpRequest) throws ServletException {
	String organizationId = null;
	// The parameter is ignored unless the support flag is on or the caller has the admin role; if
	// it is absent the result is null.
	if (supportOrgParam || httpRequest.isUserInRole("admin")) {
	    organizationId = httpRequest.getParameter(ORGANIZATION_ID_PARAMETER); 
	}

	if (log.isLoggable(Level.FINE)) {
	    log.logp(Level.FINE, CLASS, "getRequestParamOrganizationID", "orgId from param  : " + organizationId);
	}
	
	return organizationId;
    }

    /**
     * Prefers the primary organization id and falls back to the plain organization id; the result
     * may still be null.
     */
    private String getOrgId(DSObject dsObj) {
	boolean loggable = log.isLoggable(Level.FINE);
	String organizationId = dsObj.get_primaryOrgid();

	if (loggable) {
	    log.logp(Level.FINE, CLASS, "getOrgId", "org for user get_primaryordid is  " + organizationId);
	}
	if (organizationId == null) {
	    organizationId = dsObj.get_orgid();
	    if (loggable) {
		log.logp(Level.FINE, CLASS, "getOrgId", "org for user get_orgid is  " + organizationId);
	    }
	}

	return organizationId;
    }

    /**
     * Empty hook for subclasses, called after organization details are set on the request.
     */
    protected void postSuccessTenantLookup(HttpServletRequest httpRequest) {

    }

    /**
     * Empty hook for subclasses, called only on the multi-URL path just before the chain
     * continues.
     */
    protected void preChainInvocation(HttpServletRequest httpRequest) {

    }

    /**
     * True as soon as the user has any configured excluded role; with no configured roles it is
     * always false.
     */
    private boolean isUserInExcludedRole(HttpServletRequest request) {
	boolean matchedRole = false;

	for (String roleName : excludedRedirectRoles) {
	    if (LCRestSecurityHelper.isUserInRole(request, roleName)) {
		matchedRole = true;
		break;
	    }
	}

	return matchedRole;
    }

    /**
     * Always throws: the cause is logged only at FINE and then wrapped in a ServletException.
     */
    public static void logAndThrowWrapped(Throwable e) throws ServletException {
	if (log.isLoggable(Level.FINE)) {
	    log.log(Level.FINE, e.getMessage(), e);
	}

	throw new ServletException(e);
    }


}
