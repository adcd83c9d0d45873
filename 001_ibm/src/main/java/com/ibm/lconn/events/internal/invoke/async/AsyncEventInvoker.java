/*
 * Declares the asynchronous event publishing contract; AsyncEventInvokerFactory supplies the
 * shared implementation that callers use.
 */
package com.ibm.lconn.events.internal.invoke.async;

import com.ibm.lconn.events.internal.Event;

import java.util.Set;

public interface AsyncEventInvoker {

	void publishEvent(Event event, boolean segmented, boolean opensocial);

	void setFollowers(String objectID, Set<String> followers);

	void initInvoker();
}
