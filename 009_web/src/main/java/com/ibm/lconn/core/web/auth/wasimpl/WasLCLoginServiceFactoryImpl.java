package com.ibm.lconn.core.web.auth.wasimpl;

import com.ibm.lconn.core.web.auth.LCLoginService;
import com.ibm.lconn.core.web.auth.LCLoginServiceFactory;

import java.util.Properties;

/**
 * Factory for obtaining the WebSphere login service implementation.
 */
public class WasLCLoginServiceFactoryImpl extends LCLoginServiceFactory {
  /**
   * Create a login service
   * @param props - <CODE>Properties</CODE> - may be <CODE>null</CODE>
   * @return <CODE>LCLoginService</CODE> instance
   */
  @Override
  public LCLoginService createLoginService (Properties props) {    
	//call the constructor for WasLCLoginServiceImpl
    if (null==props) props = new Properties ();
    return new WasLCLoginServiceImpl (props);
  }
}
