package com.ibm.lconn.core.web.auth;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Works like {@link LCRestSecurityFilter} and takes the same initialization
 * parameters, except for <code>enforce.admin.role</code>.
 * <p>
 * <code>enforce.admin.role</code> is a comma separated list of roles that is
 * needed to be a administrator for this web resource. If multiple roles are
 * specified, as long as the user is successfully in any of the roles specified
 * then the user will be deemed to have administrative rights.
 * 
 * 
 */
public class LCRestSecurityMultiAdminRoleFilter extends LCRestSecurityFilter {

  // -----------------------------------------------------
  // fields from manager
  private static final Log LOG = LogFactory.getLog(LCRestSecurityMultiAdminRoleFilter.class);
  // fields from manager
  // -----------------------------------------------------

  // parameters
  // -----------------------------------------------------
  private String[] adminRoles = null;
  /**
   * This field is separate from the private field of the same name in LCRestSecurityFilter. The
   * superclass still uses its own copy to decide whether an admin role is configured at all.
   */
  private String enforceAdminRole = null;

  /**
   * {@inheritDoc}
   * 
   */
  public void init(FilterConfig config) throws ServletException {
    // The superclass reads and validates the shared parameters first. This also sets
    // haveEnforceAdminRole, which decides whether enforceAdminRole below is ever called.
    super.init(config);
    if (loadParameters) {
      enforceAdminRole = config.getInitParameter(LCRestSecurityFilter.PARAM_ENFORCE_ADMIN_ROLE);
    }
    // Split on commas without trimming. A missing parameter gives an empty array, so no user
    // counts as admin.
    this.adminRoles = enforceAdminRole != null ? enforceAdminRole.split(",") : new String[0];
  }

  /**
   * {@inheritDoc}
   * 
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    // Behaviour differs from the superclass only through the overridden enforceAdminRole, which
    // the superclass's doFilter calls.
    super.doFilter(request, response, chain);
  }

  /**
   * @param httpService
   *          the request with the principal
   * @param isLoggingDebug
   *          whether debug logging is enabled
   * @return true if the user is in any of the admin roles
   */
  protected boolean enforceAdminRole(
      HttpServletRequest httpService,
      boolean isLoggingDebug) {
    // Any single matching role grants admin rights. The loop stops at the first match and returns
    // false if none of the roles match.
    boolean result = false;
    for (String role : this.adminRoles) {
      result = LCRestSecurityHelper.isUserInRole(httpService, role);
      if (isLoggingDebug) {
        LOG.debug("User in role: " + role
            + " " + result);
      }
      if (result) { // We found a role, we can stop
        break;
      }
    }
    return result;
  }
}
