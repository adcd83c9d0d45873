package com.ibm.lconn.events.internal.spi.sync;

import com.ibm.connections.spi.events.EventHandlerException;
import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.connections.spi.events.object.mutable.MutableEvent;

/**
 * Wraps one pre-event handler. invoke may create and initialise the handler first, which is why it
 * can throw EventHandlerInitException.
 */
public interface PreEventHandlerRuntime {

	/**
	 * Invokes this handler to handle the given event.
	 * 
	 * @param event
	 * @throws EventHandlerException
	 * @throws EventHandlerInitException
	 */
	public void invoke(MutableEvent event) throws EventHandlerException, EventHandlerInitException;

	/**
	 * Cleans up any handler-managed resources.
	 */
	public void destroy();
}
