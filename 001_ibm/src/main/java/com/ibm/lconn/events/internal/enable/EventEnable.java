package com.ibm.lconn.events.internal.enable;

/**
 * Helper interface to separate enablement checks from various outgoing pathways.
 */
public interface EventEnable {

	/**
	 * Check whether the synchronous outgoing pathway is enabled.
	 * @return true if sync enabled, otherwise false.
	 */
	boolean isSyncEnabled();
	
	/**
	 * Check whether the asynchronous outgoing pathway is enabled.
	 * @return true if async enabled, otherwise false.
	 */
	boolean isAsyncEnabled();
}
