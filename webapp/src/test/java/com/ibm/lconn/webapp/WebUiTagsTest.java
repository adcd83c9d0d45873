/*
 * Starts one embedded web app server for the whole class, requests JSP pages under /tags, and
 * checks that each rendered page holds expected HTML fragments. Every request goes through get,
 * which adds an en-US language header, requires status 200 and collapses whitespace around line
 * breaks so fragments can be written without indentation. The tests share the static server, so
 * start must run before any request and stop after the last one.
 */
package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 009_web's page tags, navigation, UI extensions, localization and service links on the web app's
 * pages under /tags (a page per family).
 */
class WebUiTagsTest {

	static {
		// the configured host (localhost:8080) is named in the Host header of some requests
		System.setProperty("jdk.httpclient.allowRestrictedHeaders", "host");
	}

	/**
	 * Shared by every test: set in start, used by get, and stopped in stop.
	 */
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
	 * Extra headers come as name/value pairs appended after the fixed Accept-Language pair, e.g.
	 * ("Host", "localhost:8080"). The result is the body with each newline and its surrounding
	 * spaces reduced to one newline, so "a  \n\t b" becomes "a\nb".
	 */
	private static String get(String path, String... headers) throws Exception {
		// A fixed en-US language keeps localized messages, lang attributes and dojo's locale
		// stable across machines.
		List<String> all = new ArrayList<>(List.of("Accept-Language", "en-US"));
		Collections.addAll(all, headers);
		HttpResponse<String> r = server.get(path, null, all.toArray(new String[0]));
		// The body is the failure message, so a server error page shows up in the test report.
		assertEquals(200, r.statusCode(), r.body());
		return r.body().replaceAll("\\s*\n\\s*", "\n");
	}

	/**
	 * Each part must appear somewhere in the page; a failure names the missing part and prints the
	 * whole page.
	 */
	private static void assertHas(String page, String... parts) {
		for (String part : parts) {
			assertTrue(page.contains(part), part + " in\n" + page);
		}
	}

	@Test
	void escapingTags() throws Exception {
		// The query decodes to a'b"<c> &; each paragraph shows the same text escaped differently:
		// backslashes for quotes, XML entities, or URL encoding, where the space becomes + and the
		// apostrophe %27.
		String page = get("/tags/escape.jsp?q=a%27b%22%3Cc%3E%20%26");
		assertHas(page, "<p id=\"quote\">it\\'s \\\"a\\'b\\\"<c> &\\\"</p>", "<p id=\"js\">a\\'b\\\"<c> &</p>",
				"<p id=\"xml\">a&apos;b&quot;&lt;c&gt; &amp;</p>", "<p id=\"url\">a%27b%22%3Cc%3E+%26</p>");
		// two quotes in a row: each gets its backslash
		assertHas(get("/tags/escape.jsp?q=%27%27"), "<p id=\"quote\">it\\'s \\\"\\'\\'\\\"</p>");
	}

	@Test
	void pageTags() throws Exception {
		String page = get("/tags/page.jsp");
		// (?s) lets .* run across lines; the capture takes the text after etag= up to the closing
		// quote of the blank.gif URL. The same etag must then appear on the favicon and on the
		// debug style link.
		String etag = page.replaceAll("(?s).*blank.gif\\?etag=([^\"]+)\".*", "$1");
		assertHas(page, "files.addToSyncInListView", "lang=\"en-us\" dir=\"ltr\">", "if (self != top) {",
				"<link rel=\"shortcut icon\" href=\"/connections/resources/web/com.ibm.oneui3.styles/imageLibrary/Icons/ComponentsDarkBlue/Files_Browser.ico?etag=" + etag,
				"include=com.ibm.lconn.core.styles.oneui3.base&amp;rtl=false", "include=com.ibm.lconn.core.styles.oneui3.themes.default",
				"include=com.ibm.lconn.core.styles.oneui3.apps.homepage&amp;theme=default",
				// scripts: dojo's configuration, the inline body, the modules; non-blocking; none named
				"var dojoConfig = {locale: 'en-us', isDebug: false", "<script type=\"text/javascript\">var inline = true;</script>",
				"&amp;lang=en&amp;country=US&amp;_proxyURL=%2Fconnections%2Fresources&amp;include=lconn.core.header%7Elconn.core.footer%7E&amp;html=true\"",
				"include=net.jazz.ajax.xdloader%7E\"></script>\n<script type=\"text/javascript\">net.jazz.ajax.xdloader.batch_load_async([\"lconn.core.share\"]",
				"&amp;include=&amp;html=true\"",
				"<span class=\"lotusAppName\">homepage</span>\n<a id=\"login\" href=\"javascript:;\">Log In</a>",
				// the error page's values: the status, the wrongly typed title cleared from the request
				"<p id=\"error\">404 null</p>", "<img id=\"blank\" src=\"/connections/resources/web/com.ibm.oneui3.styles/images/blank.gif?etag=",
				"<div id=\"footer\" class=\"lotusFooter\" data-app=\"homepage\"><ul>\n<li><a href=\"/homepage/help/index.jsp\" class=\"\">Help</a></li>\n</ul>",
				"<td class=\"lotusLicense\">Licensed materials. All rights reserved.</td>",
				"<img src=\"/connections/resources/web/com.ibm.oneui3.styles/imageLibrary/Branding/Logos/javaCompatibleLogoWhite.png?etag=",
				"<div id=\"commonFooter\" data-app=\"files\" data-admin=\"true\"></div>");
		// debugging: unpacked scripts and styles; theme none: no theme or app styles
		String debug = get("/tags/page.jsp?debug=true&theme=none");
		// Debug mode shows up in dojoConfig, in the script URLs and in the style link, which keeps
		// the etag found above.
		assertHas(debug, "var dojoConfig = {locale: 'en-us', isDebug: true", "&amp;debug=true&amp;_proxyURL=", "rtl=false&amp;etag=" + etag + "&debug=true\">");
		// With theme=none the page must name no theme or app style bundle.
		assertTrue(!debug.contains(".themes.") && !debug.contains(".apps."), debug);
	}

	@Test
	void messageTags() throws Exception {
		assertHas(get("/tags/messages.jsp"), "<p id=\"service\">Welcome home, Goodbye</p>", "<p id=\"plain\">Welcome</p>",
				"<p id=\"label\">Java compatible</p>");
	}

	@Test
	void linkTags() throws Exception {
		// Without a Host header the request does not name the configured host, so the files link
		// goes through the homepage's ajax proxy and the tool links are empty.
		String page = get("/tags/links.jsp");
		assertHas(page, "<p id=\"service\">http://localhost:8080/profiles (profiles)</p>", "<p id=\"secure\">https://localhost:8443/news</p>",
				"<p id=\"proxy\">/homepage/ajaxProxy/http/localhost:8080/files</p>",
				// a link, a script, none for a missing key (no stray closing tags from the handler's last use), hidden
				"<li><a href=\"/homepage/help/index.jsp\" class=\"help \">Help</a></li>\n<li><a href=\"javascript:;\" onclick=\"lconn.core.tour.start()\" class=\"\">Tour</a></li>\n"
						+ "<li><a href=\"https://localhost:8443/feedback\" class=\"lotusHidden\">",
				"<p id=\"tools\">  en</p>",
				"<p id=\"search\">[{\"scope\":\"extkeyword\",\"action\":\"https://localhost:8443/websearch?q=\",\"defaultOption\":true,\"label\":\"Web\",\"iconClass\":\"lconnWebSearch\"}]</p>",
				"<p id=\"icon\">lconn-ftype16 lconn-ftype16-pdf lconn-ftype32 lconn-ftype32-c--</p>");
		// on the configured host: this service's link, no proxy
		assertHas(get("/tags/links.jsp", "Host", "localhost:8080"), "<p id=\"proxy\">http://localhost:8080/files</p>",
				"<p id=\"tools\">http://localhost:8080/homepage https://localhost:8443/homepage en</p>");
	}

	@Test
	void navigation() throws Exception {
		assertHas(get("/tags/nav.jsp"),
				"<p id=\"entry\">profiles Profiles http://localhost:8080/profiles https://localhost:8443/profiles http://localhost/people lconnProfilesIcon</p>",
				"<p id=\"helper\">true NavigationHelper is deprecated</p>",
				// one helper per bundle and language
				"<p id=\"messages\">The configuration provider could not be read; application links keep their default URLs.\n| Java compatible</p>");
	}

	@Test
	void uiExtensions() throws Exception {
		// The expected extension registry: one entry per extension point, empty for files.upload,
		// and one script with its delay and parameters for global.pageRendering.
		String container = "window.lc_ui_extensionsContainer = {\n'files.upload':[],\n'global.pageRendering':[{script: 'http://localhost:8080/homepage/js/greeter.js',"
				+ "id: 'greeting',invokeDelay: '100',params: {'profiles':'http://localhost:8080/profiles/html/profileView.do', 'mode':'short'}, "
				+ "callbackText: 'greeter.greet'}]};";
		String page = get("/tags/extensions.jsp");
		// The same registry, with a leading semicolon, must appear both in the inline loader
		// script and in the text of the init function.
		assertHas(page, "<script type=\"text/javascript\">;" + container, "else setTimeout(lc_ui_extensionLoader,500);</script>",
				"<pre id=\"init\">;" + container + "\nwindow.initExtensions = function() {\nwindow.lc_ui_extensionLoader = function(){");
	}

	@Test
	void localization() throws Exception {
		assertHas(get("/tags/localization.jsp"), "<p id=\"ids\">{bundle_templates=com.ibm.lconn.core.strings.templates}</p>",
				"<p id=\"contexts\">Java compatible | Welcome | true</p>",
				"<p id=\"xml\"><content homepage.greeting='Welcome home' greeting='Welcome' farewell='Goodbye' /></p>",
				"<p id=\"js\">var tags = {'homepage_greeting': 'Welcome home',\n'greeting': 'Welcome',\n'farewell': 'Goodbye',\n'temp': 'temp'};</p>",
				"<p id=\"semtag\"></p>");
	}

	@Test
	void serviceLinks() throws Exception {
		// Unknown variables such as ${nosuchSvcRef} stay unexpanded. The uri paragraph shows a
		// space turned into %20 and ü into its UTF-8 escape %C3%BC, while /x/../y keeps its dot
		// segments.
		assertHas(get("/tags/services.jsp"),
				"<p id=\"refs\">http://localhost:8080/profiles https://localhost:8443/news http://localhost:8080/homepage true false /wikis</p>",
				"<p id=\"vars\">http://localhost:8080/blogs/home ${nosuchSvcRef}</p>",
				"<p id=\"community\">http://localhost:8080/communities/service/html/communityoverview?communityUuid=c1 "
						+ "http://localhost:8080/communities/service/html/communityedit?communityUuid=c1 "
						+ "http://localhost:8080/communities/service/atom/community/instance?communityUuid=c1</p>",
				"<p id=\"name\">homepage</p>", "<p id=\"uri\">/files/a%20b/%C3%BC.txt q=x%20y /a b /x/../y%20z</p>");
	}
}
