package com.ibm.websphere.asynchbeans;

/**
 * Stand-in for the application server's asynchronous work: a Runnable the work manager runs and
 * may ask to stop through release().
 */
public interface Work extends Runnable {
	void release();
}
