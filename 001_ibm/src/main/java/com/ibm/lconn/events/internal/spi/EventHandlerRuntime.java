package com.ibm.lconn.events.internal.spi;

import com.ibm.connections.spi.events.EventHandlerException;
import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.connections.spi.events.object.Event;

/**
 * An Event Handler runtime is a wrapper for an Event Handler. If the handler
 * was given only by class name, the event handler will get instantiated before
 * its handleEvent method is invoked.
 * 
 */
public interface EventHandlerRuntime {
    /**
     * Invoke the target event handler.
     * @param event the Event that will be sent to the event handler
     */
    void invoke(Event event) throws EventHandlerException, EventHandlerInitException;

    /** 
     * Destroy this event handler and cleanup all associated resources
     */
    public void destroy();
}
