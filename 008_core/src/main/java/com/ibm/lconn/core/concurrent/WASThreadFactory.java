package com.ibm.lconn.core.concurrent;

import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.concurrent.ThreadFactory;

/**
 * Takes a WAS WorkManager and provides threads for the java.util.concurrent utilities.
 */
public class WASThreadFactory extends WASThreadFactoryBase implements ThreadFactory {

  /**
   * @param wm The WorkManager used to start the created threads
   */
  public WASThreadFactory(WorkManager wm) {
    // Threads are started through the base class's WorkManager proxy, not through wm directly.
    super( wm );
  }
}
