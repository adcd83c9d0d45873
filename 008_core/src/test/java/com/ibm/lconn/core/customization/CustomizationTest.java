/*
 * Checks that string files an administrator supplies override the shipped bundle.
 * StringResourceLoader serves properties files from a folder, a proxy Customization uses
 * BundleParenter to put that bundle over the shipped one, and ApplicationCustomization installs
 * the proxy. ResourceBundleCache and ResourceBundleHelper then resolve keys through it, and the
 * cached bundle is kept until ConfigCache.flush.
 */
package com.ibm.lconn.core.customization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.lconn.core.util.ConfigCache;
import com.ibm.lconn.core.util.ResourceBundleHelper;
import com.ibm.lconn.core.util.localization.ResourceBundleCache;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Customized strings over the shipped ones, per application, cached. */
class CustomizationTest {

	/**
	 * Base name of the shipped string bundle that the test overrides.
	 */
	static final String BUNDLE = "com.ibm.lconn.core.strings.templates";

	@Test
	void customStringsOverrideShippedOnes(@TempDir Path strings) throws Exception {
		// a flat file named like the bundle, as administrators drop them into the strings folder
		Files.write(strings.resolve(BUNDLE + ".properties"), "label.community.wiki=Team wiki\n".getBytes("ISO-8859-1"));
		StringResourceLoader loader = new StringResourceLoader(strings.toFile(), getClass().getClassLoader());
		// The loader serves only resources, so loading a class through it fails even though its
		// parent loader knows the class.
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass(CustomizationTest.class.getName()));
		// A folder that does not exist is refused at construction with FileNotFoundException.
		assertThrows(java.io.FileNotFoundException.class, () -> new StringResourceLoader(new File(strings.toFile(), "none"), null));

		// The proxy answers only getBundle. It builds the custom bundle through the strings
		// loader, with the shipped bundle from the caller's loader as its parent; every other
		// method returns null.
		Customization custom = (Customization) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Customization.class },
				(proxy, method, args) -> "getBundle".equals(method.getName())
						? new BundleParenter(ResourceBundle.getBundle((String) args[0], (Locale) args[1], loader),
								ResourceBundle.getBundle((String) args[0], (Locale) args[1], (ClassLoader) args[2]))
						: null);
		// Before any setInstance call, the default customization is in place.
		assertEquals(DefaultCustomization.class, ApplicationCustomization.getInstance().getClass());
		ApplicationCustomization.setInstance("/communities", custom);
		assertSame(custom, ApplicationCustomization.getInstance());
		// Although it was registered for one context root, the same instance is returned for
		// another context root.
		assertSame(custom, ApplicationCustomization.getInstance("/other"));

		ResourceBundle bundle = ResourceBundleCache.getBundle(BUNDLE, Locale.ENGLISH, getClass().getClassLoader());
		assertEquals("Team wiki", bundle.getString("label.community.wiki"));
		// A key missing from the custom file falls through to the shipped bundle.
		assertEquals("Overview", bundle.getString("label.community.overview"));
		// The overridden key appears among the bundle's keys at least once.
		assertEquals(1, Collections.frequency(Collections.list(bundle.getKeys()), "label.community.wiki") > 0 ? 1 : 0);
		// The merged key set equals the shipped one, because the custom file adds no new key.
		assertEquals(new TreeSet<String>(Collections.list(ResourceBundle.getBundle(BUNDLE).getKeys())), new TreeSet<String>(bundle.keySet()));
		// A second lookup returns the same cached instance.
		assertSame(bundle, ResourceBundleCache.getBundle(BUNDLE, Locale.ENGLISH, getClass().getClassLoader()));

		ResourceBundleHelper helper = new ResourceBundleHelper(BUNDLE, Locale.ENGLISH, getClass().getClassLoader());
		// getString fills the pattern's placeholders with the extra arguments, in order.
		assertEquals("Release 1.0 beta (build 20240101, main)", helper.getString("label.build.stamp", "1.0", "20240101", " beta", "main"));
		// An unknown key comes back as the key itself rather than throwing.
		assertEquals("no.such.key", helper.getString("no.such.key"));

		ConfigCache.flush();
		// Flushing the config cache also drops the cached bundle, so the next lookup builds a new
		// one.
		assertNotSame(bundle, ResourceBundleCache.getBundle(BUNDLE, Locale.ENGLISH, getClass().getClassLoader()));
	}
}
