package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants.DataSet;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Consumer that is intended to handle notification events. 
 */
public class NotificationConsumer extends AbstractInternalConsumer {  
        
    /**
     * Accepts only NOTIFY events and asks for the NOTIFICATION data set alone.
     */
    private static final String CLASS_NAME = NotificationConsumer.class.getName();  
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    private static final String NAME = "NotificationConsumer";
    public static final String JMS_PROP = "news_notification";
    
    private static Set<DataSet> dataSets = null;
    
    protected NotificationConsumer() {
    	
        super();
        jmsProperty = JMS_PROP;
        // dataSets is static, so each new instance replaces the set shared by every instance. The
        // contents are the same each time.
        dataSets = new HashSet<DataSet>();
        dataSets.add(DataSet.NOTIFICATION);
    }

    /**
     * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#getName()
     */
    public String getName() {
        
        return NAME;
    }

    /**
     * The required data sets remain static
     * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#getRequiredDataSets(Source, Type, String)
     */
	public Set<DataSet> getRequiredDataSets(Source source, Type type,
			String eventName) {
		// Returns the shared set itself, so a caller that changes it changes it for all instances.
		return dataSets;
	}

	/** 
	 * An event is destined for the NotificationConsumer if, and only if:
	 * <ul>
	 *  <li>It is for a NOTIFY event</li>
	 * </ul>
	 * @see InternalConsumer#handles(Source, Type, String, boolean)
	 */
    public boolean handles(Source source, Type type, String eventName, boolean isActivityStream) {
        boolean result = false;
        
        // Check whether this is a NOTIFY event
        result = (type == Type.NOTIFY);
    	
    	if(LOGGER.isLoggable(Level.FINEST)) {    	
    		LOGGER.logp(Level.FINEST, CLASS_NAME, "handles", "Event is destined for notification consumption: {0}", result);        
    	}
    	
    	return result;
    }
}
