package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.EventConstants.DataSet;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Consumer that is intended to handle events destined for mobile delivery. 
 */
public class MobileConsumer extends AbstractInternalConsumer {  
        
    /**
     * Handles CREATE, DELETE, UPDATE, MEMBERSHIP and NOTIFY, so one event can also reach the news
     * cleanup or notification consumers. COMMAND events are not handled here.
     */
    private static final String CLASS_NAME = MobileConsumer.class.getName();  
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    public static final String NAME = "Mobile";
    public static final String JMS_PROP = "mobile";
    
    private HashSet<DataSet> dataSets = null;
    
    /** The event types handled by this consumer */
    private static List<Type> CONSUMED_TYPES = 
    		Arrays.asList(new Type[] { Type.CREATE, Type.DELETE, Type.UPDATE, Type.MEMBERSHIP, Type.NOTIFY });
    	
    protected MobileConsumer() {
    	// This is the JMS property name that marks a message for this consumer. It differs from
    	// NAME.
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
		// The dataSets field is never assigned in this class, so this returns null, as the command
		// consumer does.
		return dataSets;
	}

	/** 
	 * An event is destined for a Mobile notification consumer if, and only if:
	 * <ul>
	 *  <li>It is for an event type recognised and handled by this consumer</li>
	 * </ul>
	 * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#handles(EventConstants.Source, EventConstants.Type, String, boolean)
	 */
    public boolean handles(Source source, Type type, String eventName, boolean isActivityStream) {
    	
    	// Check whether the type is one handled by this consumer
    	boolean result = CONSUMED_TYPES.contains(type);
    	
    	// A null or unlisted type, such as COMMAND, gives false.
    	if(LOGGER.isLoggable(Level.FINEST)) {    	
    		LOGGER.logp(Level.FINEST, CLASS_NAME, "handles", "Event is destined for mobile consumers: {0}", result);
    	}
		
        return result;
    }
}
