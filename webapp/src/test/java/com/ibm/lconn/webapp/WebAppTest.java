/*
 * Starts the web app, fetches its root page, then fires one profiles update event through the
 * event runtime's three invocation points. It checks the log captured from the webapp events
 * logger: the pre, sync and async handlers must each have logged that event, and after the server
 * stops all three must have logged their stop. The async line is polled for, up to twenty seconds,
 * and the other two are checked once that wait ends.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventConstants.InvocationPoint;
import com.ibm.lconn.events.internal.EventConstants.Scope;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;
import com.ibm.lconn.events.internal.impl.Events;
import com.ibm.lconn.events.internal.object.DefaultEventFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The web app starts in Jetty with the event runtime and the handlers of
 * events-config.xml; an event fired in its JVM reaches the pre-, SYNC and ASYNC post-handler, which
 * log it; on shutdown the handlers are destroyed.
 */
class WebAppTest {

	@Test
	void startsRunsTheHandlersAndStops() throws Exception {
		// Taken before the server starts and read again after each sleep below, so the list has to
		// keep filling while the test waits.
		List<String> log = WebAppServer.logOf("com.ibm.lconn.webapp.events");

		WebAppServer server = new WebAppServer().start();
		HttpURLConnection page = (HttpURLConnection) server.uri("/").toURL().openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("<a href=\"http://localhost:8080/profiles\">profiles</a>"), html);
		}
		// Checks first that the configuration registered a handler for this invocation point,
		// source, type and name; if it had not, the invocations below could log nothing at all.
		assertTrue(Events.isEventRequired(InvocationPoint.SYNC_BEFORE_COMMIT, Source.PROFILES, Type.UPDATE, "user.record.updated", false));

		Event event = DefaultEventFactory.createEvent(Source.PROFILES, Type.UPDATE, Scope.PUBLIC, "user.record.updated");
		event.addProperty("user.email", "alice@example.com");
		Events.invokeSyncBeforeCommit(event);
		Events.invokeSyncAfterCommit(event);
		Events.invokeAsync(event);
		// The line each handler is expected to log after its prefix: event name, type, source, the
		// generated id, then the property map.
		String seen = "user.record.updated UPDATE from PROFILES, id " + event.getID() + ", properties {user.email=alice@example.com}";
		// Waits only for the ASYNC line, at most 200 × 100 ms = 20 s; the loop ends early once it
		// appears.
		for (int i = 0; i < 200 && !log.contains("ASYNC " + seen); i++) {
			Thread.sleep(100);
		}
		assertTrue(log.contains("PRE " + seen), log.toString());
		assertTrue(log.contains("SYNC " + seen), log.toString());
		assertTrue(log.contains("ASYNC " + seen), log.toString());

		// Must come before the last assertion, which looks for the lines the handlers log when
		// they are destroyed.
		server.stop();
		assertTrue(log.containsAll(List.of("PRE handler stopped", "SYNC handler stopped", "ASYNC handler stopped")), log.toString());
	}
}
