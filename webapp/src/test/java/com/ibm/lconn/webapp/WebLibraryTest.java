/*
 * Drives the Atom/REST notes example, Basic auth, the role gates and the login pages of one shared
 * server over plain HTTP. Each request goes through send, which turns a "name:password" string
 * into a Basic header or sends none for an anonymous call, so every test states its user per
 * request. The notes test creates, reads, updates and deletes one note in order and then waits for
 * the three event handlers to log the deletion. The other tests check status codes, headers and
 * page fragments against the web app's fixed configuration on localhost:8080 and 8443.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 009_web's jobs over HTTP in the running web app: the Atom/REST framework (the deployer's notes
 * example, whose changes reach the example event handlers), Basic auth, the role gates and the
 * login pages around the form login.
 */
class WebLibraryTest {

	/**
	 * Started once in start and stopped once in stop, so notes created by one test stay in the
	 * server for the tests that run after it.
	 */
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

	/**
	 * Builds a request with no body for any method, so note data travels in the query string. A
	 * non-null user such as "alice:alice" becomes a Basic header encoded as ISO-8859-1, and null
	 * sends no Authorization header. Extra headers come as name, value pairs and are added only
	 * when there are any.
	 */
	private static HttpResponse<String> send(String method, String path, String user, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(server.uri(path)).method(method, HttpRequest.BodyPublishers.noBody());
		if (user != null) {
			b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.ISO_8859_1)));
		}
		if (headers.length > 0) {
			b.headers(headers);
		}
		return CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Posts a URL-encoded form body without credentials, the way a browser submits the login form.
	 */
	private static HttpResponse<String> post(String path, String form) throws Exception {
		return CLIENT.send(HttpRequest.newBuilder(server.uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void atomFeedAndEntries() throws Exception {
		List<String> events = WebAppServer.logOf("com.ibm.lconn.webapp.events");
		// The title comes from the query; the 201 and the author name in the returned entry show
		// that the Basic user became the note's author.
		HttpResponse<String> created = send("POST", "/atom/notes?title=First", "alice:alice");
		assertEquals(201, created.statusCode(), created.body());
		// An empty Location fails the prefix check instead of throwing; the id is the last path
		// segment, so "/homepage/atom/notes/7" gives "7".
		String location = created.headers().firstValue("Location").orElse("");
		assertTrue(location.startsWith("/homepage/atom/notes/"), location);
		String id = location.substring(location.lastIndexOf('/') + 1);
		assertTrue(created.body().contains("<name>alice</name>"), created.body());

		// A non-numeric page parameter still gives 200 here, unlike the bad page size in
		// atomErrors.
		HttpResponse<String> feed = send("GET", "/atom/notes?page=x", null);
		assertEquals(200, feed.statusCode());
		assertTrue(feed.headers().firstValue("Content-Type").orElse("").startsWith("application/atom+xml"));
		assertTrue(feed.body().contains("Notes for anonymous") && feed.body().contains("First"), feed.body());
		// HEAD on the feed answers 200 with no body.
		HttpResponse<String> head = send("HEAD", "/atom/notes", null);
		assertEquals(200, head.statusCode());
		assertEquals("", head.body());

		// PUT and DELETE answer 204 with no body, and the GETs after them show the new title, then
		// a 404 once the note is gone.
		assertEquals(204, send("PUT", "/atom/notes/" + id + "?title=Second", "alice:alice").statusCode());
		assertTrue(send("GET", "/atom/notes/" + id, null).body().contains("Second"));
		assertEquals(204, send("DELETE", "/atom/notes/" + id, "alice:alice").statusCode());
		assertEquals(404, send("GET", "/atom/notes/" + id, null).statusCode());
		// each handler logs the deletion with the note's id and title
		String deleted = "(PRE|SYNC|ASYNC) homepage.note.deleted DELETE from HOMEPAGE, .* item urn:lconn:note:" + id + " Second";
		// Waits at most 100 × 100 ms = 10 s for three lines matching the deletion pattern.
		for (int i = 0; i < 100 && events.stream().filter(e -> e.matches(deleted)).count() < 3; i++) {
			Thread.sleep(100);
		}
		// Counting distinct first words, not matching lines, requires one PRE, one SYNC and one
		// ASYNC line, so three lines from a single handler would fail.
		assertEquals(3, events.stream().filter(e -> e.matches(deleted)).map(e -> e.split(" ")[0]).distinct().count(), events.toString());
	}

	@Test
	void atomErrors() throws Exception {
		// bad page size, order or time, a missing required value: bad request
		assertEquals(400, send("GET", "/atom/notes?ps=many", null).statusCode());
		assertEquals(400, send("GET", "/atom/notes?order=random", null).statusCode());
		assertEquals(400, send("GET", "/atom/notes?since=yesterday", null).statusCode());
		// POST without a title, and PUT on an id that does not exist, both answer 400 rather than
		// 404.
		assertEquals(400, send("POST", "/atom/notes", "alice:alice").statusCode());
		assertEquals(400, send("PUT", "/atom/notes/999?title=x", "alice:alice").statusCode());
		// a verb the adapter does not map
		assertEquals(400, send("OPTIONS", "/atom/notes/1", null).statusCode());
		// no target; a target without action (coding error)
		assertEquals(404, send("GET", "/atom/other", null).statusCode());
		// The path names the notes target but no action for comments, which answers 500.
		assertEquals(500, send("GET", "/atom/notes/1/comments", null).statusCode());
	}

	@Test
	void basicAuthLogsInOrGoesOnAnonymous() throws Exception {
		// A wrong password does not answer 401: the request goes on as anonymous, as the feed
		// title shows.
		assertTrue(send("GET", "/atom/notes", "bob:bob").body().contains("Notes for bob"));
		assertTrue(send("GET", "/atom/notes", "bob:wrong").body().contains("Notes for anonymous"));
	}

	@Test
	void roleGates() throws Exception {
		// anonymous writer: the chooser (on to the login page), or 401 for XHR
		HttpResponse<String> chooser = send("POST", "/atom/notes?title=x", null);
		assertEquals(200, chooser.statusCode());
		assertTrue(chooser.body().contains("\"https://localhost:8443/homepage/login?secure=false&redirect=%2Fhomepage%2Fatom%2Fnotes%3Ftitle%3Dx\""),
				chooser.body());
		HttpResponse<String> xhr = send("POST", "/atom/notes?title=x", null, "Pragma", "WWW-Authenticate=XHR");
		assertEquals(401, xhr.statusCode());
		assertEquals("XHR", xhr.headers().firstValue("WWW-Authenticate").orElse(""));
		// logged in without the role, with it
		assertEquals(403, send("POST", "/atom/notes?title=x", "carol:carol").statusCode());
		HttpResponse<String> forbidden = send("GET", "/admin/index.jsp", "alice:alice");
		assertEquals(403, forbidden.statusCode());
		assertTrue(forbidden.body().contains("alice may not open this page"), forbidden.body());
		assertTrue(send("GET", "/admin/index.jsp", "admin:admin").body().contains("Administration for admin"));
	}

	@Test
	void redirectCookieOnTheContextPathReplacesTheRequestOne() throws Exception {
		// The request's own cookie holds an old value; the response must set the new redirect on
		// the /homepage path rather than keep the old value.
		HttpResponse<String> page = send("GET", "/auth/login?redirect=%2Fhomepage%2Fatom", null, "Cookie", "WASReqURL=%2Fhomepage%2Fold");
		assertTrue(page.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("WASReqURL=%2Fhomepage%2Fatom") && c.contains("Path=/homepage")),
				page.headers().toString());
	}

	@Test
	void secureLoginKeepsTheFragment() throws Exception {
		// The fragment parameter survives the redirect to the secure login page.
		assertTrue(send("GET", "/news/login?fragment=abc", null).headers().firstValue("Location").orElse("").contains("fragment=abc"));
	}

	@Test
	void loginPagesAndFormLogin() throws Exception {
		// error=true adds the X-LConn-Login header and the "not valid" text; the form posts to the
		// context's j_security_check and carries the decoded redirect as a hidden value.
		HttpResponse<String> page = send("GET", "/login?redirect=%2Fhomepage%2Fatom%2Fnotes&error=true", null);
		assertEquals(200, page.statusCode());
		assertEquals("true", page.headers().firstValue("X-LConn-Login").orElse(""));
		assertTrue(page.body().contains("action=\"/homepage/j_security_check\"") && page.body().contains("value=\"/homepage/atom/notes\"")
				&& page.body().contains("not valid"), page.body());
		// /news/login goes to the https login on port 8443 with secure=false rather than showing a
		// page.
		HttpResponse<String> secure = send("GET", "/news/login", null);
		assertEquals(302, secure.statusCode());
		assertTrue(secure.headers().firstValue("Location").orElse("").startsWith("https://localhost:8443/news/login?secure=false"));
		HttpResponse<String> old = send("GET", "/auth/login?redirect=%2Fhomepage%2Fatom", null);
		assertTrue(old.body().contains("value=\"/homepage/atom\""), old.body());
		// Opening the login JSP directly sets WASReqURL to the service URL built from the
		// configured host and context path.
		HttpResponse<String> direct = send("GET", "/nav/templates/login.jsp", null);
		// the service's URL from the configuration helper: its host and path prefix
		assertTrue(direct.headers().allValues("Set-Cookie").contains("WASReqURL=http://localhost:8080/homepage"), direct.headers().toString());

		// A good login redirects to the absolute URL of the requested path.
		HttpResponse<String> ok = post("/j_security_check", "j_username=alice&j_password=alice&redirect=%2Fhomepage%2Fatom%2Fnotes");
		assertEquals(302, ok.statusCode());
		assertEquals("http://localhost:8080/homepage/atom/notes", ok.headers().firstValue("Location").orElse(""));
		// A redirect outside /homepage is replaced by the context root.
		HttpResponse<String> outside = post("/j_security_check", "j_username=alice&j_password=alice&redirect=%2Fother");
		assertEquals("http://localhost:8080/homepage/", outside.headers().firstValue("Location").orElse(""));
		// A failed login goes back to the login page with error=true; the /auth variant below goes
		// back to /auth/login instead.
		HttpResponse<String> bad = post("/j_security_check", "j_username=alice&j_password=no");
		assertTrue(bad.headers().firstValue("Location").orElse("").startsWith("http://localhost:8080/homepage/login?"), bad.headers().toString());
		assertTrue(bad.headers().firstValue("Location").orElse("").contains("error=true"));
		HttpResponse<String> oldOk = post("/auth/j_security_check", "j_username=bob&j_password=bob&redirect=%2Fhomepage%2Fatom");
		assertEquals("http://localhost:8080/homepage/atom", oldOk.headers().firstValue("Location").orElse(""));
		HttpResponse<String> oldBad = post("/auth/j_security_check", "j_username=bob&j_password=no");
		assertTrue(oldBad.headers().firstValue("Location").orElse("").startsWith("http://localhost:8080/homepage/auth/login?"));
	}
}
