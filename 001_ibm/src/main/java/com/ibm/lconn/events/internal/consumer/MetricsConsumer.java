/*
 * Internal consumer for Metrics that accepts events whose lowercased names the reader lists. It
 * tags matching messages with the "metrics" property.
 */
package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants;

import java.util.HashSet;
import java.util.Set;

public class MetricsConsumer extends EventNameBasedInternalConsumer {
    
    public static final String NAME = "Metrics";
    public static final String JMS_PROP = "metrics";
    
    /**
     * No code here assigns this field, so getRequiredDataSets returns null; the mediator ignores
     * null results when it merges data sets.
     */
    private HashSet<EventConstants.DataSet> dataSets = null;
    
    /**
     * Metrics consumer : 
     *   o this will deliver the events named by the reader.
     *   
     * @param reader
     */
    protected MetricsConsumer(EventNameReader reader) {
        super(reader);
        jmsProperty =JMS_PROP;
    }

    @Override
    public String getName() {  
        return NAME;
    }

    @Override
    public Set<EventConstants.DataSet> getRequiredDataSets(EventConstants.Source source, EventConstants.Type type,
            String eventName) {
        return dataSets;
    }
}
