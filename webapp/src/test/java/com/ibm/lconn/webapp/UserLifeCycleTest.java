/*
 * Starts the web app once on an unchanged copy of config/, with SERVER_LOG_ROOT set to a temp
 * folder, then drives the registered MBean by operation name on the platform MBean server. Tests
 * rewrite the copied directory.xml between calls so the next command sees the new directory state.
 * Audit events are watched through messages captured from the LoggingPostHandler logger, and one
 * result is read back from homepageUlcSyncCmd.log. commandsOnDirectoryUsers is one ordered
 * scenario in which each step relies on the directory and user-table state left by the steps
 * before it.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.management.RuntimeMBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 009_web's user life-cycle commands over JMX in the running web app: the MBean that the web app
 * registered over its user table, run against the directory (on a copy of the configuration whose
 * directory the test changes), with the audit events reaching the example event handlers.
 */
class UserLifeCycleTest {

	@TempDir
	static Path config;
	@TempDir
	static Path logs;
	private static WebAppServer server;
	/**
	 * Captured from class load onward, before the server starts, so events logged during any test
	 * are kept.
	 */
	private static final List<String> EVENTS = WebAppServer.logOf("com.ibm.lconn.webapp.events.LoggingPostHandler");
	private static MBeanServerConnection jmx;
	private static ObjectName commands;

	@BeforeAll
	static void start() throws Exception {
		// Set before start so the command log is written under this temp folder.
		System.setProperty("SERVER_LOG_ROOT", logs.toString());
		// The identity edit gives a private copy that changeDirectory can rewrite without touching
		// config/.
		server = new WebAppServer().startOn(config, (name, text) -> text);
		// The web app runs in this JVM, so its MBean is on the platform server.
		jmx = ManagementFactory.getPlatformMBeanServer();
		commands = new ObjectName("DefaultDomain:name=homepageUlcSyncAdminCmds,type=LotusConnections");
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static Object invoke(String operation, Object... args) throws Exception {
		String[] signature = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			signature[i] = args[i] == null ? String.class.getName() : args[i].getClass().getName();
		}
		return jmx.invoke(commands, operation, args, signature);
	}

	private static void changeDirectory(String from, String to) throws Exception {
		Path directory = config.resolve("directory.xml");
		String text = new String(Files.readAllBytes(directory), StandardCharsets.UTF_8);
		// Fails the test if the expected text is missing, instead of writing an unchanged file.
		assertTrue(text.contains(from));
		Files.write(directory, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Events are asynchronous and may arrive after invoke returns. The method polls up to 100
	 * times, 100 ms apart, so it waits about ten seconds before giving up.
	 */
	private static boolean eventFor(String name, String state) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String e : EVENTS) {
				if (e.startsWith("ASYNC user.record.updated UPDATE from HOMEPAGE") && e.contains("user.name=" + name) && e.contains("user.state=" + state)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	void commandsOnDirectoryUsers() throws Exception {
		assertEquals("u1", invoke("getMemberExtIdByEmail", "alice@example.com", null));
		assertEquals("u2", invoke("getMemberExtIdByLogin", "bob"));
		// JMX wraps a runtime exception from the MBean in RuntimeMBeanException, so the check
		// looks at its cause.
		RuntimeMBeanException unknown = assertThrows(RuntimeMBeanException.class, () -> invoke("getMemberExtIdByLogin", "nobody"));
		assertTrue(unknown.getCause() instanceof IllegalArgumentException, String.valueOf(unknown.getCause()));

		// bob is inactive in the directory now: the sync inactivates him (6), then finds nothing to do (4)
		changeDirectory("login=\"bob\"", "inactive=\"true\" login=\"bob\"");
		assertEquals(6, invoke("syncMemberByExtIdExt", "u2", new HashMap<String, String>()));
		assertTrue(eventFor("Bob Example", "INACTIVE"), EVENTS.toString());
		assertEquals(4, invoke("syncMemberByExtIdExt", "u2", new HashMap<String, String>()));
		// alice is active on both sides (9)
		assertEquals(9, invoke("syncMemberByExtIdExt", "u1", new HashMap<String, String>()));

		assertEquals(0, invoke("inactivateMemberByExtId", "u3"));
		assertTrue(eventFor("Admin Example", "INACTIVE"), EVENTS.toString());

		// alice has a new directory id: the update by e-mail moves her person to it
		changeDirectory("id=\"u1\"", "id=\"u1b\"");
		// The flag is passed as the String "true", so the signature lists String for both
		// parameters.
		invoke("updateMemberExtIdByEmail", "alice@example.com", "true");
		assertEquals(9, invoke("syncMemberByExtIdExt", "u1b", new HashMap<String, String>()));
		String log = new String(Files.readAllBytes(logs.resolve("homepageUlcSyncCmd.log")), StandardCharsets.UTF_8);
		assertTrue(log.contains("Updated Alice Example: external id u1 (internal id pu1) is now u1b."), log);
	}

	@Test
	void batchUpdateOfUnknownAddresses() throws Exception {
		HashSet<String> set = new HashSet<String>();
		set.add("nobody@example.com");
		// A batch of one unknown address is refused the same way as a single lookup.
		RuntimeMBeanException single = assertThrows(RuntimeMBeanException.class, () -> invoke("updateMemberExtIdBatchByEmail", set));
		assertTrue(single.getCause() instanceof IllegalArgumentException, String.valueOf(single.getCause()));
	}
}
