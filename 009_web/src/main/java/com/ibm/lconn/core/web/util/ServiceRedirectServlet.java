/*
 * Sends HTTP redirects into a service. init fixes the service name and whether SSL is forced, and
 * service reads those fields, so init must run first. service targets either the service's
 * configured URL or the path and query of a redirect parameter. Configuration failures become
 * ServletException.
 */
package com.ibm.lconn.core.web.util;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.web.resources.Messages;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.util.URIUtil;

/**
 * Generic servlet which can either redirect to a service's root or, via a redirect parameter, to a specific page.
 */
public class ServiceRedirectServlet extends HttpServlet {
  /**
   * Charset used when the query of a redirect that could not be parsed is encoded.
   */
  static private final String CHARSET = "UTF-8";
  
  static private final Logger log = Logger.getLogger(ServiceRedirectServlet.class.getName());

  static private final long serialVersionUID = 1l;

  /**
   * Set in init; protected so subclasses can change them.
   */
  protected String initServiceName;
  protected boolean useRelativePath;
  protected boolean requireSsl;

  /**
   * Log the message and throw a new ServletException.
   */
  final protected ServletException initError(String msgKey, Exception cause, String... args) throws ServletException {
    final String msg = Messages.getBundle().getString(msgKey, args);
    if (log.isLoggable(Level.WARNING))
      log.logp(Level.WARNING, ServiceRedirectServlet.class.getName(), "initError", msg);
    throw new ServletException(msg, cause);
  }

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    initServiceName = ServiceNameHelper.getServiceName(config);
    if (initServiceName == null) {
      throw new ServletException("No service name defined on servlet or in WAR");
    }
    // Always use the relative http redirect parameter
    useRelativePath = true;

    try{
      // Reads the enabled attribute of forceConfidentialCommunications, defaulting to false; a
      // null anywhere in this call chain is caught and reported the same way as a configuration
      // error.
      requireSsl = VenturaConfigurationProvider.Factory.getInstance().getGlobalConfiguration().getBoolean("forceConfidentialCommunications[@enabled]", false);
    } catch (VenturaConfigException e) {
        throw initError("error.global.config", e);
    } catch (NullPointerException e) {
      throw initError("error.global.config", e);
    }
  }

  /**
   * Redirects to the service's root URL or, if a "redirect" parameter is given, to the path and query of that parameter.
   */
  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    StringBuilder uriBuilder = new StringBuilder(50);
    try {
      String serviceName = this.initServiceName;
      // A service.name request parameter overrides the configured one, so ?service.name=x
      // redirects into service x.
      String requestServiceName = ServiceNameHelper.getServiceName(request);
      if(requestServiceName != null){
        serviceName = requestServiceName;
      }
      String redirect = request.getParameter("redirect");
      if (redirect != null) {
        if (log.isLoggable(Level.FINER))
          log.logp(Level.FINER, ServiceRedirectServlet.class.getName(), "service", "Requested redirect to {0}", redirect);
        // If parsing the redirect fails, path and query stay null
        String redirectPath = null;
        String redirectQuery = null;
        try{
          URI redirectUri;
          try{
            // If the first parse fails, the query is encoded and parsed again; a second failure is
            // caught below and leaves path and query null.
            redirectUri = new URI(redirect);
          }catch (URISyntaxException ee){
            // Try encoding the query and parsing it again
            redirectUri = new URI(URIUtil.encodeQuery(redirect, CHARSET));
          }
          // Normalizing removes dot segments: "/a/./b/../c?x=1" gives raw path "/a/c" and raw
          // query "x=1". Only the path and query are passed on, and the redirect's scheme,
          // authority and fragment are dropped.
          URI normUri = redirectUri.normalize();
          redirectPath = normUri.getRawPath(); 
          redirectQuery = normUri.getRawQuery();
        }catch (URISyntaxException e){
          if (log.isLoggable(Level.FINER))
            log.logp(Level.FINER, ServiceRedirectServlet.class.getName(), "service", "Unable to process requested redirect", e);
        }
        
        // Determine base URL, depending on whether we are using relative or absolute paths
        if (!this.useRelativePath) {
          final VenturaConfigurationProvider vConfig = VenturaConfigurationProvider.Factory.getInstance();
          final URI baseUri;
          // Uses the secure service URL when SSL is forced or the request came over HTTPS.
          if (this.requireSsl || request.isSecure()) {
            baseUri = vConfig.getSecureServiceURL(serviceName).toURI();
          } else {
            baseUri = vConfig.getServiceURL(serviceName).toURI();
          }
          // Scheme and authority come from the configured base, while path and query come from the
          // redirect parameter.
          LCUrlUtil.buildRawUri(uriBuilder, baseUri.getScheme(), baseUri.getRawAuthority(), redirectPath, redirectQuery, null);
        } else {
          LCUrlUtil.buildRawUri(uriBuilder, null, null, redirectPath, redirectQuery, null);
        }
      } else {
        // Without a redirect parameter, the full configured service URL is used as is, with the
        // secure one chosen by the same rule as above.
        final VenturaConfigurationProvider vConfig = VenturaConfigurationProvider.Factory.getInstance();
        final URL baseUrl;
        if (this.requireSsl || request.isSecure()) {
          baseUrl = vConfig.getSecureServiceURL(serviceName);
        } else {
          baseUrl = vConfig.getServiceURL(serviceName);
        }
        uriBuilder.append(baseUrl.toExternalForm());
      }
    } catch (URISyntaxException e) {
      throw new ServletException(e);
    } catch (VenturaConfigException e) {
      throw new ServletException(e);
    }

    if (log.isLoggable(Level.FINER))
      log.logp(Level.FINER, ServiceRedirectServlet.class.getName(), "service", "Redirecting to {0}", uriBuilder);
    // By the servlet API, the container turns a relative location into an absolute one before
    // sending it.
    response.sendRedirect(uriBuilder.toString());
  }
}
