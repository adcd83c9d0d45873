package com.ibm.websphere.asynchbeans;

/**
 * Stand-in for the application server's work manager (JNDI "wm/default"); WorkManagerImpl is the
 * working one.
 */
public interface WorkManager {
	EventSource createEventSource();

	WorkItem startWork(Work work, boolean isDaemon) throws WorkException;
}
