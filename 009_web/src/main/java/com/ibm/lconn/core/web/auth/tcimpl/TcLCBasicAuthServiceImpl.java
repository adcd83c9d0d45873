/*
 * Decodes the Authorization header into a user name and password and passes them to the login
 * service from LCLoginServiceFactory. The filter chain then runs whether or not the login
 * succeeded. A request attribute records the outcome, and getAuthStatus reads it back for that
 * request.
 */
package com.ibm.lconn.core.web.auth.tcimpl;

import com.ibm.lconn.core.web.auth.LCBasicAuthService;
import com.ibm.lconn.core.web.auth.LCLoginServiceFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic authentication outside WebSphere: the user and password of the Authorization header are
 * logged in through the login service (the container's login), then the chain runs as that
 * user. Failed credentials run the chain anonymously.
 */
public class TcLCBasicAuthServiceImpl implements LCBasicAuthService {

  private static final Log LOG = LogFactory.getLog(TcLCBasicAuthServiceImpl.class);

  private static final String REQ_ATTR_BASIC_AUTH_SUCCESS = "com.ibm.lconn.core.web.auth.tcimpl.REQ_ATTR_BASIC_AUTH_SUCCESS";

  /**
   * One shared set of properties: it gives the charset for decoding the header and goes to every
   * login service created.
   */
  private static final Properties LS_PROPS = new Properties();

  static {
    LS_PROPS.setProperty(LCLoginServiceFactory.LOGIN_BASIC_AUTH_CHARSET_KEY, "ISO-8859-1");
  }

  @Override
  public void loginAndDoFilter(FilterChain chain, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // Set to false first, so an exception before the true below leaves the request reported as
    // FAILURE.
    request.setAttribute(REQ_ATTR_BASIC_AUTH_SUCCESS, false);
    String basicAuth = request.getHeader(AUTHORIZATION_HEADER);
    String user = null;
    String pass = null;
    try {
      if (basicAuth != null && basicAuth.length() > "BASIC".length()) {
        // The first six characters, the scheme and its space, are skipped without checking the
        // scheme's name; the rest is Base64-decoded as ISO-8859-1.
        String pair = new String(Base64.decodeBase64(basicAuth.substring("BASIC".length() + 1).trim().getBytes()),
            LS_PROPS.getProperty(LCLoginServiceFactory.LOGIN_BASIC_AUTH_CHARSET_KEY));
        // The split is at the first colon, so "user:pa:ss" gives user "user" and password "pa:ss";
        // with no colon both stay null and the login service gets nulls.
        int indx = pair.indexOf(':');
        if (indx >= 0) {
          user = pair.substring(0, indx);
          pass = pair.substring(indx + 1);
        }
      }
      LCLoginServiceFactory.getInstance().createLoginService(LS_PROPS).login(request, response, user, pass);
    } catch (LoginException e) {
      if (LOG.isDebugEnabled()) LOG.debug("Basic auth failed for user: " + user);
      // A rejected login still runs the chain, without the user, and the attribute stays false.
      chain.doFilter(request, response);
      return;
    } catch (GeneralSecurityException e) {
      // Unlike a LoginException, a GeneralSecurityException stops the request and the chain never
      // runs.
      throw new ServletException(e);
    }
    request.setAttribute(REQ_ATTR_BASIC_AUTH_SUCCESS, true);
    chain.doFilter(request, response);
  }

  /**
   * @return SUCCESS or FAILURE after loginAndDoFilter, NO_OP if it did not run for the request
   */
  @Override
  public BasicAuthStatus getAuthStatus(HttpServletRequest request) {
    // The attribute exists only once loginAndDoFilter has started on this request; otherwise the
    // status is NO_OP.
    Boolean success = (Boolean) request.getAttribute(REQ_ATTR_BASIC_AUTH_SUCCESS);
    if (success == null) {
      return BasicAuthStatus.NO_OP;
    }
    return success ? BasicAuthStatus.SUCCESS : BasicAuthStatus.FAILURE;
  }
}
