package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;

import java.lang.reflect.Field;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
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
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		server = new WebAppServer().start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> get(String path, String user, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(server.uri(path));
		if (user != null) {
			b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.ISO_8859_1)));
		}
		if (headers.length > 0) {
			b.headers(headers);
		}
		return CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void serviceConfigs() throws Exception {
		HttpResponse<String> atom = get("/serviceconfigs.jsp", null);
		assertEquals(200, atom.statusCode(), atom.body());
		assertTrue(atom.body().contains("href=\"http://localhost:8080/profiles\""), atom.body());
		HttpResponse<String> json = get("/serviceconfigs.jsp?format=json", null);
		assertTrue(json.body().contains("\"http://localhost:8080/profiles\""), json.body());
	}

	@Test
	void shareApplication() throws Exception {
		HttpResponse<String> noLang = get("/share", "alice:alice", "Accept-Language", "de");
		assertEquals(302, noLang.statusCode());
		assertEquals("http://localhost:8080/homepage/share?lang=de", noLang.headers().firstValue("Location").orElse(""));
		assertEquals("main path=/share user=alice", get("/share?lang=de", "alice:alice").body().trim());
		// the path (and its query) goes to the fragment, lang and debug stay in the query
		assertEquals("redirect=/homepage/share?debug=true&lang=de#/docs/1?x=2", get("/share/docs/1?x=2&lang=de&debug=true", "alice:alice").body().trim());
		// reading is open to all in this web app (WEB-INF/debug.props/restConfig.properties): closed here
		Map<String, Boolean> open = openRoles();
		open.remove("reader");
		try {
			assertEquals(403, get("/share?lang=de", "dave:dave").statusCode());
			assertEquals("login=http://localhost:8080/homepage/login hasRedirect=true redirect=/homepage/share base=/homepage/share query=",
					get("/share?lang=de", null).body().trim());
		} finally {
			open.put("reader", true);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Boolean> openRoles() throws Exception {
		Field f = LCRestSecurityHelper.class.getDeclaredField("unAuthRoles");
		f.setAccessible(true);
		return (Map<String, Boolean>) f.get(null);
	}

	@Test
	void tilesDefinition() throws Exception {
		assertEquals("layout title=Home", get("/tiles/page.jsp", null).body().trim());
	}

	@Test
	void combinedBundle() throws Exception {
		HttpResponse<String> combined = get("/combined/app.js", null, "Accept-Language", "en");
		assertEquals(200, combined.statusCode());
		assertEquals("var base = 1;\nvar language = \"en\";\nvar messages = \"en\";\n", combined.body());
		String lastModified = combined.headers().firstValue("Last-Modified").orElse("");
		assertEquals(304, get("/combined/app.js", null, "If-Modified-Since", lastModified).statusCode());
		assertEquals(404, get("/combined/messages.js", null, "Accept-Language", "fr").statusCode());
	}
}
