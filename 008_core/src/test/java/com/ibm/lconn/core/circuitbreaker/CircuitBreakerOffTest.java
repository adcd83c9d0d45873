/*
 * Runs the same lookup proxy as CircuitBreakerTest, but with no cell configuration loaded.
 * HystrixInit is expected to be off, so the command runs on the calling thread, sees that thread's
 * request and throws its IOException directly.
 */
package com.ibm.lconn.core.circuitbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.lconn.core.TestRequest;
import com.ibm.lconn.core.url.ThreadHttpRequest;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Off the server (no cell configuration): commands run directly on the caller's thread. */
class CircuitBreakerOffTest {

	@Test
	void runsDirectlyWhenDisabled() throws Exception {
		assertFalse(HystrixInit.isEnabled());
		ThreadHttpRequest.set(new TestRequest().attribute("user", "bob").build());
		try {
			// The expected text holds the current thread's name, which shows that no pool thread
			// ran the command.
			assertEquals("k2 on " + Thread.currentThread().getName() + " for bob", CircuitBreakerTest.lookup("k2").lookup("x"));
			assertThrows(IOException.class, () -> CircuitBreakerTest.lookup(null).lookup("x"));
		} finally {
			// Removing the request in finally keeps it from staying bound to this thread for later
			// tests.
			ThreadHttpRequest.remove();
		}
	}
}
