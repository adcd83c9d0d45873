package com.ibm.lconn.core.web.util;

import com.ibm.websphere.management.AdminServiceFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * WebSphere settings that the web library reads from the cell's configuration folder
 * ${user.install.root}/config/cells/&lt;cell&gt;: the single sign-on domain (security.xml) and the
 * secure port of each web container port (serverindex.xml of each node: the port of
 * WC_&lt;name&gt; maps to the port of WC_&lt;name&gt;_secure).
 */
public final class WASConfigHelper {

  private WASConfigHelper() {
  }

  private static File getCellDir() {
    return new File(System.getProperty("user.install.root"), "config" + File.separator + "cells" + File.separator
        + AdminServiceFactory.getAdminService().getCellName());
  }

  /**
   * @return the domain of the single sign-on cookies, null if none is configured
   */
  public static String getSSODomain() {
    try {
      return new XMLConfiguration(new File(getCellDir(), "security.xml")).getString("singleSignon[@domainName]");
    } catch (ConfigurationException e) {
      return null;
    }
  }

  /**
   * @return the secure port of each web container port, keyed by the port as a string
   */
  public static Map<String, Integer> getSslPortAssociations() {
    Map<String, Integer> ports = new HashMap<String, Integer>();
    File[] nodes = new File(getCellDir(), "nodes").listFiles();
    for (int n = 0; nodes != null && n < nodes.length; n++) {
      File serverIndex = new File(nodes[n], "serverindex.xml");
      if (!serverIndex.isFile()) continue;
      try {
        Map<String, String> byName = new HashMap<String, String>();
        List<HierarchicalConfiguration> endpoints = new XMLConfiguration(serverIndex).configurationsAt("serverEntries.specialEndpoints");
        for (HierarchicalConfiguration endpoint : endpoints) {
          byName.put(endpoint.getString("[@endPointName]"), endpoint.getString("endPoint[@port]"));
        }
        for (Map.Entry<String, String> e : byName.entrySet()) {
          String secure = byName.get(e.getKey() + "_secure");
          if (e.getKey() != null && e.getKey().startsWith("WC_") && secure != null) {
            ports.put(e.getValue(), Integer.valueOf(secure));
          }
        }
      } catch (ConfigurationException e) {
        // a node whose index cannot be read adds no ports
      }
    }
    return Collections.unmodifiableMap(ports);
  }
}
