package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.EventConstants.DataSet;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Consumer that is intended to handle DELETE events for news cleanup. 
 */
public class NewsCleanupConsumer extends AbstractInternalConsumer {  
        
    /**
     * Accepts only DELETE events and ignores source, name and the activity stream flag. The mobile
     * consumer accepts DELETE as well, so both can receive the same event.
     */
    private static final String CLASS_NAME = NewsCleanupConsumer.class.getName();  
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    private static final String NAME = "NewsCleanupConsumer";
    public static final String JMS_PROP = "news_deleted";
    
    private static Set<DataSet> dataSets = null;
    
    protected NewsCleanupConsumer() {
        
        super();
        
        // Outgoing messages are marked with news_deleted, which differs from the consumer NAME.
        this.jmsProperty = JMS_PROP;
    }

    /**
     * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#getName()
     */
    public String getName() {
        
        return NAME;
    }

    /**
     * The required data sets remain static
     * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#getRequiredDataSets(EventConstants.Source, EventConstants.Type, String)
     */
	public Set<DataSet> getRequiredDataSets(Source source, Type type,
			String eventName) {
		// The static dataSets field is never assigned, so every call returns null.
		return dataSets;
	}

	/** 
	 * An event is destined for the NewsCleanupConsumer if, and only if:
	 * <ul>
	 *  <li>It is for a DELETE event</li>
	 * </ul>
	 * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#handles(EventConstants.Source, EventConstants.Type, String, boolean)
	 */
    public boolean handles(Source source, Type type, String eventName, boolean isActivityStream) {
        // Comparing references is enough for enum constants, and a null type gives false.
        boolean result = false;      
        
        // Check whether this is a DELETE event
        result = (type == Type.DELETE);
    	
    	if(LOGGER.isLoggable(Level.FINEST)) {    	
    		LOGGER.logp(Level.FINEST, CLASS_NAME, "handles", "Event is destined for news cleanup consumption: {0}", result);
    	}
		
        return result;        
    }
}
