/*
 * Ties the event subsystem to the web application's lifecycle. On startup it reads the pre- and
 * post-event handler sets from EventConfigParser and passes them to Events.init: the sync mediator
 * gets both sets, the async mediator gets only the post handlers, and the consumer mediator comes
 * from its factory. On shutdown it reads the same sets again and calls destroy on each handler,
 * pre handlers before post handlers. A configuration error is logged as a warning, and the
 * listener carries on with whatever sets it obtained.
 */
package com.ibm.lconn.events.internal.enable;

import com.ibm.lconn.events.internal.config.AbstractEventHandler;
import com.ibm.lconn.events.internal.config.EventConfigParser;
import com.ibm.lconn.events.internal.config.EventHandlerConfigException;
import com.ibm.lconn.events.internal.consumer.InternalConsumerMediatorFactory;
import com.ibm.lconn.events.internal.impl.Events;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;
import com.ibm.lconn.events.internal.spi.async.AsyncSPIMediator;
import com.ibm.lconn.events.internal.spi.sync.SyncSPIMediator;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class EventInitContextListener implements ServletContextListener {

    private static final String CLASS_NAME = EventInitContextListener.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(EventInitContextListener.class);

    /**
     * Invokes the destroy method on all event handlers that
     * should be invoked on this application server.
     */
    @Override
    public void contextDestroyed(ServletContextEvent paramServletContextEvent) {
    	if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "contextInitialized", paramServletContextEvent);
        }
    	
    	// These empty defaults keep shutdown working when parsing fails. If getPreEventHandlers
    	// throws, both sets stay empty. If only getPostEventHandlers throws, the parsed pre set is
    	// kept and the post set stays empty.
    	LinkedHashSet preEventHandlers = new LinkedHashSet();
    	HashSet postEventHandlers = new HashSet();
    	
    	try {
    		preEventHandlers = EventConfigParser.getPreEventHandlers();
    		postEventHandlers = EventConfigParser.getPostEventHandlers();
    	} catch(EventHandlerConfigException e) {
    		if(LOGGER.isLoggable(Level.WARNING)) {
            	String message = bundle.getString("warning.events.config.file.error");
            	LOGGER.logp(Level.WARNING, CLASS_NAME, "contextInitialized", message, e);
            }
    	}
    	
    	// Pre handlers are destroyed first, then post handlers.
    	invokeDestroyHandlers(preEventHandlers);
    	invokeDestroyHandlers(postEventHandlers);
        
        if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "contextInitialized");
        }
    }
    
    private void invokeDestroyHandlers(Set<? extends AbstractEventHandler> eventHandlers) {
    	// A null set is skipped. Each destroy call is wrapped in a catch of Throwable, so a
    	// failing handler is logged and the remaining handlers are still destroyed.
    	if(eventHandlers != null) {
    		for (AbstractEventHandler eventHandler : eventHandlers) {
    			try {
    				eventHandler.destroy();
    			} catch(Throwable t) {
    				if(LOGGER.isLoggable(Level.WARNING)) {
    					String message = String.format("An error occurred when invoking detroy on event handler with name %s", eventHandler.getName());
    					LOGGER.logp(Level.WARNING, CLASS_NAME, "contextInitialized", message, t);	
    				}
    			}
    		}
    	}
    }

    /**
     * Finds all event handlers that should be invoked on this
     * application server, and initialises the SPI and
     * Consumer impls with them.
     */
    @Override
    public void contextInitialized(ServletContextEvent paramServletContextEvent) {
        if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "contextInitialized", paramServletContextEvent);
        }
        
        // As in contextDestroyed, a configuration error leaves empty sets here, so Events.init
        // still runs, just without the handlers from the set that failed.
        LinkedHashSet preEventHandlers = new LinkedHashSet();
    	HashSet postEventHandlers = new HashSet();
    	
    	try {
    		preEventHandlers = EventConfigParser.getPreEventHandlers();
    		postEventHandlers = EventConfigParser.getPostEventHandlers();
    	} catch(EventHandlerConfigException e) {
    		if(LOGGER.isLoggable(Level.WARNING)) {
            	String message = bundle.getString("warning.events.config.file.error");
            	LOGGER.logp(Level.WARNING, CLASS_NAME, "contextInitialized", message, e);
            }
    	}
        
        // The post handler set is shared by both mediators, while pre handlers reach only the
        // synchronous path.
        Events.init(new SyncSPIMediator(preEventHandlers, postEventHandlers),
                new AsyncSPIMediator(postEventHandlers),
                InternalConsumerMediatorFactory.getInternalConsumerMediator());
        
        if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "contextInitialized");
        }
    }
}
