package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.next.Event35;

public class ExternalEventFactory {

	/**
	 * create an external event
	 * @param source source type for the external event
	 * @param type event type
	 * @param scope event scope
	 * @param titleBigText event text
	 * @param operation what the event represents
	 */
	public static Event35 createExternalEvent(EventConstants.Source source, EventConstants.Type type, EventConstants.Scope scope, String titleBigText, String operation) {
		// Passes every argument unchanged to DefaultEventFactory, so an external event is built
		// the same way as any other event.
		return DefaultEventFactory.createEvent(source, type, scope, titleBigText, operation);
	}

}
