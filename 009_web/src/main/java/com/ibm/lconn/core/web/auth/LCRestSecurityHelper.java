package com.ibm.lconn.core.web.auth;

import com.ibm.lconn.core.util.EnvironmentType;
import com.ibm.lconn.core.web.auth.tcimpl.TcLCRestSecurityHelperConfigDelegate;
import com.ibm.lconn.core.web.auth.wasimpl.WasLCRestSecurityHelperConfigDelegate;
import com.ibm.lconn.core.web.exception.LConnException;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class that abstracts underlying differences between how unAuthenticated
 * roles are configured, and uses the Ventura ConfigurationProvider
 * to get the Secure Service URL of the current request.
 * 
 */
public class LCRestSecurityHelper implements ServletContextListener {

  private static final Log LOG = LogFactory.getLog(LCRestSecurityHelper.class);

  private static ConfigDelegate configDelegate;

  static{
    // The config delegate is chosen once, at class load, from the environment type.
    if(EnvironmentType.WEBSPHERE==EnvironmentType.getType()){
      configDelegate = new WasLCRestSecurityHelperConfigDelegate();
    } else {
      configDelegate = new TcLCRestSecurityHelperConfigDelegate();
    }
  }
  
  public static abstract class ConfigDelegate {

    public abstract void contextInitialized(Map<String, Boolean> unAuthRoles, ServletContextEvent sce);

    public abstract void contextDestroyed(ServletContextEvent sce);

  }

  /**
   * Maps a role name to whether it is unauthenticated. A role listed with false is treated like an
   * unlisted role.
   */
  private static Map<String, Boolean> unAuthRoles = new ConcurrentHashMap<String, Boolean>();

  /**
   * Gets the current service URL in the current request context encoded by SSL.
   * 
   * @param request
   *          - http request
   * 
   * @param serviceName
   *          - name of the service
   * 
   * @return HTTP request URI of the current URL including the query portion.
   * 
   * @throws LConnException
   *           thrown if the secure service URL is not defined for
   *           <code>serviceName</code> in the Ventura configuration
   */
  public static final String getSslVersionOfCurrentUrl(
      HttpServletRequest request, String serviceName)
      throws LConnException {
    try {
      URL serviceURL = VenturaConfigurationProvider.Factory.getInstance().getSecureServiceURL(serviceName);

      // A missing secure URL is logged and raised as LConnException rather than returning a
      // partial URL.
      if (serviceURL == null) {
        String msg = "No secure service url for service name: " + serviceName;
        if (LOG.isErrorEnabled()) {
          LOG.error(msg);
        }
        throw new LConnException(msg);
      }

      String uri = null, query = null, ctx = null;
      // The attributes are present only when LCRestSecurityFilter has already handled this
      // request. In that case the stored pre-forward values are used instead of the current
      // request's.
      Boolean useOrigValues = (Boolean) request.getAttribute(LCRestSecurityFilter.ATTR_SET_ORIGINATING_REQUEST_INFO);
      if (useOrigValues == null) {
        useOrigValues = false;
      }

      if (useOrigValues) {
        ctx = (String) request.getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_CONTEXT_PATH);
        uri = (String) request.getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_URI);
        query = (String) request.getAttribute(LCRestSecurityFilter.ATTR_ORIGINATING_REQUEST_QUERY);
      } else {
        ctx = request.getContextPath();
        uri = request.getRequestURI();
        query = request.getQueryString();
      }

      StringBuilder url = new StringBuilder(serviceURL.toExternalForm());
      url.append(uri.substring(ctx.length()));
      if (query != null) {
        url.append("?").append(query);
      }

      return url.toString();
    } catch (VenturaConfigException e) {
      throw new LConnException(e);
    }
  }

  /**
   * Helper call for an authenticated user determination.
   * 
   * @param request
   *          the request with the principal
   * @param roleName
   *          the roleName to verify privileges
   * 
   * @return true if the principal in the request is a user in the specified
   *         role. If the role is an unAuthenticated role then all users are
   *         considered in role.
   */
  public static final boolean isUserInRole(HttpServletRequest request, String roleName) {
    // Unauthenticated roles match every request, including requests with no logged-in user.
    if (LCRestSecurityHelper.isUnauthenticatedRole(roleName)) {
      return true;
    } else {
      return request.isUserInRole(roleName);
    }
  }

  /**
   * Helper method to get if this role is an unAuthenticated role.
   * 
   * @param roleName
   *          the name of the role.
   * 
   * @return true if the role is an unAuthenticated role.
   */
  public static final boolean isUnauthenticatedRole(String roleName) {
    // ConcurrentHashMap rejects null keys, so a null role name throws here instead of returning
    // false.
    return (unAuthRoles.containsKey(roleName) && unAuthRoles.get(roleName));
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce) {
    configDelegate.contextDestroyed(sce);
  }

  @Override
  public void contextInitialized(ServletContextEvent sce) {
    // The delegate fills a fresh map that only then replaces the shared one. The previous roles
    // stay in use until the new set is complete.
    Map <String, Boolean> tmpUnAuthRoles = new ConcurrentHashMap <String,Boolean>();
    configDelegate.contextInitialized(tmpUnAuthRoles, sce);
    unAuthRoles = tmpUnAuthRoles;

  }

}
