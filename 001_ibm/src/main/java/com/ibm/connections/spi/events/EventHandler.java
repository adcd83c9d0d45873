package com.ibm.connections.spi.events;

import com.ibm.connections.spi.events.object.Event;

/**
 * A post-commit event handler named in events-config.xml. The runtime creates it with its public
 * no-argument constructor, sets each configured property through its bean setter, calls init()
 * before the first event and destroy() on shutdown.
 */
public interface EventHandler {

    void init() throws EventHandlerInitException;

    /** Receives a read-only view of the event. */
    void handleEvent(Event event) throws EventHandlerException;

    void destroy();
}
