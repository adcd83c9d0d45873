package com.ibm.lconn.events.internal.spi.async;

import com.ibm.lconn.events.internal.EventConstants;

import java.util.Set;

/**
 * Both queries take the same four-part key. The async implementation answers non-ASYNC points with
 * false and an empty set.
 */
public interface SPIMediator {
	
	/**
	 * Checks whether there are any event handlers registered for the event type and invocation point
	 */
	boolean areHandlersRegistered(EventConstants.InvocationPoint invocationPoint, EventConstants.Source eventSource, EventConstants.Type eventType, String capability);

	/**
	 * Returns a set of all DataSets requested by all handlers registered to handle this event type
	 */
	Set<EventConstants.DataSet> getRequiredDataSets(EventConstants.InvocationPoint invocationPoint, EventConstants.Source eventSource, EventConstants.Type eventType, String capability);
}
