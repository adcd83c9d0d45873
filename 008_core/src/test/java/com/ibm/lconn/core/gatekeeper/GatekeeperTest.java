/*
 * Reads feature flags through LCGatekeeper: per-feature defaults, a test-only override that turns
 * a feature on both per request and globally, and LCGatekeeperManager's full and UX status lists.
 * It also checks LCSupportedFeature acting as the InvocationHandler of a proxy interface.
 */
package com.ibm.lconn.core.gatekeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.TestRequest;
import com.ibm.lconn.core.gatekeeper.LCGatekeeperManager.FeatureStatus;

import java.lang.reflect.Proxy;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/** Feature flags through the simple gatekeeper (no highway gatekeeper here). */
class GatekeeperTest {

	/**
	 * Method names that the feature enum answers when it is used as a proxy handler.
	 */
	interface FeatureView {
		String name();

		Boolean isEnabled();

		String getDescription();
	}

	@Test
	void defaultsOverridesAndUxList() throws Exception {
		HttpServletRequest request = new TestRequest().build();
		assertTrue(LCGatekeeper.isEnabledGlobally(LCSupportedFeature.USE_GATEKEEPER));
		// By default TEST_FEATURE4 is on and TEST_FEATURE1 is off; isEnabled accepts either a
		// request or a user id.
		assertTrue(LCGatekeeper.isEnabled(LCSupportedFeature.TEST_FEATURE4, request));
		assertFalse(LCGatekeeper.isEnabled(LCSupportedFeature.TEST_FEATURE1, "u1"));
		assertFalse(LCGatekeeper.isEnabledGlobally(LCSupportedFeature.CONNECTIONS_ORG_ADMIN_FULL_PRIVILEGES_EXTENDED));

		// After the override, TEST_FEATURE1 reads as on both for a request and globally.
		LCGatekeeper.setEnabledForTestPurposes(LCSupportedFeature.TEST_FEATURE1, true);
		assertTrue(LCGatekeeper.isEnabled(LCSupportedFeature.TEST_FEATURE1, request));
		assertTrue(LCGatekeeper.isEnabledGlobally(LCSupportedFeature.TEST_FEATURE1));

		Collection<FeatureStatus> all = LCGatekeeperManager.getAllFeatureStatus(request);
		// The full list has one status for each enum constant.
		assertEquals(LCSupportedFeature.values().length, all.size());
		Collection<FeatureStatus> ux = LCGatekeeperManager.getUXFeatureStatus(null);
		// The UX list is non-empty and smaller than the full list, and each of its entries matches
		// the enum's JavaScript name and default value.
		assertTrue(ux.size() > 0 && ux.size() < all.size());
		for (FeatureStatus s : ux) {
			assertEquals(LCSupportedFeature.valueOf(s.getName()).getJavascriptName(), s.getJSName());
			assertEquals(LCSupportedFeature.valueOf(s.getName()).isEnabledByDefault(), s.isEnabled());
		}

		// the enum is also a facade for proxies
		FeatureView view = (FeatureView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FeatureView.class },
				LCSupportedFeature.FILES_NESTED_FOLDER);
		assertEquals("FILES_NESTED_FOLDER", view.name());
		assertFalse(view.isEnabled());
		assertEquals("Nested folder feature", view.getDescription());
	}
}
