/*
 * Runs each command on the wrapped Executor through a WebSphere event-source trigger instead of
 * handing the Runnable over directly.
 */
package com.ibm.lconn.core.concurrent;

import com.ibm.websphere.asynchbeans.EventSource;
import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.concurrent.Executor;

public class ContextExecutor implements java.util.concurrent.Executor {

  protected WorkManager workManager;
  protected Executor executor;
  
  public ContextExecutor(WorkManager wm, Executor executor) {
    this.workManager = wm;
    this.executor = executor;
  }
  
  public void execute(Runnable command) {
	  // A fresh event source per call holds only this command as listener, so the trigger runs
	  // just it.
	  EventSource eventSrc = workManager.createEventSource();
	  eventSrc.addListener(command);
	  Runnable trapped = (Runnable) eventSrc.getEventTrigger(Runnable.class);
	  executor.execute(trapped);
  }
}
