package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 009_web's JSP tags on the web app's pages: the bidi tags for a left-to-right and a right-to-left
 * language.
 */
class WebTagsTest {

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

	private static String get(String path, String language) throws Exception {
		HttpResponse<String> r = CLIENT.send(HttpRequest.newBuilder(server.uri(path)).header("Accept-Language", language).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, r.statusCode(), r.body());
		return r.body().replaceAll("\\s+", " ");
	}

	@Test
	void bidiTagsFollowTheRequestLanguage() throws Exception {
		String ltr = get("/bidi/index.jsp", "en-US");
		assertTrue(ltr.contains("<html dir=\"ltr\">") && ltr.contains("<p id=\"rtl\">false</p>"), ltr);
		assertTrue(ltr.contains("<p id=\"sides\">false left right Left Right</p>"), ltr);
		assertTrue(ltr.contains("<p id=\"enforced\">\u202babc\u202c</p>"), ltr);
		assertTrue(ltr.contains("<li class=\"one lotusFirst\" >One</li> <li>Two</li> <li class=\"lotusLast\" id=\"three\">Three</li>"), ltr);
		assertTrue(ltr.contains("<ol id=\"embedded\"><li class=\"lotusFirst\" >A</li> <li class=\"b lotusLast\" >B</li> </ol>"), ltr);

		// the next request in Arabic mirrors all; the values are the request's, not left over from the last one
		String rtl = get("/bidi/index.jsp", "ar-EG");
		assertTrue(rtl.contains("<html dir=\"rtl\">") && rtl.contains("<p id=\"rtl\">true</p>"), rtl);
		assertTrue(rtl.contains("<p id=\"sides\">true right left Right Left</p>"), rtl);
		assertTrue(rtl.contains("<li class=\"lotusLast\" id=\"three\">Three</li> <li>Two</li> <li class=\"one lotusFirst\" >One</li>"), rtl);
		assertTrue(rtl.contains("<ol id=\"embedded\"><li class=\"b lotusLast\" >B</li> <li class=\"lotusFirst\" >A</li> </ol>"), rtl);
		assertTrue(get("/bidi/index.jsp", "en").contains("<p id=\"sides\">false left right Left Right</p>"));
	}
}
