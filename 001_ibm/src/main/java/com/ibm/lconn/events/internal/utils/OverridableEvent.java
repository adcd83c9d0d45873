/*
 * An event whose ID and timestamp come from the caller; both are stored in the inherited item map
 * under reserved keys and read back from there by the two overridden getters.
 */
package com.ibm.lconn.events.internal.utils;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.object.DefaultEvent;

public class OverridableEvent extends DefaultEvent {

	protected OverridableEvent(String id, String time, EventConstants.Source source,
			EventConstants.Type eventType, EventConstants.Scope scope,
			String eventContent) {
		super(source, eventType, scope, eventContent);
		eventItems.put("_er_id", id);
		eventItems.put("_er_time", time);
		
	}
	
	@Override
	public String getID(){
		return eventItems.get("_er_id");
	}

	@Override
	public String getTimestamp() {
		return eventItems.get("_er_time");
	}
	
}
