/*
 * Thread's methods as an interface, implemented by RunnableWrapper so that ThreadWrapper can
 * forward its Thread calls to it.
 */
package com.ibm.lconn.core.concurrent;

public interface IThread {
  public void run();

  public int countStackFrames();

  public void destroy();

  public ClassLoader getContextClassLoader();

  public void interrupt();

  public boolean isInterrupted();

  public void setContextClassLoader(ClassLoader classloader);

  public void start();
}
