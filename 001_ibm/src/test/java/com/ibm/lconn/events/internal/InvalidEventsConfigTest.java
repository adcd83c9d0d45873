/*
 * Starts the runtime with a configuration that fails its schema and checks that no handlers are
 * loaded, that EventConfigParser logs a severe error, and that the start still succeeds with no
 * event required. The configuration is read from config/cells/cell01/LotusConnections-config under
 * the install root, which points to a temporary profile here.
 */
package com.ibm.lconn.events.internal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.events.internal.config.EventConfigParser;
import com.ibm.lconn.events.internal.enable.EventInitContextListener;
import com.ibm.lconn.events.internal.impl.Events;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Error path: on the application server the configuration is read from the cell's
 * LotusConnections-config folder; a file that fails its schema gives no handlers and a logged
 * error, and the runtime still starts.
 */
public class InvalidEventsConfigTest {

	@Test
	public void invalidConfigGivesNoHandlers(@TempDir Path profile) throws Exception {
		Path dir = Files.createDirectories(profile.resolve("config/cells/cell01/LotusConnections-config"));
		// noNamespaceSchemaLocation names the schema relative to the XML file, so the schema is
		// copied next to it.
		try (InputStream xsd = getClass().getResourceAsStream("/events-config.xsd")) {
			Files.copy(xsd, dir.resolve("events-config.xsd"));
		}
		// the handler lacks its required enabled attribute
		Files.write(dir.resolve("events-config.xml"), ("<config xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
				+ " xsi:noNamespaceSchemaLocation='events-config.xsd'><preHandlers>"
				+ "<preHandler name='p' class='com.ibm.lconn.events.internal.TestPreHandler'><subscriptions/></preHandler>"
				+ "</preHandlers><postHandlers/></config>").getBytes("UTF-8"));
		// Both install root properties point to the same temporary profile.
		System.setProperty("was.install.root", profile.toString());
		System.setProperty("user.install.root", profile.toString());
		List<LogRecord> severe = new ArrayList<LogRecord>();
		// This handler on the parser's logger keeps only SEVERE records, so the test can tell that
		// an error was logged.
		Logger.getLogger(EventConfigParser.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord r) {
				if (r.getLevel() == Level.SEVERE) {
					severe.add(r);
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});

		// Starting must not throw even though the configuration is invalid.
		new EventInitContextListener().contextInitialized(EventInitContextListenerTest.contextEvent());

		assertTrue(EventConfigParser.getPreEventHandlers().isEmpty());
		assertTrue(EventConfigParser.getPostEventHandlers().isEmpty());
		assertFalse(severe.isEmpty());
		// With no handlers loaded, not even the FILES CREATE event required before commit in
		// EventsTest is required.
		assertFalse(Events.isEventRequired(EventConstants.InvocationPoint.SYNC_BEFORE_COMMIT, EventConstants.Source.FILES,
				EventConstants.Type.CREATE, "files.file.created", false));
	}
}
