/*
 * Starts one Felix framework for all tests with Jetty on a free localhost port, installs every jar
 * from target/bundles, and starts all of them except fragments, the spellchecker bundle and Jetty,
 * which it starts last. Each test starts and stops the spellchecker bundle in its own order and
 * checks over real HTTP which of its two aliases answer. After each test the bundle is stopped
 * again, so every test begins with it stopped.
 */
package com.ibm.lconn.spellchecker.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/** Starts Felix with Felix HTTP Jetty on a free localhost port and the bundles the package phase put in target/bundles. */
class ActivatorIT {

	/**
	 * Static, so the framework's bundle storage is one folder shared by all tests of the class.
	 */
	@TempDir
	static Path storage;

	static Framework felix;
	static Bundle jetty;
	static Bundle app;
	static int port;

	@BeforeAll
	static void startFramework() throws Exception {
		// A server socket on port 0 gets a free port from the system; it is closed at once so
		// Jetty can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", storage.toString());
		config.put("org.osgi.service.http.port", String.valueOf(port));
		config.put("org.apache.felix.http.host", "localhost");
		felix = new FrameworkFactory().newFramework(config);
		felix.start();
		File[] jars = new File("target/bundles").listFiles((dir, name) -> name.endsWith(".jar"));
		Bundle[] bundles = new Bundle[jars.length];
		for (int i = 0; i < jars.length; i++) {
			bundles[i] = felix.getBundleContext().installBundle(jars[i].toURI().toString());
		}
		// All jars are installed before any is started, so a bundle can resolve against any other
		// one in the folder.
		for (Bundle bundle : bundles) {
			if ("com.ibm.lconn.spellchecker.http".equals(bundle.getSymbolicName())) {
				app = bundle;
			} else if ("org.apache.felix.http.jetty".equals(bundle.getSymbolicName())) {
				jetty = bundle;
			} else if (bundle.getHeaders().get("Fragment-Host") == null) {
				bundle.start();
			}
		}
		// Jetty starts after the other bundles so the HTTP service appears once its dependencies
		// are running.
		jetty.start();
	}

	@AfterEach
	void stopApp() throws Exception {
		// Stopping a bundle that is already stopped does nothing, so this holds whatever state the
		// test left.
		app.stop();
	}

	@AfterAll
	static void stopFramework() throws Exception {
		felix.stop();
		// Waits up to ten seconds for the framework to shut down.
		felix.waitForStop(10000);
	}

	@Test
	void registersBothServletsWhenHttpServiceAppears() throws Exception {
		// With Jetty stopped the bundle starts while there is no HTTP service, so its servlets can
		// only register once Jetty comes back.
		jetty.stop();
		app.start();
		jetty.start();

		// The response is the status code, a space and the body, as get builds it.
		assertEquals("200 {\"PoolSize\":50,\"UseSpellcheckPool\":false}", get("/spellcheck/_config"));
		assertTrue(get("/spellcheck/rest").startsWith("200 <html><head><title>Service Document"));
		assertTrue(get("/spellcheck/rest/?alt=application%2Fatomsvc%2Bxml").contains("<ns2:service "));
	}

	@Test
	void unregistersBothServletsWhenBundleStops() throws Exception {
		app.start();
		// Starting then stopping at once checks that stopping removes both aliases again.
		app.stop();

		assertTrue(get("/spellcheck/_config").startsWith("404"));
		assertTrue(get("/spellcheck/rest").startsWith("404"));
	}

	@Test
	void partialRegistrationUnregistersOnlyWhatWasRegistered() throws Exception {
		// Another bundle (here the system bundle) holds /spellcheck/_config, so only /spellcheck/rest is registered.
		BundleContext context = felix.getBundleContext();
		// Jetty is the bundle providing the HTTP service here, so the first reference is its
		// service.
		ServiceReference<?> reference = context.getAllServiceReferences("org.osgi.service.http.HttpService", null)[0];
		Object other = context.getService(reference);
		// Called by reflection, so the test needs no HTTP service type at compile time; the
		// resources are served from the name / with a null context.
		call(other, "registerResources", "/spellcheck/_config", "/", null);
		try {
			app.start();
			assertTrue(get("/spellcheck/rest").startsWith("200"));

			app.stop();
			assertTrue(get("/spellcheck/rest").startsWith("404"));
		} finally {
			// Throws if stopping the bundle had taken the other bundle's alias with it.
			call(other, "unregister", "/spellcheck/_config");
			context.ungetService(reference);
		}
	}

	/**
	 * Takes the first public method with that name, ignoring any overloads, and invokes it with
	 * the given arguments.
	 */
	private static void call(Object target, String method, Object... args) throws Exception {
		Arrays.stream(target.getClass().getMethods()).filter(m -> m.getName().equals(method)).findFirst().get()
				.invoke(target, args);
	}

	private static String get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		int status = connection.getResponseCode();
		// Below 400 the body is the input stream, otherwise the error stream, which may be null
		// and then gives an empty body.
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
