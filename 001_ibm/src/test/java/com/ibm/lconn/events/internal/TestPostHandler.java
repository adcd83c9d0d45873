/*
 * A post-commit handler that queues each event it receives and counts destroy calls, for the tests
 * to check.
 */
package com.ibm.lconn.events.internal;

import com.ibm.connections.spi.events.EventHandler;
import com.ibm.connections.spi.events.object.Event;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Post-commit handler of the test events-config.xml: keeps every event it receives.
 */
public class TestPostHandler implements EventHandler {

	/**
	 * The fields are static because the runtime creates the instance and tests read them; the
	 * blocking queue lets a test wait for async delivery.
	 */
	static final BlockingQueue<Event> received = new LinkedBlockingQueue<Event>();
	static int destroyed = 0;

	public void init() {
	}

	public void handleEvent(Event event) {
		received.add(event);
	}

	public void destroy() {
		destroyed++;
	}
}
