/*
 * At context start, copies each property of the optional restConfig.properties into the
 * unauthenticated-roles map as a boolean. A missing file, or one that fails to load, leaves the
 * map as it was.
 */
package com.ibm.lconn.core.web.auth.tcimpl;

import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.IOUtils;

/**
 * Roles open to unauthenticated users outside WebSphere: read from the web module's
 * /WEB-INF/debug.props/restConfig.properties, one role a line as role=true; no file, no such
 * roles.
 */
public class TcLCRestSecurityHelperConfigDelegate extends LCRestSecurityHelper.ConfigDelegate {

  public static final String REST_CONFIG_FILE = "/WEB-INF/debug.props/restConfig.properties";

  private static final Logger LOG = Logger.getLogger(TcLCRestSecurityHelperConfigDelegate.class.getName());

  @Override
  public void contextInitialized(Map<String, Boolean> unAuthRoles, ServletContextEvent sce) {
    // If no such resource exists, the caller's map is left unchanged.
    InputStream is = sce.getServletContext().getResourceAsStream(REST_CONFIG_FILE);
    if (is == null) {
      return;
    }
    try {
      Properties roles = new Properties();
      roles.load(is);
      for (String role : roles.stringPropertyNames()) {
        // parseBoolean treats every value but "true", ignoring case, as false, so "yes" records
        // false; a role already in the map is overwritten.
        unAuthRoles.put(role, Boolean.parseBoolean(roles.getProperty(role)));
      }
    } catch (IOException e) {
      // A load failure leaves roles empty, so nothing is put into the map.
      LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce) {
  }
}
