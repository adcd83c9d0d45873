package com.ibm.connections.spi.events;

/**
 * Thrown by a handler that fails to handle an event; it reaches the caller that raised the event.
 */
public class EventHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public EventHandlerException(String message) {
        super(message);
    }

    public EventHandlerException(String message, Throwable cause) {
        super(message, cause);
    }

    public EventHandlerException(Throwable cause) {
        super(cause);
    }
}
