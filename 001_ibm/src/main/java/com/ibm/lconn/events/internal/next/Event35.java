/*
 * Extends Event with activity stream, generator and source type data, a verb and a client data
 * map; getCorrelationData returns the CorrelationData35 type.
 */
package com.ibm.lconn.events.internal.next;

import com.ibm.lconn.events.internal.ActivityStreamData;
import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.GeneratorData;
import com.ibm.lconn.events.internal.SourceTypeData;

import java.util.Map;

public interface Event35 extends Event {

	ActivityStreamData getActivityStreamData();
	public CorrelationData35 getCorrelationData();
	public SourceTypeData getSourceTypeData();
	GeneratorData getGeneratorData();

	String getVerb();
	void setVerb(String verb);
	
	Map<String, Object> getClientData();
	void setClientData(Map<String, Object> clientData);
}
