package com.ibm.connections.spi.events;

/**
 * Thrown when a handler cannot be created, configured or initialised.
 */
public class EventHandlerInitException extends Exception {

    private static final long serialVersionUID = 1L;

    public EventHandlerInitException(String message) {
        super(message);
    }

    public EventHandlerInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
