package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 009_web multi-tenancy: the web app started on a copy of the configuration whose deployment
 * model is SmartCloud (multi-tenant), with the visitor model on and impersonation allowed in the
 * first organization; the shared configuration stays single-tenant.
 */
class MultiTenantTest {

	@TempDir
	static Path config;
	private static WebAppServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WebAppServer().startOn(config, (name, text) -> name.equals("LotusConnections-config.xml")
				? text.replace("</config>", "<properties><genericProperty name=\"DeploymentModel\">SmartCloud</genericProperty></properties></config>")
				: name.equals("directory.xml") ? text.replace("login=\"alice\"", "visiting=\"o2\" login=\"alice\"").replace("url=\"example\"", "url=\"example\" allow.impersonation=\"true\"")
				: name.equals("gatekeeper.properties") ? text + "CONNECTIONS_VISITOR_MODEL=true\n" : text);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> get(String path, String user) throws Exception {
		return server.get(path, user);
	}

	@Test
	void organizationOfEachRequest() throws Exception {
		assertEquals("org=o1", get("/mt/org.jsp", "alice:alice").body().trim());
		assertEquals("org=o2", get("/mt/org.jsp", "carol:carol").body().trim());
		assertEquals("org=global", get("/mt/org.jsp", null).body().trim());
		// API paths closed to the organizations
		assertEquals(403, get("/mt/blocked.jsp", "alice:alice").statusCode());
		assertEquals(403, get("/mt/api/feed", "alice:alice").statusCode());
		// the same path written with an encoded character
		assertEquals(403, get("/mt/%62locked.jsp", "alice:alice").statusCode());
	}

	@Test
	void visitorsRequestRunsForTheVisitedOrganization() throws Exception {
		// 009_web's platform filter
		assertEquals("context=true path=/homepage", get("/platform/context.jsp", "alice:alice").body().trim());
		assertEquals("context=true path=/o2/homepage", server.get("/platform/context.jsp", "alice:alice", "orgId", "o2").body().trim());
	}

	@Test
	void contentOfAVisitedOrganizationIsSentThere() throws Exception {
		HttpResponse<String> visiting = get("/mt/content/page.jsp?owner=u4", "alice:alice");
		assertEquals(302, visiting.statusCode());
		assertEquals(server.uri("/mt/content/page.jsp?owner=u4").toString().replace("/homepage/", "/o2/homepage/"),
				visiting.headers().firstValue("Location").orElse(""));
		assertEquals("content", get("/mt/content/page.jsp?owner=u2", "alice:alice").body().trim());
		// outside the resolver's url patterns; a user who visits no other organization
		assertEquals("org=o1", get("/mt/org.jsp?owner=u4", "alice:alice").body().trim());
		assertEquals("content", get("/mt/content/page.jsp?owner=u1", "carol:carol").body().trim());
	}

	@Test
	void impersonationAsTheUsersOrganizationAllows() throws Exception {
		String allowed = server.get("/runas?org=o1", "admin:admin", "X-LConn-RunAs", "userid=u1").body();
		assertTrue(allowed.contains("allowed=true") && allowed.contains("user=u1"), allowed);
		// the organization's setting taken away (the directory is read again when it changes)
		Path directory = config.resolve("directory.xml");
		String text = new String(Files.readAllBytes(directory), StandardCharsets.UTF_8);
		Files.write(directory, text.replace(" allow.impersonation=\"true\"", "").getBytes(StandardCharsets.UTF_8));
		Files.setLastModifiedTime(directory, FileTime.fromMillis(System.currentTimeMillis() + 5000));
		String refused = server.get("/runas?org=o1", "admin:admin", "X-LConn-RunAs", "userid=u1").body();
		assertTrue(refused.contains("allowed=false"), refused);
	}
}
