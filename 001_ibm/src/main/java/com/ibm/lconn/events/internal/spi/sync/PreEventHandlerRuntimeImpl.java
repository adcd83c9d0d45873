/*
 * Wraps a PreEventHandler so that it is set up lazily and then invoked with a mutable event. A
 * runtime is built either around an existing handler instance or around a class name, in which
 * case the parent's createHandler makes the handler object on the first invoke. Before the first
 * handleEvent call, invoke passes the runtime's properties to the handler and calls its init, then
 * sets the instantiated flag so later calls skip that setup. destroy forwards to the handler only
 * after a successful setup, and logs rather than rethrows any failure.
 */
package com.ibm.lconn.events.internal.spi.sync;

import com.ibm.connections.spi.events.EventHandlerException;
import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.connections.spi.events.PreEventHandler;
import com.ibm.connections.spi.events.object.mutable.MutableEvent;
import com.ibm.lconn.events.internal.spi.AbstractEventHandlerRuntimeImpl;
import com.ibm.lconn.events.internal.spi.EventHandlerRuntimeImpl;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PreEventHandlerRuntimeImpl extends AbstractEventHandlerRuntimeImpl implements PreEventHandlerRuntime {
	/**
	 * Log records from this class are written under EventHandlerRuntimeImpl's name and logger.
	 */
	private static final String CLASS_NAME = EventHandlerRuntimeImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	private PreEventHandler eventHandler; 
	
	public PreEventHandlerRuntimeImpl(String name, PreEventHandler eventHandler, Properties properties) {
		super(name, properties);
		this.eventHandler = eventHandler;
	}
	
	/**
	 * Class name constructor - the handler is created on first invocation.
	 * 
	 * @param name
	 * @param clazzName
	 * @param properties
	 */
	public PreEventHandlerRuntimeImpl(String name, String clazzName, Properties properties) {
		super(name, clazzName, properties);
	}

	@Override
	public void invoke(MutableEvent event) throws EventHandlerException, EventHandlerInitException {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "invoke", new Object[]{ this.name, event });
		}
		
		// If setup throws, the flag stays false and handleEvent is not reached, so the next invoke
		// repeats the whole setup.
		if (!isInstantiated)
			instantiateHandler();
		
		this.eventHandler.handleEvent(event);
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "invoke");
		}
	}
	
	/**
	 * Instantiate and configure the SPI event handler
	 * @throws EventHandlerInitException 
	 */
	private void instantiateHandler() throws EventHandlerInitException {
		if (LOGGER.isLoggable(Level.FINER)) {
	        LOGGER.entering(CLASS_NAME, "instantiateHandler");
	    }
		
		// With the class-name constructor the field is still null here; a handler given to the
		// other constructor is kept, yet it still receives properties and init below.
		if (this.eventHandler == null) {
			eventHandler = (PreEventHandler)createHandler(PreEventHandler.class);
		}

		//Call setProperties to initialize the eventHandler.properties
		setProperties(eventHandler);
		
		eventHandler.init();
		// Set only after init returns normally, so a handler whose init failed counts as not
		// instantiated.
		isInstantiated = true;
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, "init", "Successfully instantiated and configured event handler {0}", this.name);
		}
		if (LOGGER.isLoggable(Level.FINER)) {
	        LOGGER.exiting(CLASS_NAME, "instantiateHandler", isInstantiated);
	    }
	}
		
	@Override
	public void destroy() {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "destroy");
		}

		// A handler that never completed init is not destroyed.
		if(isInstantiated){
			try {
				this.eventHandler.destroy();
			} catch (Throwable t) {
				if (LOGGER.isLoggable(Level.WARNING)) {
					String message = String.format("An exception occured when invoking destroy() on event handler %s. See nested exception for details", this.name); 
					LOGGER.logp(Level.WARNING, CLASS_NAME, "destroy", message, t);
				}
			}
		}
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "destroy");
		}
	}

}
