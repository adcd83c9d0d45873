/*
 * Ensures every HTTP request carries a "WASReqURL" cookie before the rest of the chain runs,
 * adding one set to a default URL when the request has none. init reads the service name, asks the
 * configuration helper for that component's URL, and stores a reduced form of it in defaultURL.
 * doFilter then reads defaultURL on every request, so init must run first.
 */
package com.ibm.lconn.core.web.auth;

import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates a Cookie that will redirect a user who tries to access the login.jsp
 * directly back to the root of the appropriate URL
 * 
 */
public class LCDirectLoginRedirectFilter extends AbstractAuthFilter {

  private static final String CLASS_NAME = LCDirectLoginRedirectFilter.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * WAS_COOKIE_NAME is both the cookie looked for and the cookie added; PARAM_SERVICE_NAME names
   * the init parameter that selects the component entry.
   */
  public static final String
  // -----------------------------------------------------
  WAS_COOKIE_NAME = "WASReqURL",
      PARAM_SERVICE_NAME = "service.name";

  /**
   * Written only by init and read by doFilter; defaultURL stays null if no component URL was
   * found.
   */
  protected String
  // -----------------------------------------------------
  serviceName = null, defaultURL = null;

  /**
   * {@inheritDoc}
   * 
   */
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
      throws IOException, ServletException {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CLASS_NAME, "doFilter", serviceName);
    }

    boolean returnCookiePresent = false;
    // Non-HTTP requests skip cookie handling and go straight to the chain.
    if (req instanceof HttpServletRequest) {
      HttpServletRequest request = (HttpServletRequest) req;

      Cookie[] cookies = request.getCookies();
      if (cookies != null) {
        // The !returnCookiePresent test stops the loop at the first match; without it a later
        // cookie with another name would reset the flag to false.
        for (int i = 0; i < cookies.length && !returnCookiePresent; i++) {
          returnCookiePresent = cookies[i].getName().equals(WAS_COOKIE_NAME);
        }
      } else {
        returnCookiePresent = false;
      }

      if (!returnCookiePresent) {
        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.logp(Level.FINEST, CLASS_NAME, "doFilter",
              "Redirect cookie is not present. Setting to {0}", defaultURL);
        }
        // An incoming cookie's value is never replaced; a cookie is added only when none of that
        // name arrived. It is added before the chain runs, while the response can still take
        // headers.
        Cookie cookie = new Cookie(WAS_COOKIE_NAME, defaultURL);
        ((HttpServletResponse) res).addCookie(cookie);
      } else {
        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.logp(Level.FINEST, CLASS_NAME, "doFilter", "Redirect cookie is present");
        }
      }
    }
    chain.doFilter(req, res);

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CLASS_NAME, "doFilter");
    }
  }

  /**
   * {@inheritDoc}
   * 
   */
  public void init(FilterConfig config) throws ServletException {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CLASS_NAME, "init", config);
    }

    // The service name must be known before the lookup, because it is the key passed to
    // getComponentConfig.
    serviceName = config.getInitParameter(PARAM_SERVICE_NAME);
    assertInitParam(PARAM_SERVICE_NAME, serviceName);

    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.logp(Level.FINEST, CLASS_NAME, "init",
          "Initializing for service {0}", serviceName);
    }

    try {
      VenturaConfigurationHelper helper = VenturaConfigurationHelper.Factory.getInstance();

      if (helper != null) {
        boolean useSecurePorts = helper.getForceConfidentialCommunications();
        VenturaConfigurationHelper.ComponentEntry entry = helper.getComponentConfig(serviceName);
        if (entry != null) {
          URL url = null;
          // When confidential communications are forced, the secure URL is used, so the cookie
          // points at the HTTPS address.
          if (useSecurePorts) {
            url = entry.getSecureServiceUrl();
          } else {
            url = entry.getServiceUrl();
          }
          if (url != null) {
            if (LOGGER.isLoggable(Level.FINEST)) {
              LOGGER.logp(Level.FINEST, CLASS_NAME, "init",
                  "Default URL from config: {0}",
                  url.toExternalForm());
            }

            defaultURL = createCookieURL(url);
          } else {
            // Each failed lookup step reports "error.global.config" through initError and leaves
            // defaultURL unassigned.
            initError("error.global.config", "component URL is null");
          }
        } else {
          initError("error.global.config", "component entry is null");
        }
      } else {
        initError("error.global.config", "configuration helper is null");
      }
    } catch (VenturaConfigHelperException e) {
      initError("error.global.config", e);
    }

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CLASS_NAME, "init", defaultURL);
    }
  }

  /**
   * Builds the cookie value from the URL's protocol, host, optional port and path only. Query and
   * fragment are never copied.
   */
  private static String createCookieURL(URL url) {
    StringBuffer buf = new StringBuffer();

    buf.append(url.getProtocol());
    buf.append("://");
    buf.append(url.getHost());

    int port = url.getPort();
    if (port != -1) {
      buf.append(":");
      buf.append(port);
    }

    buf.append(url.getPath());
    return buf.toString();
  }
}
