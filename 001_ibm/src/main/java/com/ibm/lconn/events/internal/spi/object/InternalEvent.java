/*
 * Adds read access to an event's activity stream data, generator data and verb on top of the
 * public Event contract.
 */
package com.ibm.lconn.events.internal.spi.object;

import com.ibm.connections.spi.events.object.ActivityStreamData;
import com.ibm.connections.spi.events.object.Event;
import com.ibm.connections.spi.events.object.GeneratorData;

public interface InternalEvent extends Event {
	
	ActivityStreamData getActivityStreamData();
	
	GeneratorData getGeneratorData();
	
	String getVerb();
}
