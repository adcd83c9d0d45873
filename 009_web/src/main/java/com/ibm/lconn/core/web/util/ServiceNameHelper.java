/*
 * Resolves the service.name setting for servlets, filters and requests.
 */
package com.ibm.lconn.core.web.util;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

public class ServiceNameHelper {

  private static final String PARAM_SERVICE_NAME = "service.name";
  
  /**
   * The servlet's own init parameter takes precedence, then the web application's context
   * parameter; the result is null when neither is set.
   */
  public static String getServiceName(ServletConfig servletConfig){
    String serviceName = servletConfig.getInitParameter(PARAM_SERVICE_NAME);
    if( serviceName == null )
      serviceName = getServiceName(servletConfig.getServletContext());
    return serviceName;
  }
  
  /**
   * Same order as for a servlet: the filter's init parameter first, then the context parameter.
   */
  public static String getServiceName(FilterConfig filterConfig){
    String serviceName = filterConfig.getInitParameter(PARAM_SERVICE_NAME);
    if( serviceName == null )
      serviceName = getServiceName(filterConfig.getServletContext());
    return serviceName;
  }
  
  public static String getServiceName(ServletContext servletContext){
    return servletContext.getInitParameter(PARAM_SERVICE_NAME);
  }
  
  /**
   * Reads a request parameter, so its value comes from the client; ServiceRedirectServlet lets it
   * override the configured name.
   */
  public static String getServiceName(ServletRequest req){
    return req.getParameter(PARAM_SERVICE_NAME);
  }
}
