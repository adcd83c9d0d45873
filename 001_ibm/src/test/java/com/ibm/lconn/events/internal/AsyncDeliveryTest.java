package com.ibm.lconn.events.internal;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ibm.lconn.events.internal.impl.Events;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * In a container: the async publisher delivers with the class loader of the thread that
 * started it (the web app's), also for events published by a thread whose loader does not see
 * the handler classes (a JMX command's).
 */
public class AsyncDeliveryTest {

	@Test
	public void handlersAreLoadedByTheStartingThreadsLoader() throws Exception {
		// the broker's idle threads end after a second: the publishing thread makes new ones
		System.setProperty("org.apache.activemq.thread.TaskRunnerFactory.keepAliveTime", "1");
		EventsTest.start();
		Thread.sleep(3000);
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(new URLClassLoader(new URL[0], ClassLoader.getPlatformClassLoader()));
		try {
			Events.invokeAsync(EventsTest.fileCreated());
		} finally {
			thread.setContextClassLoader(loader);
		}
		assertNotNull(TestPostHandler.received.poll(20, TimeUnit.SECONDS));
	}
}
