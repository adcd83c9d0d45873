/*
 * Checks how the builder forms service URLs from the test configuration: static URLs from
 * configured hosts, dynamic ones from the request's Host or Via header, and pattern ones from an
 * organization segment, plus inter-service and search scope URLs. It then checks UrlNormalizer and
 * the parsing and encoding helpers of LCUrlUtil. start loads the provider and builder once, and
 * every test uses those same two static objects.
 */
package com.ibm.lconn.core.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.lconn.core.TestRequest;
import com.ibm.lconn.core.url.SearchScopeStrategySet.SearchUrlType;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Service URLs from the test LotusConnections-config.xml, URL normalization. */
class ServiceUrlsTest {

	/**
	 * Set once in start before any test runs; all tests share them.
	 */
	static VenturaConfigurationProvider provider;
	static UrlBuilder builder;

	@BeforeAll
	static void start() throws Exception {
		provider = VenturaConfigurationProvider.Factory.getInstance();
		// The builder works on the global configuration, so each test here sees the same service
		// hosts.
		builder = UrlBuilderFactory.getInstance().createBuilder(provider.getGlobalConfiguration());
	}

	@Test
	void staticUrls() throws Exception {
		assertEquals("http://blogs.example.org/blogs", builder.getServiceUrlBase("Blogs", "http"));
		assertNull(builder.getServiceUrlBase("blogs", "https"), "admin_replace is no URL");
		assertEquals("https://communities.example.net/communities", provider.getSecureServiceURL("communities").toString());
		// files is internal: dynamic hosts put the default host in place of its own static one
		assertEquals("https://www.example.com/files", builder.getServiceUrlBase("files", "https"));
		// A service name the configuration lacks gives null, not an exception.
		assertNull(builder.getServiceUrlBase("unknown", "https"));
	}

	@Test
	void dynamicUrls() {
		// The request is marked secure, yet the http call below still yields an http URL, so the
		// scheme argument decides the scheme and the request supplies only the host.
		TestRequest alt = new TestRequest().header("Host", "alt.example.com").value("Secure", true);
		assertEquals("https://alt.example.com/files", builder.getServiceUrlBase("files", "https", alt.build()));
		assertEquals("http://alt.example.com/files", builder.getServiceUrlBase("files", "http", alt.build()));
		TestRequest other = new TestRequest().header("Host", "other.example.com:8080");
		assertEquals("https://www.example.com/files", builder.getServiceUrlBase("files", "https", other.build()));

		// Two Via entries: the wikis URL takes its host from the second one, alt.example.com,
		// without the :443 port or the parenthesized comment, while parseViaEntries keeps each
		// entry's full text in order.
		TestRequest via = new TestRequest().header("Via", "1.1 proxy.internal, 1.0 alt.example.com:443 (edge, v2)");
		assertEquals("https://alt.example.com/wikis", builder.getServiceUrlBase("wikis", "https", via.build()));
		assertEquals("[1.1 proxy.internal, 1.0 alt.example.com:443 (edge, v2)]", ViaEntry.parseViaEntries(via.build()).toString());
	}

	@Test
	void patternInterServiceAndSearchUrls() {
		// The segment attribute acme puts acme.example.net in place of the static host; the
		// request without it on the next line gets the static communities host.
		TestRequest org = new TestRequest().attribute(PatternUrlBuilder.SEGMENT_ATTRIBUTE, "acme");
		assertEquals("https://acme.example.net/communities", builder.getServiceUrlBase("communities", "https", org.build()));
		assertEquals("https://communities.example.net/communities", builder.getServiceUrlBase("communities", "https", new TestRequest().build()));
		// The pattern maps the host back to its segment even when the URL carries an explicit :443
		// port.
		assertEquals("acme", com.ibm.lconn.core.util.PatternResolver.getServicePattern("communities", true).extractSegmentFromUrl("https://acme.example.net:443"));

		// The inter-service URL of files uses an internal host and port 9443, unlike its public
		// URL; communities has no such entry and gets its public URL.
		assertEquals("https://internal.example.com:9443/files", builder.getInterServiceUrl("files"));
		assertEquals("https://communities.example.net/communities", builder.getInterServiceUrl("communities"));

		// a scope with hosts of its own gets its prefix on them; a global one is built on the service's URL
		assertEquals("https://www.example.com/search/atom", builder.getSearchScopeUrlBase("files", "all", "https", SearchUrlType.APPLICATION, false));
		// With a Host header the scope's host follows the request, and the scheme follows the http
		// argument.
		assertEquals("http://alt.example.com/search/atom",
				builder.getSearchScopeUrlBase("files", "all", "http", SearchUrlType.APPLICATION, new TestRequest().header("Host", "alt.example.com").build()));
		// A global scope appends /search/atom to the service's own URL, giving /files/search/atom.
		assertEquals("https://www.example.com/files/search/atom", builder.getSearchScopeUrlBase("files", "global", "https", SearchUrlType.APPLICATION, false));
		// The ICON type gives icon.png under the same prefix as the atom URL.
		assertEquals("https://www.example.com/search/icon.png", builder.getSearchScopeUrlBase("files", "all", "https", SearchUrlType.ICON, false));
	}

	@Test
	void normalizationAndUrlUtil() {
		UrlNormalizer normalizer = UrlNormalizer.getInstance();
		// The known host and the /files context path become the {files} placeholder; the rest of
		// the path stays.
		assertEquals("https://{files}/app/x", normalizer.getNormalizedUrl("https://www.example.com/files/app/x").toString());
		// An explicit port 80 on http still matches the files host, so the result is the same
		// placeholder form.
		assertEquals("http://{files}/y", normalizer.getNormalizedUrl("http://files.example.com:80/files/y").toString());
		// An unknown host gives null, even though the path starts with /files.
		assertNull(normalizer.getNormalizedUrl("https://evil.example.org/files/app"));
		assertEquals("files", LCUrlUtil.getServiceName("https://alt.example.com/files/form"));
		assertNull(LCUrlUtil.getServiceName("not a url"));

		// a pattern URL is known only for the request's organization
		assertNull(LCUrlUtil.getServiceName("https://acme.example.net/communities/x"));
		// The request is bound to this thread only for the one lookup and removed in finally, so
		// later code on this thread sees no request.
		ThreadHttpRequest.set(new TestRequest().attribute(PatternUrlBuilder.SEGMENT_ATTRIBUTE, "acme").build());
		try {
			assertEquals("communities", LCUrlUtil.getServiceName("https://acme.example.net/communities/x"));
		} finally {
			ThreadHttpRequest.remove();
		}

		// LinkedHashMap keeps q ahead of lang, which fixes the order of the query in the URI
		// string.
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("q", "a b+c");
		query.put("lang", "de");
		URI uri = LCUrlUtil.createRawUri("https", "h.example.com", "/p%2Fq", query, "top");
		// The path's %2F stays raw, the space becomes %20 and the plus %2B, so "a b+c" comes back
		// unchanged.
		assertEquals("https://h.example.com/p%2Fq?q=a%20b%2Bc&lang=de#top", uri.toString());
		Map<String, Object> parsed = LCUrlUtil.getParameters("a=1&a=2&b=&q=a%20b%2Bc");
		// The repeated key a yields an array [1, 2], and the empty b= is dropped, which leaves two
		// keys.
		assertEquals("[1, 2]", java.util.Arrays.toString((Object[]) parsed.get("a")));
		assertEquals("a b+c", parsed.get("q"));
		assertEquals(2, parsed.size());

		TestRequest raw = new TestRequest().value("RequestURI", "/ctx/svc/a%2Fb").value("ContextPath", "/ctx").value("ServletPath", "/svc");
		// RequestURI /ctx/svc/a%2Fb minus context path /ctx and servlet path /svc leaves /a%2Fb,
		// still encoded.
		assertEquals("/a%2Fb", LCUrlUtil.getRawPathInfo(raw.build()));
	}
}
