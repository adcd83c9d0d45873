package com.ibm.lconn.core.web.auth;

import com.ibm.lconn.core.util.EnvironmentType;
import com.ibm.lconn.core.web.auth.tcimpl.TcLCLoginServiceFactoryImpl;
import com.ibm.lconn.core.web.auth.wasimpl.WasLCLoginServiceFactoryImpl;

import java.util.Properties;

/**
 * Abstract factory for login services; the implementation is chosen by the
 * environment type (WebSphere or other).
 *
 */
public abstract class LCLoginServiceFactory {
  private static LCLoginServiceFactory instance;
  
  static {
    // The implementation is chosen once, when the class loads, from the environment type. Every
    // later call to getInstance() returns that same object.
    if ( EnvironmentType.getType() == EnvironmentType.WEBSPHERE ) {
      instance = new WasLCLoginServiceFactoryImpl();
    }
    else {
      instance = new TcLCLoginServiceFactoryImpl();
    }
  }

  /**
   * The login.config.name property is a special property used to create the LoginContext   
   */
  public static final String LOGIN_NAME_KEY = "login.config.name";
  
  /**
   * Whether or not "login.create.cookie.disabled" is used in the URLConnectionLoginServiceImpl
   * It is in the below constant only as a convenience.  
   */
  public static final String HANDLE_COOKIES_KEY = "login.create.cookie.disabled"; 
  
  /**
   * Source byte character set used by URLConnectionLoginServiceImpl to convert credentials
   */
  public static final String LOGIN_SOURCE_BYTE_CHARESET_KEY = "login.source.byte.charset";

  /**
   * Target byte character set used by URLConnectionLoginServiceImpl to convert credentials
   */
  public static final String LOGIN_TARGET_BYTE_CHARESET_KEY = "login.target.byte.charset";
  
  /**
   * Basic authentication character set used by JndiLoginServiceImpl to convert credentials
   */
  public static final String LOGIN_BASIC_AUTH_CHARSET_KEY = "login.basic.byte.charset";
  
  /**
   * Creates an implementation of the <code>LCLoginService</code> according to the configuration defined by <code>properties</code>
   * @param properties configuration of the login service
   * @return LCLoginService
   */
  public abstract LCLoginService createLoginService(Properties properties);
  
  /**
   * Returns the shared factory. No new instance is created per call.
   */
  public static LCLoginServiceFactory getInstance() {
    return instance;
  }
}
