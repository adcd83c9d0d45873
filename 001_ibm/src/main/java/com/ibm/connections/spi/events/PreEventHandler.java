package com.ibm.connections.spi.events;

import com.ibm.connections.spi.events.object.mutable.MutableEvent;

/**
 * A pre-commit event handler named in events-config.xml. Its changes to the mutable event reach
 * the event before it is committed. Created, configured and destroyed like an EventHandler.
 */
public interface PreEventHandler {

    void init() throws EventHandlerInitException;

    void handleEvent(MutableEvent event) throws EventHandlerException;

    void destroy();
}
