/*
 * Checks that, outside an application server, the environment type reads as OTHER and an
 * unauthenticated caller still counts as authenticated. It also checks that build information and
 * the version stamp come from the build, and that SystemVariables reads system properties.
 */
package com.ibm.lconn.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.auth.LCSubject;
import com.ibm.lconn.core.util.variable.SystemVariables;
import com.ibm.lconn.core.versionstamp.VersionStamp;

import org.junit.jupiter.api.Test;

/** Off the application server: environment, build information, variables. */
class EnvironmentTest {

	@Test
	void environmentBuildAndVariables() throws Exception {
		assertEquals(EnvironmentType.OTHER, EnvironmentType.getType());
		assertTrue(LCSubject.isAuthenticated(null), "off the server the application is its own user");

		assertEquals("1.0-SNAPSHOT", Build.getRelease());
		assertEquals("008_core", Build.getStream());
		// The build id must be eight digits, a dot and four digits; the assertion message shows
		// the actual value.
		assertTrue(Build.getBuild().matches("\\d{8}\\.\\d{4}"), Build.getBuild());
		assertTrue(VersionStamp.INSTANCE.getVersionStamp().startsWith(Build.getBuild() + "-"));
		// Two calls return the same stamp, so the value stays fixed for the run.
		assertEquals(VersionStamp.INSTANCE.getVersionStamp(), VersionStamp.INSTANCE.getVersionStamp());

		// The property stays set in this JVM after the test.
		System.setProperty("CONNECTIONS_TEST_ROOT", "/opt/connections");
		assertEquals("/opt/connections", SystemVariables.expandVariable("CONNECTIONS_TEST_ROOT"));
		assertNull(SystemVariables.expandVariable("CONNECTIONS_NOT_DEFINED"));
	}
}
