package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants.DataSet;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;

import java.util.HashSet;
import java.util.Set;

/**
 * Consumer that is intended to handle events for aggregation in River of News. 
 */
public class RiverOfNewsConsumer extends EventNameBasedInternalConsumer {  
        
    /**
     * Requires content, correlation, scope and targeting data. Name filtering comes from the
     * EventNameReader passed to the parent.
     */
    public static final String NAME = "RiverOfNews";
    public static final String JMS_PROP = "news";
    
    HashSet<DataSet> dataSets = null;
    
    protected RiverOfNewsConsumer(EventNameReader reader) {
        
        super(reader);
        
        jmsProperty = JMS_PROP;
        
        // Built once per instance, so the same set is returned for every source, type and name,
        // and callers share it.
        dataSets = new HashSet<DataSet>();
        dataSets.add(DataSet.CONTENT);
        dataSets.add(DataSet.CORRELATION);
        dataSets.add(DataSet.SCOPE);
        dataSets.add(DataSet.TARGETING);
    }

    /**
     * {@inheritDoc}
     * 
     *  @see com.ibm.lconn.events.internal.consumer.InternalConsumer#getName()
     */
    public String getName() {
        
        return NAME;
    }

    /**
     * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#getRequiredDataSets(Source, Type, String)
     */
	public Set<DataSet> getRequiredDataSets(Source source, Type type,
			String eventName) {
		return dataSets;
	}

	/**
	 * Similar to the parent class behavior, but to cater for external events, any
	 * external event is accepted, regardless of name.
	 * 
	 * {@inheritDoc}
	 */
    public boolean handles(Source source, Type type, String name, boolean activityStreamPublishing) {
    	// Keep super class behavior
    	boolean result = super.handles(source, type, name, activityStreamPublishing);
    	
    	// But also accept any event whose source is EXTERNAL
    	if(!result && source == Source.EXTERNAL)
			result = true;    	
    	
    	// External events are accepted even when the parent's name check rejects them.
    	return result;
    }
}
