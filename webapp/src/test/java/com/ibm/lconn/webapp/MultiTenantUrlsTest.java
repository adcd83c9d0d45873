package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 009_web multi-tenancy with organization URLs: the web app started on a copy of the
 * configuration that is multi-tenant with an address per organization (http://{org}.localhost).
 */
class MultiTenantUrlsTest {

	@TempDir
	static Path config;
	private static WebAppServer server;

	@BeforeAll
	static void start() throws Exception {
		// the organization is told by the request's host
		System.setProperty("jdk.httpclient.allowRestrictedHeaders", "host");
		server = new WebAppServer().startOn(config, (name, text) -> name.equals("LotusConnections-config.xml")
				? text.replace("<sloc:hrefPathPrefix>/homepage</sloc:hrefPathPrefix>",
						"<sloc:hrefPathPrefix>/homepage</sloc:hrefPathPrefix><sloc:pattern href=\"http://{org}.localhost\" ssl_href=\"https://{org}.localhost\"/>")
						.replace("</config>", "<properties><genericProperty name=\"DeploymentModel\">MultiTenant</genericProperty>"
								+ "<genericProperty name=\"OrganizationURLs\">true</genericProperty></properties></config>") : text);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> get(String path, String user, String host) throws Exception {
		return host == null ? server.get(path, user) : server.get(path, user, "Host", host + ":" + server.uri("/").getPort());
	}

	@Test
	void organizationByAddress() throws Exception {
		assertEquals("org=o1", get("/mt/org.jsp", "alice:alice", "example.localhost").body().trim());
		// a member of another organization
		assertEquals(403, get("/mt/org.jsp", "alice:alice", "other.localhost").statusCode());
		// at the plain address: on to the user's organization's address
		String redirect = get("/mt/org.jsp?x=1", "alice:alice", null).body();
		assertTrue(redirect.contains("href=\"http://example.localhost/homepage/mt/org.jsp?x=1\""), redirect);
	}

	@Test
	void organizationParameterPassesThroughOnce() throws Exception {
		assertEquals("org=o1", get("/mt/org.jsp?organizationId=o1", "admin:admin", null).body().trim());
		assertTrue(get("/mt/org.jsp", "admin:admin", null).body().contains("href=\"http://example.localhost/homepage/mt/org.jsp\""));
	}
}
