package com.ibm.lconn.core.web.auth.tcimpl;

import com.ibm.lconn.core.web.auth.LCLoginService;

import java.security.Principal;
import java.util.Properties;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Login service outside WebSphere: logs the request in through the servlet container's own
 * login (HttpServletRequest.login), against the container's user realm.
 */
final class TcLCLoginServiceImpl implements LCLoginService {

  private static final Log LOG = LogFactory.getLog(TcLCLoginServiceImpl.class);

  private final Properties props;

  TcLCLoginServiceImpl(Properties props) {
    this.props = props;
  }

  /**
   * @return the principal of the logged-in user
   * @throws FailedLoginException if the user name or password is missing or the container
   *           rejects them
   */
  @Override
  public Principal login(HttpServletRequest request, HttpServletResponse response, String userName, String password)
      throws LoginException {
    if (userName == null || password == null || password.length() == 0) {
      throw new FailedLoginException("empty credentials");
    }
    try {
      request.login(userName, password);
    } catch (ServletException e) {
      if (LOG.isDebugEnabled()) LOG.debug("Login failed for user: " + userName, e);
      FailedLoginException fle = new FailedLoginException(e.getMessage());
      fle.initCause(e);
      throw fle;
    }
    return request.getUserPrincipal();
  }

  @Override
  public Properties getLoginServiceProperties() {
    return new Properties(props);
  }
}
