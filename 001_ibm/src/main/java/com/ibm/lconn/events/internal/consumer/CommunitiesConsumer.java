package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommunitiesConsumer extends EventNameBasedInternalConsumer {
    
    private static final String CLASS_NAME = CommunitiesConsumer.class.getName();
    private static final Logger LOGGER =  Logger.getLogger(CLASS_NAME);
    
    public static final String NAME = "Communities";
    public static final String JMS_PROP = "communities";
    
    /**
     * Communities consumer : 
     *   o this will deliver the events named by the reader and any event
     *     from another source that has related communities.
     * @param reader
     */
    protected CommunitiesConsumer(EventNameReader reader) {
        super(reader);
        jmsProperty =JMS_PROP;
    }
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public boolean handles(EventConstants.Source source, EventConstants.Type type, String eventName, boolean hasRelatedCommunities) {
        	
    	boolean canHandle = false;

    	//If the source is not Communities but there are related Communities, then handle.
    	if(!(source == EventConstants.Source.COMMUNITIES) && hasRelatedCommunities){
    		canHandle = true;
    	}

    	if(!canHandle){
    		canHandle = super.handles(source, type, eventName, hasRelatedCommunities);
    	}

    	//Log the eventing.
    	if(LOGGER.isLoggable(Level.FINEST)) {
    		LOGGER.logp(Level.FINEST, CLASS_NAME, "handles", 
    				"Event is destined for delivery to " + NAME + ": {0}", canHandle);
    	}

    	return canHandle;
    }
    
    @Override
    public Set<EventConstants.DataSet> getRequiredDataSets(EventConstants.Source source, EventConstants.Type type,
            String eventName) {
        
        // Null means no extra data sets. InternalConsumerMediator skips null results.
        return null;
    }

}
