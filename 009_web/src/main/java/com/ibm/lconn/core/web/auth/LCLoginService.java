package com.ibm.lconn.core.web.auth;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface that be implemented by URL provider specific implementations. 
 */
public interface LCLoginService {
  
  /**
   * This method handles the login in request passing the user credentials and request/response objects
   * to the underlying login service implementation.
     
     This method is called outside the context of the servlet thread, that means that if the 
     event is inflight before a dispatch then any information stored in ThreadLocal and then used 
     after the dispatch will be lost. Therefore if the implementation needs to use info stored in ThreadLocal
     then the info needs to be passed back to the servlet thread in the return object.
   * 
   * @param request request object
   * @param response corresponding response object
   * @param userName username
   * @param password password
   * 
   * @throws FailedLoginException is thrown when the login fails. This can happen for a number of reasons
   * including: If the username is null, if the password is null or if the password is incorrect. 
   * 
   * @throws AccountExpiredException is thrown when the user account has expired
   * 
   * @throws CredentialExpiredException is thrown when the users credentials have expired
   * 
   * @throws AccountLockedException is thrown when the user account has been locked
   * 
   * @throws AccountNotFoundException is thrown when the user account can not be found in the directory
   * 
   * @throws GeneralSecurityException if some other exception occurs.
   * 
   * @return Object that needs to passed back to the servlet thread. This object can be
   * null if there is no need to send anything back.
   *   
   */
  public Object login(HttpServletRequest request, HttpServletResponse response, String userName, String password) throws LoginException, GeneralSecurityException;
  
  /**
   * Method used to retrieve a Properties object containing properties used to parameterize the login service
   * 
   * @return Properties to parameterize the login service
   */
  Properties getLoginServiceProperties();
}
