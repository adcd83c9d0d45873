package com.ibm.lconn.events.internal.spi;

import com.ibm.connections.spi.events.EventHandler;
import com.ibm.connections.spi.events.EventHandlerException;
import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.connections.spi.events.object.Event;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An Event Handler runtime is a wrapper for an Event Handler. If the handler
 * was given only by class name, the event handler will get instantiated before
 * its handleEvent method is invoked.
 * 
 */
public class EventHandlerRuntimeImpl extends AbstractEventHandlerRuntimeImpl implements EventHandlerRuntime {
    private static final String CLASS_NAME = EventHandlerRuntimeImpl.class.getName();
    private static final Logger LOGGER =  Logger.getLogger(CLASS_NAME);
    
    /**
     * Supplied by the first constructor; stays null until instantiateHandler runs when only a
     * class name was given.
     */
    private EventHandler eventHandler;
    
    /**
     * Constructor for event handlers where we already have an event handler
     * instance.
     * @param name
     * @param eventHandler
     * @param properties
     */
    public EventHandlerRuntimeImpl(String name, EventHandler eventHandler, Properties properties) {
        super(name, properties);
        this.eventHandler = eventHandler;
    }
    
    /**
     * Constructor for event handlers where we only have
     * the event handler classname.
     * @param name
     * @param className
     * @param properties
     */
    public EventHandlerRuntimeImpl(String name, String className, Properties properties) {
        super(name, className, properties);
    }

    /**
     * @see com.ibm.lconn.events.internal.spi.EventHandlerRuntime#invoke
     */
    @Override
    public void invoke(Event event) throws EventHandlerException, EventHandlerInitException {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "invoke", new Object[]{name, event});
        }
        
        // Lazy set-up before the first event. If set-up throws, isInstantiated stays false and the
        // next invoke tries again, reusing any instance already created.
        if (!isInstantiated) {            
            instantiateHandler();
        }
        
        // invoke
        eventHandler.handleEvent(event);
        
        if  (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "invoke");
        }
    }
    
    /**
     * Order matters: properties are applied before init() so the handler sees its configuration
     * there, and isInstantiated is set only after init() returns normally.
     */
    private void instantiateHandler() throws EventHandlerInitException {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "instantiateHandler");
        }

        // instantiate
        if (eventHandler == null) {     
            // An instance passed to the constructor is kept and never replaced.
            eventHandler = (EventHandler)createHandler(EventHandler.class);
        }

        // set properties
        setProperties(eventHandler);
        
        // call init
        eventHandler.init();
                    
        isInstantiated = true;
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLASS_NAME, "init", "Successfully instantiated and configured event handler {0}", name);
        }
        if  (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "instantiateHandler", isInstantiated);
        }
    }

    /** 
     * @see com.ibm.lconn.events.internal.spi.EventHandlerRuntime#destroy
     */
    @Override
    public void destroy() {
        if  (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "destroy");
        }        

        // destroy() reaches only a handler whose init() completed. Failures are logged, not
        // thrown, and the flag is cleared regardless, so a later invoke runs setProperties and
        // init() again on the same instance.
        if (isInstantiated) {
            try {
                eventHandler.destroy();
            } catch (Throwable t) {
                if (LOGGER.isLoggable(Level.WARNING)) {
                    String msg = String.format("An exception occured when invoking destroy() on event handler %s. See nested exception for details", name);
                    LOGGER.logp(Level.WARNING, CLASS_NAME, "destroy", msg, t);
                }
            } finally {
                isInstantiated = false;
            }
        }
        
        if  (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "destroy");
        }        
    }
}
