/*
 * Wraps an LCHystrixCommand in a dynamic proxy through HystrixHandler and checks three things with
 * the circuit breaker enabled: the command runs on a work manager thread, it still sees the
 * caller's thread-bound request, and its failure reaches the caller unchanged. Setup points the
 * install roots at test resources and starts the configuration provider; teardown removes the
 * request and calls HystrixInit.reset.
 */
package com.ibm.lconn.core.circuitbreaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.TestRequest;
import com.ibm.lconn.core.url.ThreadHttpRequest;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.netflix.hystrix.HystrixCommandGroupKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the circuit breaker enabled by the cell's hystrix-config.properties: the provider's
 * start initializes Hystrix, whose pool threads come from the work manager (JNDI wm/default).
 */
class CircuitBreakerTest {

	/**
	 * The proxied interface; the command's result depends only on the key given at construction,
	 * not on the argument passed to lookup.
	 */
	interface Lookup {
		String lookup(String key) throws IOException;
	}

	/**
	 * Every instance uses the group key "lookup". A null key makes run throw IOException;
	 * otherwise run reports the key, the running thread's name and the request's user attribute.
	 */
	static class LookupCommand extends LCHystrixCommand<String> {
		final String key;

		LookupCommand(String key) {
			super(Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey("lookup")));
			this.key = key;
		}

		@Override
		protected String run() throws Exception {
			if (key == null) {
				throw new IOException("no key");
			}
			// This runs on the pool thread, so getting the caller's request here shows that the
			// thread-bound request was carried over.
			HttpServletRequest request = ThreadHttpRequest.get();
			return key + " on " + Thread.currentThread().getName() + " for " + request.getAttribute("user");
		}
	}

	/**
	 * Each call builds a new command, since a Hystrix command instance runs only once.
	 */
	static Lookup lookup(String key) {
		return (Lookup) Proxy.newProxyInstance(Lookup.class.getClassLoader(), new Class<?>[] { Lookup.class },
				new HystrixHandler(new LookupCommand(key)));
	}

	@BeforeAll
	static void onTheServer() throws Exception {
		System.setProperty("was.install.root", new File("target").getAbsolutePath());
		System.setProperty("user.install.root", new File("src/test/resources/was").getAbsolutePath());
		// The WebSphere naming factory lets the work manager be found under wm/default.
		System.setProperty("java.naming.factory.initial", "com.ibm.websphere.naming.WsnInitialContextFactory");
		// This comes after the properties above, so the provider starts with the install roots and
		// naming factory already set.
		VenturaConfigurationProvider.Factory.getInstance();
	}

	@Test
	void runsThroughHystrixOnWorkManagerThreads() throws Exception {
		assertTrue(HystrixInit.isEnabled());
		ThreadHttpRequest.set(new TestRequest().attribute("user", "alice").build());
		try {
			String result = lookup("k1").lookup("x");
			// Pool thread names start with the work manager's JNDI name.
			assertTrue(result.startsWith("k1 on wm/default-"), result);
			assertTrue(result.endsWith(" for alice"), result);
			// the command's failure reaches the caller as itself
			IOException e = assertThrows(IOException.class, () -> lookup(null).lookup("x"));
			assertEquals("no key", e.getMessage());
		} finally {
			ThreadHttpRequest.remove();
			// The reset keeps a later test in the same JVM from finding Hystrix still enabled.
			HystrixInit.reset();
		}
	}
}
