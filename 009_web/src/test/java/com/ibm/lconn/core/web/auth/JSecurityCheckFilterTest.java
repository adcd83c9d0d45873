package com.ibm.lconn.core.web.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The form login through the circuit breaker (enabled by the cell's hystrix-config.properties):
 * a failing login is reported with its cause after one run, a login the breaker gives up on
 * (timeout) is unavailable (503).
 */
class JSecurityCheckFilterTest {

	@BeforeAll
	static void onTheServer() {
		System.setProperty("was.install.root", new File("target").getAbsolutePath());
		System.setProperty("user.install.root", new File("src/test/resources/was").getAbsolutePath());
	}

	@Test
	void loginRunsThroughTheBreaker() throws Exception {
		JSecurityCheckFilter filter = new JSecurityCheckFilter();
		AtomicInteger runs = new AtomicInteger();
		filter.doFilter(null, null, (req, resp) -> runs.incrementAndGet());
		assertEquals(1, runs.get());

		IOException failure = new IOException("realm down");
		ServletException e = assertThrows(ServletException.class, () -> filter.doFilter(null, null, (req, resp) -> {
			runs.incrementAndGet();
			throw failure;
		}));
		assertSame(failure, e.getCause());
		assertEquals(2, runs.get());

		assertThrows(UnavailableException.class, () -> filter.doFilter(null, null, (req, resp) -> {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException ie) {
				// the breaker gave up on it
			}
		}));
	}
}
