/*
 * Keeps one Customization per war path in a concurrent map, plus a global instance that starts as
 * a DefaultCustomization. setInstance registers a war's customization and makes the first one
 * registered the global default. getInstance(warPath) returns that war's entry or, when none is
 * registered, the global instance.
 */
package com.ibm.lconn.core.customization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A convenience class used to hold the customization information for a particular war.
 */
public class ApplicationCustomization {

  private static final Logger log = Logger.getLogger(ApplicationCustomization.class.getName());

  private static final DefaultCustomization DEFAULT = new DefaultCustomization();

  /**
   * Compared by identity with DEFAULT to tell whether any customization has been registered yet.
   */
  private static Customization instance = DEFAULT;
  private static Map<String, Customization> instanceCache = new ConcurrentHashMap<String, Customization>();

  public static void setInstance(String warPath, Customization customization) {
    if (log.isLoggable(Level.FINEST)) {
      log.log(Level.FINEST, "The customization object warPath=" + warPath + " customization=" + customization);
    }

    // ConcurrentHashMap rejects null keys and values, so a null warPath or customization throws
    // NullPointerException here.
    instanceCache.put(warPath, customization);

    // the first registered customization becomes the global default
    if (instance == DEFAULT) {
      instance = customization;
    } else {
      if (log.isLoggable(Level.FINEST)) {
        log.log(Level.FINEST, "The customization object has already been initialized");
      }
    }
  }

  public static Customization getInstance() {
    return instance;
  }

  public static Customization getInstance(String warPath) {
    if (log.isLoggable(Level.FINEST)) {
      log.log(Level.FINEST, "The customization getInstance warPath=" + warPath);
    }

    Customization warInstance = instanceCache.get(warPath);
    // Example: with only /a registered, getInstance("/b") falls back to the global instance, which
    // is /a's customization.
    if (warInstance == null) {
      warInstance = instance;
    }

    if (log.isLoggable(Level.FINEST)) {
      log.log(Level.FINEST, "The customization getInstance warInstance=" + warInstance);
    }

    return warInstance;
  }

}
