package com.ibm.websphere.asynchbeans;

/**
 * Stand-in for the application server's event source: listeners are added, and a trigger of an
 * interface forwards each call to every listener implementing it.
 */
public interface EventSource {
	void addListener(Object listener);

	Object getEventTrigger(Class<?> listenerInterface);
}
