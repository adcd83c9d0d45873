package com.ibm.lconn.core.web.auth;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Verifies that the user is in the roles configured for read operations or,
 * for any other HTTP method, in the roles configured for write operations. If
 * the user is in the required roles (or in the admin role), the request is
 * passed on to the next filter in the chain or on to the final destination
 * servlet. If the user has not been authenticated, the request is forwarded to
 * the authentication chooser, or an XHR authentication challenge is returned.
 * If the user has been authenticated but is not configured to access the
 * resource, a 403 is returned.
 * <p>
 * The following initialization parameters are required.
 * <p>
 * <code>enforce.read.role</code> is a comma separated list of roles the user
 * must all be in to use GET, HEAD, OPTIONS or TRACE on this web resource.
 * 
 * <p>
 * <code>enforce.write.role</code> is a comma separated list of roles the user
 * must all be in to use any other method on this web resource.
 * 
 * <p>
 * <code>authentication.chooser.forward</code> specifies the path of the
 * dispatcher to forward unauthenticated users to. For Plants based products
 * this may be / (or if the context path is included a request for the
 * index.do will also work). For Domino Spring Java based products this may be
 * the Login servlet (typically, /login). This dispatcher must already be
 * defined to the context in which this filter is being called from.
 * 
 * <p>
 * The following initialization parameters are optional.
 * <p>
 * <code>enforce.admin.role</code> is a role that grants access to this web
 * resource when the user is not in the read or write roles.
 * 
 * <p>
 * <code>authentication.chooser.forward.only</code> will turn off the facility
 * that watches for Pragma=WWW-Authenticate=XHR in the requests which
 * corresponds to a dojo.xhr() XHR request that wants authentication, and
 * responds with a header WWW-Authenticate=XHR if authentication is desired.
 * Instead, this indicates that all unauthenticated requests should be
 * forwarded on to the AuthChooser (like the Plant's index.jsp or the Domino
 * Spring Login servlet).
 * 
 * <p>
 * <code>unauthorized.user.forward</code> is a path that represents a page that
 * will be shown to users who have authenticated, but not been configured to
 * the required role to access this resource. If it is not configured, a 403
 * error is sent instead.
 * 
 */
public class LCRestSecurityFilter extends AbstractAuthFilter {

  // -----------------------------------------------------
  // fields from manager
  private static final Log LOG = LogFactory.getLog(LCRestSecurityFilter.class);

  private static final String 
  // -----------------------------------------------------
  HEADER_PRAGMA = "Pragma";

  protected static final String 
  // -----------------------------------------------------
  HEADER_WWW_AUTHENTICATE = "WWW-Authenticate",
      PRAGMA_AUTHENTICATE_XHR = "XHR";

  private static final String
  // -----------------------------------------------------
  PRAGMA_AUTHENTICATE_ACCEPTS = HEADER_WWW_AUTHENTICATE + "=" + PRAGMA_AUTHENTICATE_XHR; // XHR

  public static final String 
  // -----------------------------------------------------
  PARAM_ENFORCE_READ_ROLE = "enforce.read.role",
      PARAM_ENFORCE_WRITE_ROLE = "enforce.write.role",
      PARAM_ENFORCE_ADMIN_ROLE = "enforce.admin.role",
      PARAM_AUTH_CHOOSER_FORWARD_ONLY = "authentication.chooser.forward.only",
      PARAM_AUTH_CHOOSER_FORWARD = "authentication.chooser.forward",
      PARAM_UNAUTH_USER_FORWARD = "unauthorized.user.forward";

  private static final String 
  // -----------------------------------------------------
  ROLE_READER = "reader";

  public static final String
  // -----------------------------------------------------
  ATTR_SET_ORIGINATING_REQUEST_INFO = LCRestSecurityFilter.class.getName() + ".set.request.info",
      ATTR_ORIGINATING_REQUEST_CONTEXT_PATH = LCRestSecurityFilter.class.getName() + ".request.context.path",
      ATTR_ORIGINATING_REQUEST_URI = LCRestSecurityFilter.class.getName() + ".request.uri",
      ATTR_ORIGINATING_REQUEST_QUERY = LCRestSecurityFilter.class.getName() + ".request.query",
      ATTR_UNAUTHORIZED = LCRestSecurityFilter.class.getName() + ".unauthorized";

  public static final List<String> HttpReadMethods = Arrays.asList("GET", "HEAD", "OPTIONS", "TRACE");

  // fields from manager
  // -----------------------------------------------------

  // parameters
  // -----------------------------------------------------
  private String enforceReadRoles = null;
  /**
   * Built from enforce.read.role by splitting on commas with no trimming. For example,
   * "reader,admin" gives {"reader", "admin"}, and a space after a comma stays part of the role
   * name.
   */
  protected String[] enforceReadRole = null;

  private String enforceWriteRoles = null;
  protected String[] enforceWriteRole = null;

  private String enforceAdminRole = null;

  protected boolean alwaysForwardToAuthChooser = false;

  private String authChooserForward = null;

  private String unAuthorizedUserForward = null;

  /**
   * Set to false by the argument constructor, so init() keeps the values passed in there and
   * ignores the filter config.
   */
  protected boolean loadParameters = true;

  protected boolean haveEnforceAdminRole = false;

  /**
   * True only when one of the read roles is exactly "reader". It controls whether
   * ATTR_UNAUTHORIZED is set on a 403.
   */
  protected boolean isReaderRoleRequired = false;

  /**
   * True when unauthorized.user.forward is not configured. A 403 is then sent with sendError
   * instead of forwarding.
   */
  protected boolean sendUnauthorizedToStandardError = false;
  // -----------------------------------------------------

  // security managers
  // -----------------------------------------------------

  protected RequestDispatcher authChooserForwardDispatcher = null;
  protected RequestDispatcher unAuthorizedUserForwardDispatcher = null;
  // security managers

  public LCRestSecurityFilter() {
    super();
  }

  public LCRestSecurityFilter(String enforceReadRoles, String enforceWriteRoles, String enforceAdminRole,
      boolean alwaysForwardToAuthChooser, String authChooserForward, String unAuthorizedUserForward) {
    super();

    this.enforceReadRoles = enforceReadRoles;
    this.enforceWriteRoles = enforceWriteRoles;
    this.enforceAdminRole = enforceAdminRole;
    this.alwaysForwardToAuthChooser = alwaysForwardToAuthChooser;
    this.authChooserForward = authChooserForward;
    this.unAuthorizedUserForward = unAuthorizedUserForward;
    this.loadParameters = false; // force not loading parameters from web.xml

  }

  /**
   * {@inheritDoc}
   * 
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    boolean isLoggingDebug = LOG.isDebugEnabled();

    HttpServletRequest httpService = (HttpServletRequest) request;
    HttpServletResponse httpServletResponse = (HttpServletResponse) response;

    // get, head, options and trace are treated as read requests; every
    // other method is considered a write.

    String httpMethod = httpService.getMethod();
    // The method is uppercased so that, for example, "get" still counts as a read. A null method
    // is not in HttpReadMethods, so the write roles apply.
    if (httpMethod != null) {
      httpMethod = httpMethod.toUpperCase();
    }

    String[] tmpConfiguredRoles = (HttpReadMethods.contains(httpMethod)) ? this.enforceReadRole : this.enforceWriteRole;

    boolean isAuthorized = true;
    // With more than one configured role the user must be in all of them. The loop stops at the
    // first role the user lacks.
    if (tmpConfiguredRoles.length > 1) {
      for (String configuredRole : tmpConfiguredRoles) {
        if (isLoggingDebug) {
          LOG.debug("User in role: " + configuredRole + " " + LCRestSecurityHelper.isUserInRole(httpService, configuredRole));
        }
        if (!LCRestSecurityHelper.isUserInRole(httpService, configuredRole)) {
          isAuthorized = false;
          break;
        }
      }
    } else {
      if (isLoggingDebug) {
        LOG.debug("User in role: " + tmpConfiguredRoles[0] + " " + LCRestSecurityHelper.isUserInRole(httpService, tmpConfiguredRoles[0]));
      }
      isAuthorized = LCRestSecurityHelper.isUserInRole(httpService, tmpConfiguredRoles[0]);
    }

    // The admin role is only a fallback. It is checked only when the normal role check failed and
    // an admin role was configured.
    if (isAuthorized == false && this.haveEnforceAdminRole) {
      isAuthorized = this.enforceAdminRole(httpService, isLoggingDebug);
    }

    // If the response is already committed, an unauthorized request is neither forwarded, answered
    // nor passed down the chain.
    if (!isAuthorized) {
      if (!httpServletResponse.isCommitted()) {
        // The original context path, URI and query are stored before any forward. After a forward
        // the request reports the target's path, and
        // LCRestSecurityHelper.getSslVersionOfCurrentUrl reads these attributes to rebuild the URL
        // the user asked for.
        httpService.setAttribute(ATTR_SET_ORIGINATING_REQUEST_INFO, Boolean.TRUE);
        httpService.setAttribute(ATTR_ORIGINATING_REQUEST_URI, httpService.getRequestURI());
        httpService.setAttribute(ATTR_ORIGINATING_REQUEST_CONTEXT_PATH, httpService.getContextPath());
        httpService.setAttribute(ATTR_ORIGINATING_REQUEST_QUERY, httpService.getQueryString());

        if (httpService.getRemoteUser() == null) { // not logged in
          if (this.alwaysForwardToAuthChooser || !isXhrAuthenticationRequested(httpService)) {
            // Needs to log in
            authChooserForwardDispatcher.forward(request, response);
          } else {
            // This request is an XMLHttpRequest requesting authenticate
            httpServletResponse.setHeader(HEADER_WWW_AUTHENTICATE, PRAGMA_AUTHENTICATE_XHR);
            // Only the header and status are set. No body is written and the chain is not called.
            httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED /* 401 */);
          }
        } else { // logged in. Shows Unauthorized 403 error.
          if (this.sendUnauthorizedToStandardError) {
            if (this.isReaderRoleRequired) {
              httpService.setAttribute(
                  ATTR_UNAUTHORIZED, 
                  Boolean.TRUE);
            }
            // ATTR_UNAUTHORIZED is set only when the reader role is required, so downstream error
            // handling can tell this case apart.
            httpServletResponse.sendError(HttpServletResponse.SC_FORBIDDEN /* 403 */);
          } else {
            if (this.isReaderRoleRequired) {
              httpService.setAttribute(
                  ATTR_UNAUTHORIZED, 
                  Boolean.TRUE);
            }
            // The 403 status is set before the forward, so the forwarded page is delivered with
            // that status.
            httpServletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN /* 403 */);
            unAuthorizedUserForwardDispatcher.forward(request, response);
          }
        }
      }
    } else {
      // Authorized requests also record the original request info, as long as the response is not
      // yet committed.
      if (!httpServletResponse.isCommitted()) {
        httpService.setAttribute(ATTR_SET_ORIGINATING_REQUEST_INFO, Boolean.TRUE);
        httpService.setAttribute(ATTR_ORIGINATING_REQUEST_URI, httpService.getRequestURI());
        httpService.setAttribute(ATTR_ORIGINATING_REQUEST_CONTEXT_PATH, httpService.getContextPath());
        httpService.setAttribute(ATTR_ORIGINATING_REQUEST_QUERY, httpService.getQueryString());
      }
      chain.doFilter(request, response);
    }
  }

  /**
   * @param httpService
   *          the request with the principal
   * @param isLoggingDebug
   *          whether debug logging is enabled
   * @return true if the user is in the admin role
   */
  protected boolean enforceAdminRole(
      HttpServletRequest httpService,
      boolean isLoggingDebug) {
    if (isLoggingDebug) {
      LOG.debug("User in role: " + this.enforceAdminRole
          + " " + LCRestSecurityHelper.isUserInRole(httpService, this.enforceAdminRole));
    }
    return LCRestSecurityHelper.isUserInRole(httpService, this.enforceAdminRole);
  }

  /**
   * {@inheritDoc}
   * 
   */
  public void init(FilterConfig config) throws ServletException {
    // Filter config values are read only when the no-argument constructor was used.
    if (loadParameters) {
      enforceReadRoles = config.getInitParameter(PARAM_ENFORCE_READ_ROLE);
      enforceWriteRoles = config.getInitParameter(PARAM_ENFORCE_WRITE_ROLE);
      enforceAdminRole = config.getInitParameter(PARAM_ENFORCE_ADMIN_ROLE);
      authChooserForward = config.getInitParameter(PARAM_AUTH_CHOOSER_FORWARD);
      unAuthorizedUserForward = config.getInitParameter(PARAM_UNAUTH_USER_FORWARD);
      this.alwaysForwardToAuthChooser = Boolean.parseBoolean(config.getInitParameter(PARAM_AUTH_CHOOSER_FORWARD_ONLY));
    }

    assertInitParam(PARAM_ENFORCE_READ_ROLE, enforceReadRoles);
    assertInitParam(PARAM_ENFORCE_WRITE_ROLE, enforceWriteRoles);
    assertInitParam(PARAM_AUTH_CHOOSER_FORWARD, authChooserForward);

    this.enforceReadRole = enforceReadRoles.split(",");
    this.enforceWriteRole = enforceWriteRoles.split(",");
    // An empty admin role counts as not configured.
    this.haveEnforceAdminRole = enforceAdminRole != null && enforceAdminRole.length() > 0;

    for (String role : this.enforceReadRole) {
      if (ROLE_READER.equals(role)) {
        this.isReaderRoleRequired = true;
        break;
      }
    }

    ServletContext servletContext = config.getServletContext();

    // Create authChooserDispatcher
    authChooserForwardDispatcher = servletContext.getRequestDispatcher(authChooserForward);

    // Create unAuthorizedUserForwardDispatcher
    if (unAuthorizedUserForward != null) {
      // Checked only when the parameter is present. When it is absent, 403 errors are sent
      // directly.
      assertInitParam(PARAM_UNAUTH_USER_FORWARD, unAuthorizedUserForward);
      unAuthorizedUserForwardDispatcher = servletContext.getRequestDispatcher(unAuthorizedUserForward);

      if (unAuthorizedUserForwardDispatcher == null) {
        throw initError("error.undef.servlet.dispatcher.not.found", unAuthorizedUserForward);
      }
    } else {
      this.sendUnauthorizedToStandardError = true;
    }

    // The chooser dispatcher is checked after the unauthorized dispatcher, so a missing
    // unauthorized page is reported first.
    if (authChooserForwardDispatcher == null) {
      throw initError("error.undef.servlet.dispatcher.not.found", authChooserForward);
    }

    if (LOG.isInfoEnabled()) {
      LOG.info("Init " + config.getFilterName() + " success.");
      LOG.info("enforce.read.role = " + enforceReadRoles);
      LOG.info("enforce.write.role = " + enforceWriteRoles);
      LOG.info("enforce.admin.role = " + enforceAdminRole);
      LOG.info("authentication.chooser.forward = " + authChooserForward);
      LOG.info("authentication.chooser.forward.only = " + this.alwaysForwardToAuthChooser);
      LOG.info("unauthorized.user.forward = " + unAuthorizedUserForward);
    }

  }

  /**
   * @param request
   *          the request to inspect
   * 
   * @return true if a Pragma header requests XHR authentication
   */
  protected boolean isXhrAuthenticationRequested(HttpServletRequest request) {
    boolean authenticateHeaderFound = false;
    // This is detected by looking for a request header
    // Pragma="WWW-Authenticate=XHR"
    Enumeration<String> pragmas = request.getHeaders(HEADER_PRAGMA);
    while (pragmas.hasMoreElements()) {
      String pragma = pragmas.nextElement();
      if (pragma != null) {
        String[] pragmaDirectListing = pragma.split(",");
        for (String pragmaDirective : pragmaDirectListing) {
          // If you find the one we are looking for
          // stop everything and decide.
          // Check this case sensitively.
          if (PRAGMA_AUTHENTICATE_ACCEPTS.equals(pragmaDirective.trim())) {
            authenticateHeaderFound = true;
            // This leaves only the inner loop. Remaining headers are still read, but the result
            // stays true.
            break;
          }
        }
      }
    }
    return authenticateHeaderFound;
  }
}
