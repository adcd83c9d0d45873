/*
 * Checks page-level jobs of one shared server: the service configuration rendered as Atom and as
 * JSON, the share application servlet, a Tiles definition and a combined script bundle with
 * conditional GET. The share test temporarily removes the "reader" entry from the security
 * helper's static map of roles open to anonymous users, reached by reflection. A finally block
 * puts it back, because the map is shared by every request the server handles.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;

import java.lang.reflect.Field;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 009_web's page jobs over HTTP in the running web app: the service configs as Atom and JSON, the
 * share application servlet, a Tiles definition and the combined script bundles.
 */
class WebPagesTest {

	private static WebAppServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WebAppServer().start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void serviceConfigs() throws Exception {
		// server.get takes the path, a "name:password" user or null, then header name, value
		// pairs.
		HttpResponse<String> atom = server.get("/serviceconfigs.jsp", null);
		assertEquals(200, atom.statusCode(), atom.body());
		assertTrue(atom.body().contains("href=\"http://localhost:8080/profiles\""), atom.body());
		// The same configuration in JSON form must carry the same profiles URL.
		HttpResponse<String> json = server.get("/serviceconfigs.jsp?format=json", null);
		assertTrue(json.body().contains("\"http://localhost:8080/profiles\""), json.body());
	}

	@Test
	void shareApplication() throws Exception {
		// With no lang parameter, the servlet redirects to the same URL with lang taken from
		// Accept-Language, here "de".
		HttpResponse<String> noLang = server.get("/share", "alice:alice", "Accept-Language", "de");
		assertEquals(302, noLang.statusCode());
		assertEquals("http://localhost:8080/homepage/share?lang=de", noLang.headers().firstValue("Location").orElse(""));
		assertEquals("main path=/share user=alice", server.get("/share?lang=de", "alice:alice").body().trim());
		// the path (and its query) goes to the fragment, lang and debug stay in the query
		assertEquals("redirect=/homepage/share?debug=true&lang=de#/docs/1?x=2", server.get("/share/docs/1?x=2&lang=de&debug=true", "alice:alice").body().trim());
		// reading is open to all in this web app (WEB-INF/debug.props/restConfig.properties): closed here
		Map<String, Boolean> open = openRoles();
		open.remove("reader");
		try {
			// Without open reading, a logged-in user without the reader role gets 403, and an
			// anonymous user gets the login page data, with the original path and query as
			// redirect.
			assertEquals(403, server.get("/share?lang=de", "dave:dave").statusCode());
			assertEquals("login=http://localhost:8080/homepage/login hasRedirect=true redirect=/homepage/share base=/homepage/share query=lang=de",
					server.get("/share?lang=de", null).body().trim());
		} finally {
			open.put("reader", true);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Boolean> openRoles() throws Exception {
		// The field is private and static, so it needs setAccessible and is read with a null
		// instance.
		Field f = LCRestSecurityHelper.class.getDeclaredField("unAuthRoles");
		f.setAccessible(true);
		return (Map<String, Boolean>) f.get(null);
	}

	@Test
	void tilesDefinition() throws Exception {
		assertEquals("layout title=Home", server.get("/tiles/page.jsp", null).body().trim());
	}

	@Test
	void combinedBundle() throws Exception {
		// The bundle joins three scripts, and the messages part follows Accept-Language "en".
		HttpResponse<String> combined = server.get("/combined/app.js", null, "Accept-Language", "en");
		assertEquals(200, combined.statusCode());
		assertEquals("var base = 1;\nvar language = \"en\";\nvar messages = \"en\";\n", combined.body());
		String lastModified = combined.headers().firstValue("Last-Modified").orElse("");
		// Sending the Last-Modified value back as If-Modified-Since gives 304; a French messages
		// file that does not exist gives 404.
		assertEquals(304, server.get("/combined/app.js", null, "If-Modified-Since", lastModified).statusCode());
		assertEquals(404, server.get("/combined/messages.js", null, "Accept-Language", "fr").statusCode());
	}
}
