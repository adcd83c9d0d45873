/*
 * Checked exception for an invalid event handler configuration; its four constructors pass no
 * arguments, a message, a cause, or both straight to Exception.
 */
package com.ibm.lconn.events.internal.config;

/**
 * Exception for invalid event handler configurations.
 *
 */
public class EventHandlerConfigException extends Exception {
  private static final long serialVersionUID = 5312820132955968013L;

  public EventHandlerConfigException() {
    super();
  }

  public EventHandlerConfigException(String message) {
    super(message);
  }
  
  public EventHandlerConfigException(Throwable cause) {
    super(cause);
  }
  
  public EventHandlerConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}
