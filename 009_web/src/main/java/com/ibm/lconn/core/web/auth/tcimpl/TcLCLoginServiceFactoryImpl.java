package com.ibm.lconn.core.web.auth.tcimpl;

import com.ibm.lconn.core.web.auth.LCLoginService;
import com.ibm.lconn.core.web.auth.LCLoginServiceFactory;

import java.util.Properties;

/**
 * Factory of the login service outside WebSphere: the servlet container logs the user in.
 */
public class TcLCLoginServiceFactoryImpl extends LCLoginServiceFactory {

  /**
   * @param props - <CODE>Properties</CODE> - may be <CODE>null</CODE>
   */
  @Override
  public LCLoginService createLoginService(Properties props) {
    if (null == props) props = new Properties();
    return new TcLCLoginServiceImpl(props);
  }
}
