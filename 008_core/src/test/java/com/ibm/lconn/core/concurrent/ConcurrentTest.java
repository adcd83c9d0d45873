/*
 * Checks that WASThreadFactory makes threads that run as work on the server's work manager, which
 * is looked up through JNDI as wm/default. It covers these threads inside a ThreadPoolExecutor and
 * as bare Thread objects whose start and interrupt reach the running work. It also checks that
 * ContextExecutor hands its inner executor a wrapper trigger that runs the submitted command.
 */
package com.ibm.lconn.core.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

/** Thread pools and context executors on the server's work manager. */
class ConcurrentTest {

	/**
	 * Each call builds a new InitialContext with the WebSphere factory; nothing is cached.
	 */
	static WorkManager workManager() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		return (WorkManager) new InitialContext(env).lookup("wm/default");
	}

	@Test
	void poolThreadsAreWorkManagerWork() throws Exception {
		WorkManager wm = workManager();
		// With an unbounded LinkedBlockingQueue the pool never grows past its one core thread, so
		// the maximum of 2 is never reached.
		ExecutorService pool = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new WASThreadFactory(wm));
		try {
			// The ten-second timeout bounds the test if the work never runs.
			String name = pool.submit(() -> Thread.currentThread().getName()).get(10, TimeUnit.SECONDS);
			assertTrue(name.startsWith("wm/default-"), name);
		} finally {
			pool.shutdown();
		}

		// thread operations reach the thread running the work; a thread starts once
		CountDownLatch started = new CountDownLatch(1);
		AtomicReference<String> outcome = new AtomicReference<String>();
		// The task signals that it has started, then sleeps ten seconds, so only an interrupt lets
		// it end within the polling window below; it records which way it ended.
		Thread t = new WASThreadFactory(wm).newThread(() -> {
			started.countDown();
			try {
				Thread.sleep(10000);
				outcome.set("slept");
			} catch (InterruptedException e) {
				outcome.set("interrupted");
			}
		});
		t.start();
		// Starting the same thread a second time throws the library's UnableToStartException.
		assertThrows(UnableToStartException.class, t::start);
		// Waiting for the start signal makes the interrupt land during the sleep rather than
		// before the work begins.
		started.await(10, TimeUnit.SECONDS);
		t.interrupt();
		// Polls up to 100 times at 50 ms each, about five seconds, for the outcome.
		for (int i = 0; i < 100 && outcome.get() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("interrupted", outcome.get());
	}

	@Test
	void contextExecutorRunsCommandsThroughEventTriggers() throws Exception {
		AtomicReference<Runnable> handedOver = new AtomicReference<Runnable>();
		StringBuilder ran = new StringBuilder();
		Runnable command = () -> ran.append("ran");
		// The inner executor is handedOver::set, which only stores what it receives and never runs
		// it.
		new ContextExecutor(workManager(), handedOver::set).execute(command);
		assertTrue(handedOver.get() != command, "the executor gets a trigger, not the command");
		// Running the stored trigger by hand is what runs the command.
		handedOver.get().run();
		assertEquals("ran", ran.toString());
	}
}
