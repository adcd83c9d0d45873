/*
 * Renders JSP pages of one shared server and checks their HTML: the bidi tags for English and
 * Arabic requests, the page layout of the example definition for an anonymous and a signed-in
 * user, and the person photo and link tags. Every request goes through get, which adds an
 * Accept-Language header, requires 200 and collapses each run of whitespace to one space. The bidi
 * test sends English, then Arabic, then English again, so values left over from an earlier request
 * would show up in a later one.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 009_web's JSP tags on the web app's pages: the bidi tags for a left-to-right and a right-to-left
 * language, the page layout through the page helper tag, the person tags.
 */
class WebTagsTest {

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
	 * Copies the given header pairs and appends Accept-Language last; the user is always null, so
	 * credentials must come as a raw header.
	 */
	private static String get(String path, String language, String... headers) throws Exception {
		String[] all = Arrays.copyOf(headers, headers.length + 2);
		all[headers.length] = "Accept-Language";
		all[headers.length + 1] = language;
		HttpResponse<String> r = server.get(path, null, all);
		assertEquals(200, r.statusCode(), r.body());
		return r.body().replaceAll("\\s+", " ");
	}

	@Test
	void bidiTagsFollowTheRequestLanguage() throws Exception {
		// Left to right: dir ltr, sides in natural order, and list items kept in source order with
		// the first and last classes on their ends.
		String ltr = get("/bidi/index.jsp", "en-US");
		assertTrue(ltr.contains("<html dir=\"ltr\">") && ltr.contains("<p id=\"rtl\">false</p>"), ltr);
		assertTrue(ltr.contains("<p id=\"sides\">false left right Left Right</p>"), ltr);
		// Even in a left-to-right page the enforced text is wrapped in U+202B and U+202C.
		assertTrue(ltr.contains("<p id=\"enforced\">\u202babc\u202c</p>"), ltr);
		assertTrue(ltr.contains("<li class=\"one lotusFirst\" >One</li> <li>Two</li> <li class=\"lotusLast\" id=\"three\">Three</li>"), ltr);
		assertTrue(ltr.contains("<ol id=\"embedded\"><li class=\"lotusFirst\" >A</li> <li class=\"b lotusLast\" >B</li> </ol>"), ltr);

		// the next request in Arabic mirrors all; the values are the request's, not left over from the last one
		String rtl = get("/bidi/index.jsp", "ar-EG");
		assertTrue(rtl.contains("<html dir=\"rtl\">") && rtl.contains("<p id=\"rtl\">true</p>"), rtl);
		assertTrue(rtl.contains("<p id=\"sides\">true right left Right Left</p>"), rtl);
		assertTrue(rtl.contains("<li class=\"lotusLast\" id=\"three\">Three</li> <li>Two</li> <li class=\"one lotusFirst\" >One</li>"), rtl);
		assertTrue(rtl.contains("<ol id=\"embedded\"><li class=\"b lotusLast\" >B</li> <li class=\"lotusFirst\" >A</li> </ol>"), rtl);
		// A third request in English must return to ltr sides.
		assertTrue(get("/bidi/index.jsp", "en").contains("<p id=\"sides\">false left right Left Right</p>"));
	}

	@Test
	void pageLayoutOfTheExampleDefinition() throws Exception {
		// Arabic gives dir rtl with lang ar, and the title is HTML-escaped; anonymous has no user,
		// so pageData holds null.
		String anonymous = get("/layout/index.jsp", "ar");
		assertTrue(anonymous.contains("<html dir=\"rtl\" lang=\"ar\">") && anonymous.contains("<title>Example &lt;page&gt;</title>"), anonymous);
		assertTrue(anonymous.contains("<p id=\"user\">false false</p>") && anonymous.contains("var pageData = {user:null};"), anonymous);
		// The breadcrumb labels escape < and > as \x3c and \x3e inside the script.
		assertTrue(anonymous.contains("var location = [{label:\"Home\",url:\"{service:homepage}\"},{label:\"Notes \\x3call\\x3e\",url:\"{service:homepage}/atom/notes\"}];"), anonymous);
		assertTrue(anonymous.contains("var globalActions = [new com.ibm.social.layout.DeferredAction().mixin({name: 'share', actionClass: 'lconn.share.Action',"
				+ " actionBundle: 'lconn.share.strings', tooltip: 'Share it'})];") && anonymous.contains("<p id=\"content\">Hello from the example page</p>"), anonymous);
		// the signed-in user with the application roles
		String admin = get("/layout/index.jsp", "en", "Authorization", "Basic YWRtaW46YWRtaW4=");
		assertTrue(admin.contains("<p id=\"user\">true Admin Example true</p>") && admin.contains("applicationRoles:{admin:1,reader:1,person:1}"), admin);
	}

	@Test
	void personPhotosAndLinks() throws Exception {
		// User u1 gets a 32 × 32 small photo and a profile link.
		String page = get("/person/tags.jsp", "en");
		String profiles = "http://localhost:8080/profiles";
		assertTrue(page.contains("<p id=\"image\"><a class=\"lotusPerson\" href=\"" + profiles + "/html/profileView.do?userid=u1\" role=\"presentation\">"
				+ "<img class=\"usersRadius\" alt=\"Alice Example\" src=\"" + profiles + "/photo.do?userid=u1&small=true\" width=32 height=32></img></a></p>"), page);
		assertTrue(page.contains("<p id=\"link\"><a class=\"lotusPerson fn bidiAware\" href=\"" + profiles + "/html/profileView.do?userid=u1\""
				+ " title=\"Alice Example\">Alice Example</a></p>"), page);
		// a user as a map, an e-mail address: looked up by e-mail; the name is escaped
		assertTrue(page.contains("<img class=\"usersRadius\" alt=\"Bob &lt;B&gt;\" src=\"" + profiles + "/photo.do?email=bob%40example.com\"></img>")
				&& page.contains("href=\"" + profiles + "/html/profileView.do?email=bob%40example.com\" title=\"Bob &lt;B&gt;\">Bob's page</a>"), page);
		assertTrue(page.contains("href=\"" + profiles + "/html/profileView.do?email=alice%40example.com\" title=\"Alice\">Alice</a>"), page);
	}
}
