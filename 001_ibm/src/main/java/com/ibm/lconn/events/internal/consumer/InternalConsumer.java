/*
 * Contract the mediator relies on for each internal consumer: a name, a per-event delivery test,
 * the data sets a handled event needs (null allowed), and a hook that marks a JMS message.
 */
package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.invoke.async.AsyncEventInvokerException;

import java.util.Set;

import javax.jms.Message;

public interface InternalConsumer {
    
    public String getName();
    
    public boolean handles(EventConstants.Source source, EventConstants.Type type, String eventName, boolean hasRelatedCommunities);
    
    public Set<EventConstants.DataSet> getRequiredDataSets(EventConstants.Source source, EventConstants.Type type, String eventName);
    
    public void augmentMessage(Message message) throws AsyncEventInvokerException;

}
