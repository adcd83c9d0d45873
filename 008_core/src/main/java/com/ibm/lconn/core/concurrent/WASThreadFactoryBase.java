package com.ibm.lconn.core.concurrent;

import com.ibm.websphere.asynchbeans.EventSource;
import com.ibm.websphere.asynchbeans.WorkManager;

/**
 * Takes a WAS WorkManager and provides threads for the java.util.concurrent utilities.
 */
public abstract class WASThreadFactoryBase {

  /**
   * Event trigger with wm as its listener, so every call on it is delivered to wm.
   */
  private WorkManager wmProxy;

  /**
   * Creates a WorkManager proxy through an event source of the given manager.
   * 
   * @param wm The WorkManager used to start the created threads
   */
  public WASThreadFactoryBase(WorkManager wm) {
    EventSource eventSrc = wm.createEventSource();
    eventSrc.addListener(wm);
    this.wmProxy = (WorkManager) eventSrc.getEventTrigger(WorkManager.class);
  }

  /**
   * Each call returns a new, unstarted thread; start() on it submits the wrapped command to the
   * proxy.
   */
  public Thread newThread(Runnable command) {
    RunnableWrapper r = new RunnableWrapper(command);
    return new ThreadWrapper(wmProxy, r);
  }
}
