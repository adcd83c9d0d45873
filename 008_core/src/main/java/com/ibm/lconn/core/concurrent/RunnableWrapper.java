/*
 * Adapts a Runnable into a WebSphere Work item that also answers Thread-style queries. run()
 * records the executing thread and wakes any waiters, and the accessors block in getThread() until
 * that thread is known, then delegate to it. An interrupt of the caller while it waits becomes an
 * IllegalStateException with the InterruptedException as its cause.
 */
package com.ibm.lconn.core.concurrent;

import com.ibm.websphere.asynchbeans.Work;

public class RunnableWrapper implements IThread, Work {

  private Runnable command;

  // the thread actually running the command, set once run() begins
  private Thread t = null;

  public RunnableWrapper(Runnable command) {
    this.command = command;
  }

  public void run() {
    // Publishing the thread under the lock and calling notifyAll releases callers blocked in
    // getThread() before the command starts.
    synchronized (this) {
      t = Thread.currentThread();
      notifyAll();
    }
    command.run();
  }

  /**
   * Blocks the caller until run() has stored the executing thread; the wait holds this object's
   * monitor, so it pairs with the notifyAll in run().
   */
  private synchronized Thread getThread() throws InterruptedException {
    try {
      if (t == null) {
        wait();
      }
      return t;
    } catch (InterruptedException e) {
      throw e;
    }
  }

  public int countStackFrames() {
    try {
      return getThread().countStackFrames();
    } catch (InterruptedException e) {
      // Converts the checked InterruptedException into an unchecked one, since the mirrored Thread
      // method declares none.
      IllegalStateException e1 = new IllegalStateException("Thread was interrupted prior to running the command.");
      e1.initCause(e);
      throw e1;
    }
  }

  public void destroy() {
    try {
      // Thread.destroy() was never implemented and is gone from the JDK: it always failed.
      getThread();
      throw new UnsupportedOperationException("Thread.destroy");
    } catch (InterruptedException e) {
      IllegalStateException e1 = new IllegalStateException("Thread was interrupted prior to running the command.");
      e1.initCause(e);
      throw e1;
    }
  }

  public ClassLoader getContextClassLoader() {
    try {
      return getThread().getContextClassLoader();
    } catch (InterruptedException e) {
      IllegalStateException e1 = new IllegalStateException("Thread was interrupted prior to running the command.");
      e1.initCause(e);
      throw e1;
    }
  }

  public void interrupt() {
    try {
      getThread().interrupt();
    } catch (InterruptedException e) {
      IllegalStateException e1 = new IllegalStateException("Thread was interrupted prior to running the command.");
      e1.initCause(e);
      throw e1;
    }
  }

  public boolean isInterrupted() {
    try {
      return getThread().isInterrupted();
    } catch (InterruptedException e) {
      IllegalStateException e1 = new IllegalStateException("Thread was interrupted prior to running the command.");
      e1.initCause(e);
      throw e1;
    }
  }

  public void setContextClassLoader(ClassLoader classloader) {
    try {
      getThread().setContextClassLoader(classloader);
    } catch (InterruptedException e) {
      IllegalStateException e1 = new IllegalStateException("Thread was interrupted prior to running the command.");
      e1.initCause(e);
      throw e1;
    }

  }

  public void start() {
    // Intentionally does nothing; the work is started through the WorkManager.
  }

  /**
   * Work.release() is answered by interrupting the running thread, which first waits until run()
   * has begun.
   */
  public void release() {
    interrupt();
  }
}
