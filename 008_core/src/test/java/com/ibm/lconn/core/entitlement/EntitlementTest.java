/*
 * Exercises the ConnectionsEntitlementHelper singleton in two modes. On premises it lists the
 * services enabled in the configuration and does no per-user checks. In cloud mode it checks each
 * user's entitlements, honours ignored entitlements, and reads a test entitlement file for the
 * user bound to the current thread. A second test checks the platform's organization lookup and
 * that a user context exists only while ICPlatform.call runs. The configuration provider is
 * started before all tests.
 */
package com.ibm.lconn.core.entitlement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.platform.ICPlatform;
import com.ibm.lconn.core.platform.ICUserContext;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Entitled services on premises (the enabled services of the configuration) and in the
 * cloud (each user's entitlements in the directory); the platform's user contexts.
 */
class EntitlementTest {

	/**
	 * Obtained once and shared by all tests in the class.
	 */
	static ConnectionsEntitlementHelper helper = ConnectionsEntitlementHelper.INSTANCE();

	@BeforeAll
	static void start() throws Exception {
		VenturaConfigurationProvider.Factory.getInstance();
	}

	/**
	 * Sorting a copy leaves the helper's list untouched and makes the comparison independent of
	 * order.
	 */
	static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		Collections.sort(copy);
		return copy;
	}

	@Test
	void onPremisesAndCloud(@TempDir Path dir) throws Exception {
		// On premises, services come from the configuration, where activities is disabled.
		assertFalse(helper.shouldHandleUserEntitlement());
		assertEquals("[blogs, communities, files, wikis]", sorted(helper.getEntitledServices()).toString());
		assertTrue(helper.isServiceEntitled("files"));
		assertFalse(helper.isServiceEntitled("activities"), "disabled in the configuration");
		// On premises, hasEntitlement is false even for an entitlement that the same user holds in
		// cloud mode below.
		assertFalse(helper.hasEntitlement("lc_news", "u1", null));

		helper.setIsLotusLive(true);
		assertTrue(helper.shouldCheckUserEntitlement("files", "u2", null));
		// In cloud mode the list is per user: u1 lacks files while u2 has it.
		assertEquals("[blogs, communities, forums, news, wikis]", sorted(helper.getEntitledServicesByUserId("u1")).toString());
		assertTrue(helper.isServiceEntitled("files", "u2"));
		assertFalse(helper.isServiceEntitled("files", "u1"));
		assertTrue(helper.hasEntitlement("lc_news", "u1", null));
		// An unknown user gets an empty list, not null.
		assertEquals("[]", helper.getEntitledServicesByUserId("nobody").toString());
		// Once lc_news is ignored it no longer counts for u1, while u1's other entitlements still
		// do.
		helper.setIgnoredEntitlements("lc_news");
		assertFalse(helper.hasEntitlement("lc_news", "u1", null));
		assertTrue(helper.hasEntitlement("bh_communities", "u1", null));

		// a test entitlement file stands in for the cloud's
		Path file = Files.write(dir.resolve("entitlements.properties"), "u9=bh_filer,bh_wikis\n".getBytes());
		helper.setTestUserEntitlementFromPropertyFile(file.toString());
		// With the user bound to the thread, the no-argument getEntitledServices answers from the
		// file for u9, and bh_filer and bh_wikis come back as files and wikis.
		helper.setRemoteUserThreadLocal("u9");
		try {
			assertEquals("[files, wikis]", sorted(helper.getEntitledServices()).toString());
			assertTrue(helper.shouldCheckUserEntitlement("files"));
		} finally {
			// Removing the user in finally keeps it from staying bound to this thread.
			helper.removeRemoteUserThreadLocal();
		}
	}

	@Test
	void platformUserContexts() throws Exception {
		ICPlatform platform = ICPlatform.getInstance();
		assertFalse(platform.isMultitenant());
		assertFalse(platform.isVisitorModel());
		assertTrue(platform.isMultiURL(), "communities has a URL pattern");
		// The organization is found from an email-style login or from a name given without an org
		// id; an explicit org id is used as given.
		assertEquals("o1", platform.createContextForUserPrincipal(null, null, "alice@acme.example").getOrgId());
		assertEquals("o1", platform.createContextForUserPrincipal(null, "acme", null).getOrgId());
		ICUserContext other = platform.createContextForUserPrincipal("o2", null, "alice");
		assertEquals("o2", other.getOrgId());
		// A user context exists only while call runs the action, with none before or after.
		assertFalse(platform.hasUserContextBeenCreated());
		assertEquals(Boolean.TRUE, platform.call(other, () -> platform.hasUserContextBeenCreated()));
		assertFalse(platform.hasUserContextBeenCreated());
	}
}
