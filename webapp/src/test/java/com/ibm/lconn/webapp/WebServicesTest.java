/*
 * Checks servlets and filters of one shared server: error pages by kind, extension servlets by
 * mapping, pass-through and committing filters, the service redirect, gatekeeper flags as JSON,
 * impersonation by the X-LConn-RunAs header, org admin checks, dojo string bundles per locale and
 * the group picker. The helpers send each request through server.get, and body also requires a 200
 * answer before returning the text. Users and organizations come from the app's own configuration,
 * so each expected value depends on it.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 009_web's servlets and filters in the running web app: error pages, extensions, filters, UX
 * flags, impersonation and org admins, dojo bundles and the group picker.
 */
class WebServicesTest {

	private static WebAppServer server;

	@BeforeAll
	static void start() throws Exception {
		// the service redirect compares the request's URL with the configured one (localhost:8080)
		System.setProperty("jdk.httpclient.allowRestrictedHeaders", "host");
		server = new WebAppServer().start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> get(String path, String user, String... headers) throws Exception {
		return server.get(path, user, headers);
	}

	/**
	 * Fails with the path and body in the message when the status is not 200.
	 */
	private static String body(String path, String user, String... headers) throws Exception {
		HttpResponse<String> r = get(path, user, headers);
		assertEquals(200, r.statusCode(), path + ": " + r.body());
		return r.body();
	}

	@Test
	void errorPagesOfEachKind() throws Exception {
		// Each kind sets its own status: unavailable 503 and marked severe, notReader and
		// accessDenied 403.
		HttpResponse<String> unavailable = get("/errors/show.jsp?kind=unavailable", null);
		assertEquals(503, unavailable.statusCode());
		assertTrue(unavailable.body().contains("<dd id=\"status\">503</dd>") && unavailable.body().contains("<dd id=\"type\">unavailable</dd>")
				&& unavailable.body().contains("<dd id=\"severe\">true</dd>"), unavailable.body());
		HttpResponse<String> notReader = get("/errors/show.jsp?kind=notReader", null);
		assertEquals(403, notReader.statusCode());
		assertTrue(notReader.body().contains("<dd id=\"type\">notReader</dd>"), notReader.body());
		HttpResponse<String> denied = get("/errors/show.jsp?kind=accessDenied", null);
		assertEquals(403, denied.statusCode());
		assertTrue(denied.body().contains("<dd id=\"message\">No entry</dd>"), denied.body());
		// The duplicate-user page names the signed-in user.
		HttpResponse<String> duplicate = get("/errors/show.jsp?kind=duplicateUser", "alice:alice");
		assertEquals(403, duplicate.statusCode());
		assertTrue(duplicate.body().contains("<dd id=\"details\">The user alice exists more than once in the directory.</dd>"), duplicate.body());
		// an exception: the status stays, the page shows only a log identifier and a safe message
		HttpResponse<String> report = get("/errors/show.jsp", null);
		assertEquals(200, report.statusCode());
		assertTrue(report.body().matches("(?s).*<dd id=\"details\">An error occurred \\(identifier LC[0-9A-F]{32}\\): The server could not complete the request.</dd>.*")
				&& !report.body().contains("broken"), report.body());

		// a feature switched off (property unset, disabled by default): 503 page; one that is on passes
		HttpResponse<String> off = get("/errors/reports/x", null);
		assertEquals(503, off.statusCode());
		assertTrue(off.body().contains("<dd id=\"type\">unavailable</dd>"), off.body());
		assertEquals("open", body("/errors/open.jsp", null).trim());
	}

	@Test
	void extensionServletsByTheirMappings() throws Exception {
		// the servlets see the context attribute that the extension listener set
		assertEquals("echo hello /homepage/ext/exact initialized", body("/ext/exact", null));
		assertEquals("echo hello /homepage/ext/prefix/a/b initialized", body("/ext/prefix/a/b", null));
		assertEquals("echo hello /homepage/ext/prefix initialized", body("/ext/prefix", null));
		assertEquals("echo hello /homepage/any/page.ext initialized", body("/any/page.ext", null));
		// no mapping, a mapping to an undefined servlet, a mapping for another context: 404
		assertEquals(404, get("/ext/other", null).statusCode());
		assertEquals(404, get("/ext/undefined", null).statusCode());
		assertEquals(404, get("/ext/elsewhere", null).statusCode());
	}

	@Test
	void passThroughCommittedResponseAndServiceRedirect() throws Exception {
		assertEquals("page", body("/filters/page.jsp", null).trim());
		// the deployer's filter commits the response: nothing after it runs
		assertEquals("committed by CommitFilter", body("/filters/page.jsp?commit", null));

		// The Host header makes the request URL match the configured one; anonymous gets a 302 to
		// the path with a trailing slash, while a signed-in user gets 404.
		HttpResponse<String> bare = get("/filters/home", null, "Host", "localhost:8080");
		assertEquals(302, bare.statusCode());
		assertEquals("http://localhost:8080/homepage/filters/home/", bare.headers().firstValue("Location").orElse(""));
		assertEquals(404, get("/filters/home", "alice:alice", "Host", "localhost:8080").statusCode());
	}

	@Test
	void uxFlagsAsJson() throws Exception {
		String json = body("/ux/features.jsp", null);
		// Flags appear as name:boolean pairs, and the USE_GATEKEEPER key is left out.
		assertTrue(json.contains("\"communities.newLeftNav\":true") && json.contains("\"activity-recentupdate-leftnavigation\":false"), json);
		assertFalse(json.contains("USE_GATEKEEPER"), json);
		// config/gatekeeper.properties: on for alice's organization o1, not for carol's o2
		assertTrue(body("/ux/features.jsp", "alice:alice").contains("\"search-history-view-ui\":true"));
		assertTrue(body("/ux/features.jsp", "carol:carol").contains("\"search-history-view-ui\":false"));
	}

	@Test
	void impersonationAndOrgAdmin() throws Exception {
		// Signed in as admin, the header asks to act as user u1 without the admin role for an
		// application; the page reports the impersonated user's id, e-mail and name.
		String asAlice = body("/runas?org=o1", "admin:admin", "X-LConn-RunAs", "userid=u1, excludeRole=admin", "X-LConn-RunAs-For", "application");
		assertTrue(asAlice.contains("impersonation=true") && asAlice.contains("allowed=true")
				&& asAlice.contains("user=u1 alice@example.com Alice Example"), asAlice);
		// The same admin is refused in organization o2, and a user without the impersonating role
		// is refused in o1.
		assertTrue(body("/runas?org=o2", "admin:admin", "X-LConn-RunAs", "useremail=bob@example.com").contains("allowed=false"));
		// no impersonating role; an unknown user without fallback
		assertTrue(body("/runas?org=o1", "bob:bob", "X-LConn-RunAs", "userid=u1").contains("allowed=false"));
		// An unknown user with fallback=false surfaces as the named exception, and with no header
		// there is no impersonation.
		assertTrue(body("/runas?org=o1", "admin:admin", "X-LConn-RunAs", "userid=nobody, fallback=false").contains("error=InvalidUserImpersonationException"));
		assertTrue(body("/runas?org=o1", "admin:admin").contains("impersonation=false"));

		// org admins: both features on for o1 in config/gatekeeper.properties, and only for their own organization
		String admin = body("/runas?org=o1", "admin:admin");
		assertTrue(admin.contains("orgAdminRequest=true") && admin.contains("orgAdmin=true"), admin);
		assertTrue(body("/runas?org=o2", "admin:admin").contains("orgAdmin=false"));
		assertTrue(body("/runas?org=o1", "alice:alice").contains("orgAdminRequest=false"));
	}

	@Test
	void dojoBundlesPerLocale() throws Exception {
		// The plain bundle is a JavaScript object in parentheses, served as UTF-8 text/javascript.
		HttpResponse<String> json = get("/js/bundles/en/templates", null);
		assertEquals(200, json.statusCode());
		assertEquals("text/javascript;charset=utf-8", json.headers().firstValue("Content-Type").orElse("").toLowerCase().replace(" ", ""));
		assertTrue(json.body().startsWith("({") && json.body().contains("Home"), json.body());
		// built=true gives a dojo module whose locale chain runs zh_hant_tw, zh_hant, zh_tw, zh,
		// ROOT in one chained assignment.
		String module = body("/js/bundles/zh-Hant-TW/templates.js?built=true", null);
		assertTrue(module.startsWith("dojo.provide(\"lconn.core.strings.templates\");"), module);
		assertTrue(module.contains("lconn.core.strings.templates.zh_hant_tw=lconn.core.strings.templates.zh_hant=lconn.core.strings.templates.zh_tw"
				+ "=lconn.core.strings.templates.zh=lconn.core.strings.templates.ROOT={"), module);
		assertEquals(404, get("/js/bundles/en/unknown", null).statusCode());
	}

	@Test
	void groupPicker() throws Exception {
		// The typeahead answer is JSON wrapped in a comment, and it matches the group writers by
		// the prefix "wr".
		HttpResponse<String> json = get("/picker/groups?member=wr", null);
		assertEquals(200, json.statusCode());
		assertEquals("/*{\"identifier\":\"description\", \"label\":\"name\", \"items\":[{     \"name\":\"writers\",     \"description\":\"People who write\","
				+ "     \"userid\":\"g1\",     \"type\":\"1\"}   ]}*/", json.body());
		// Browsing child groups of g2 as XML lists the group, not the user member.
		String xml = body("/picker/groups?member=g2&groupTypeahead=false&browsingChildGroups=true&format=xml", null);
		assertTrue(xml.contains("writers") && !xml.contains("alice"), xml);
		// more members than the search limit; more groups than are shown
		assertTrue(body("/picker/groups?member=g2&groupTypeahead=false&browsingChildGroups=true&searchLimit=1", null)
				.contains("\"name\":\"Too many groups match: refine the search.\""));
		assertTrue(body("/picker/groups?member=wr&showMaxTypeaheadResults=0", null).contains("\"name\":\"Showing 0+ groups; only the first 0 are listed.\""));
		// A "*" in the search term gives 400, and notWrap=true leaves the JSON unwrapped, with the
		// quoted star escaped.
		HttpResponse<String> bad = get("/picker/groups?member=w*&notWrap=true", null);
		assertEquals(400, bad.statusCode());
		assertTrue(bad.body().startsWith("{ \"identifier\":\"description\"") && bad.body().contains("holds a \\\"*\\\".\""), bad.body());
	}
}
