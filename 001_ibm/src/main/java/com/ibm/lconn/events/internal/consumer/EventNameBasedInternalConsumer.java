/*
 * Base for consumers that decide delivery from a set of event names alone. The set is loaded from
 * an EventNameReader when the object is built; source, type and related communities do not affect
 * the decision.
 */
package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class EventNameBasedInternalConsumer extends AbstractInternalConsumer {

    private static final String CLASS_NAME = EventNameBasedInternalConsumer.class.getName();
    private static final Logger LOGGER =  Logger.getLogger(CLASS_NAME);
    
    private Set<String> eventNames = null;
    
    protected EventNameBasedInternalConsumer(EventNameReader reader) {
        
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, "EventNameBasedInternalConsumer", 
              "Loading event names for internal handler " + getName());   
        }
        
        // The set is read once here and kept for the lifetime of this consumer.
        eventNames = reader.readEventNames();
        
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.exiting(CLASS_NAME, "EventNameBasedInternalConsumer", 
              "Loaded event names for internal handler " + getName());   
        }
    }
    
    @Override
    public boolean handles(EventConstants.Source source, EventConstants.Type type, String eventName, boolean hasRelatedCommunities) {
        
        boolean canHandle = isEventConsumed(eventName);
        
        if(LOGGER.isLoggable(Level.FINEST)){
            LOGGER.logp(Level.FINEST, CLASS_NAME, "handles", 
              "Event {0} is destined for {1}: {2}", new Object[]{
                  eventName, getName(), canHandle});   
        }
        
        return canHandle;
    }
    
    /**
     * Lowercases the incoming name before the lookup, so it matches only names the reader supplied
     * in lowercase; for example "FileCreated" is looked up as "filecreated". A null name throws
     * NullPointerException.
     */
    boolean isEventConsumed(String eventName){
        return eventNames.contains(eventName.toLowerCase());
    } 
}
