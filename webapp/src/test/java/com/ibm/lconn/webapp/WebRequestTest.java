/*
 * Checks request handling in one shared server through the response headers and the short JSP
 * bodies that report what the filters set: platform context, IE mode, auth and user id headers,
 * X-Frame-Options, hosts derived from the Via header, the util filters and servlets, and language
 * choice by parameter, cookie and Accept-Language. One test switches a gatekeeper feature on for
 * the whole process and switches it off in a finally block, so the other tests see it disabled.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 009_web's request jobs over HTTP in the running web app: the platform user context, the request
 * filters (IE mode, auth, user id and X-Frame-Options headers, dynamic hosts), the util filters and
 * servlets, the language filters and the service locations put in the context at start.
 */
class WebRequestTest {

	private static WebAppServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WebAppServer().start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Gives null for a missing header, so assertEquals(null, ...) checks that a header is absent.
	 */
	private static String header(HttpResponse<?> r, String name) {
		return r.headers().firstValue(name).orElse(null);
	}

	@Test
	void platformContext() throws Exception {
		assertEquals("context=true path=/homepage", server.get("/platform/context.jsp", null).body().trim());
	}

	@Test
	void requestHeadersAndDynamicHosts() throws Exception {
		// Anonymous request: auth header "false", frames limited to the same origin, and IE=9,8
		// while native mode is off.
		HttpResponse<String> anonymous = server.get("/request/info.jsp", null);
		assertEquals("false", header(anonymous, "X-LConn-Auth"));
		assertEquals("SAMEORIGIN", header(anonymous, "X-Frame-Options"));
		assertEquals("IE=9,8", header(anonymous, "X-UA-Compatible"));
		// an unknown Via host: the configured default host
		assertEquals("http://localhost:8080 secure=false", anonymous.body().trim());
		// The Via host localhost:8443 is one the app knows, so the page reports the https host;
		// the embed page is on the frame white list, so X-Frame-Options is absent.
		HttpResponse<String> alice = server.get("/request/embed.jsp", "alice:alice", "Via", "1.1 localhost:8443");
		assertEquals("true", header(alice, "X-LConn-Auth"));
		assertEquals("alice", header(alice, "X-LConn-UserId"));
		// the white list, and the https host from Via
		assertEquals(null, header(alice, "X-Frame-Options"));
		assertEquals("https://localhost:8443 secure=true", alice.body().trim());
		// A static, process-wide switch; the finally block resets it even when the assertion
		// fails.
		LCGatekeeper.setEnabledForTestPurposes(LCSupportedFeature.CONNECTIONS_IE_NATIVE_MODE, true);
		try {
			assertEquals("IE=edge", header(server.get("/request/info.jsp", null), "X-UA-Compatible"));
		} finally {
			LCGatekeeper.setEnabledForTestPurposes(LCSupportedFeature.CONNECTIONS_IE_NATIVE_MODE, false);
		}
	}

	@Test
	void utilFiltersAndServlets() throws Exception {
		// The bookmark servlet redirects to the bookmarklet post URL and keeps the query as it
		// came.
		HttpResponse<String> bookmark = server.get("/bookmark/add?url=x&title=y", null);
		assertEquals(302, bookmark.statusCode());
		assertEquals("http://localhost:8080/bookmarklet/post?url=x&title=y", header(bookmark, "Location"));
		// Lowercased before comparing, so only the charset value matters, not its case.
		assertEquals("text/plain;charset=iso-8859-1", header(server.get("/encoding/page.jsp", null), "Content-Type").toLowerCase());
		assertEquals("text/html;charset=utf-8", header(server.get("/charset/page.txt", null), "Content-Type").toLowerCase());
		assertEquals("application/x-javascript; charset=utf-8", header(server.get("/charset/data.json", null), "Content-Type").toLowerCase());
		// Parameters named class.loader and Class[x] are dropped and a and b pass, so the page
		// lists "a b".
		assertEquals("a b", server.get("/struts/params.jsp?a=1&class.loader=2&Class[x]=3&b=4", null).body().trim());
		// Without parameters /go redirects to the profiles service URL.
		assertEquals("http://localhost:8080/profiles", header(server.get("/go", null), "Location"));
		// a path: redirected relative to this host
		assertEquals("http://localhost:" + server.uri("/").getPort() + "/p/x?y=1", header(server.get("/go?redirect=/p/x%3Fy%3D1", null), "Location"));
		assertEquals("http://localhost:8080/communities", header(server.get("/go?service.name=communities", null), "Location"));
	}

	@Test
	void language() throws Exception {
		// The lang parameter wins, while Accept-Language "fr-FR" alone gives fr_FR and sets the
		// lcLang cookie.
		assertEquals("locale=de", server.get("/lang/page.jsp?lang=de", null).body().trim());
		HttpResponse<String> french = server.get("/lang/page.jsp", null, "Accept-Language", "fr-FR,fr;q=0.8");
		assertEquals("locale=fr_FR", french.body().trim());
		assertTrue(french.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("lcLang=fr")), french.headers().toString());
		// With both, the lcLang cookie wins over Accept-Language.
		assertEquals("locale=de", server.get("/lang/page.jsp", null, "Cookie", "lcLang=de", "Accept-Language", "fr").body().trim());
		// the browser's language chosen: the cookie keeps that choice
		HttpResponse<String> browser = server.get("/lang/page.jsp?lang=BD", null, "Accept-Language", "fr");
		assertTrue(browser.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("lcLang=BD;")), browser.headers().toString());
		// a language the selector does not offer: the default
		assertEquals("locale=en", server.get("/lang/page.jsp", null, "Accept-Language", "ja").body().trim());

		// The links filter redirects a request without lang to the same page with lang added from
		// the browser language.
		HttpResponse<String> missing = server.get("/lang/links/page.jsp", null, "Accept-Language", "fr");
		assertEquals(302, missing.statusCode());
		assertTrue(header(missing, "Location").endsWith("/homepage/lang/links/page.jsp?lang=fr"), header(missing, "Location"));
		HttpResponse<String> links = server.get("/lang/links/page.jsp?lang=fr", null, "Accept-Language", "fr");
		// (with the session id, as the client sends no cookie)
		assertTrue(links.body().trim().matches("link=/homepage/lang/links/other\\.jsp(;jsessionid=[^?]*)?\\?lang=fr"), links.body());
	}

	@Test
	void serviceLocations() throws Exception {
		String body = server.get("/startup/locations.jsp", null).body().trim();
		// Values that are not configured come out empty rather than as "null".
		assertEquals("profiles=http://localhost:8080/profiles communities=http://localhost:8080/communities secure_profiles= personTag=", body);
		assertFalse(body.contains("null"));
	}
}
