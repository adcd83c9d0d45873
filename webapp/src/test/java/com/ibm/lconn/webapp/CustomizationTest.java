/*
 * Starts the web app once with a temporary customization folder holding a JSP under
 * homepage/custom, then requests that page with two Accept-Language values. The JSP prints the
 * locale of the JSTL localization context in application scope, so matching answers show the web
 * app sets it per request. The folder and property must exist before the server starts.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 009_web customization: the web app started with a customization folder
 * (CONNECTIONS_CUSTOMIZATION_PATH) serves its page in place of the app's own; the JSTL locale is
 * each request's.
 */
class CustomizationTest {

	@TempDir
	static Path customization;
	private static WebAppServer server;

	@BeforeAll
	static void start() throws Exception {
		// The page is placed under homepage/custom because the test requests it as
		// /custom/hello.jsp in the /homepage context.
		Path page = customization.resolve("homepage/custom/hello.jsp");
		Files.createDirectories(page.getParent());
		Files.write(page, ("<%@ page contentType=\"text/plain; charset=UTF-8\" import=\"javax.servlet.jsp.jstl.core.Config, javax.servlet.jsp.jstl.fmt.LocalizationContext\" %>"
				+ "customized <%= ((LocalizationContext) Config.get(application, Config.FMT_LOCALIZATION_CONTEXT)).getLocale() %>").getBytes("UTF-8"));
		Files.createDirectories(customization.resolve("common"));
		// Set before the server starts so the web app finds the folder when it comes up.
		System.setProperty("CONNECTIONS_CUSTOMIZATION_PATH", customization.toString());
		server = new WebAppServer().start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		// the copy in the web app's folder
		try (Stream<Path> copied = Files.walk(new File(System.getProperty("basedir", "."), "src/main/webapp/_custom").toPath())) {
			// Reverse order removes children before their folders, since File.delete does nothing
			// to a non-empty directory.
			copied.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private static String get(String path, String language) throws Exception {
		HttpResponse<String> r = server.get(path, null, "Accept-Language", language);
		// The body is the failure message, so an error page shows in the report.
		assertEquals(200, r.statusCode(), r.body());
		return r.body().trim();
	}

	@Test
	void customizedPageInTheRequestsLocale() throws Exception {
		// The tag de-DE becomes the Locale de_DE and plain fr stays fr.
		assertEquals("customized de_DE", get("/custom/hello.jsp", "de-DE"));
		assertEquals("customized fr", get("/custom/hello.jsp", "fr"));
	}
}
