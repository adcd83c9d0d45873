package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 009_web's platform filter multi-tenant, in the web app started on a copy of the configuration
 * whose deployment model is SmartCloud, with the visitor model on (in its gatekeeper.properties).
 */
class PlatformMultiTenantTest {

	@TempDir
	static Path config;
	private static WebAppServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WebAppServer().startOn(config, (name, text) -> name.equals("LotusConnections-config.xml")
				? text.replace("<properties>", "<properties><genericProperty name=\"DeploymentModel\">SmartCloud</genericProperty>")
				: name.equals("gatekeeper.properties") ? text + "CONNECTIONS_VISITOR_MODEL=true\n" : text);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void visitorsRequestRunsForTheVisitedOrganization() throws Exception {
		assertEquals("context=true path=/homepage", server.get("/platform/context.jsp", "alice:alice").body().trim());
		assertEquals("context=true path=/o2/homepage", server.get("/platform/context.jsp", "alice:alice", "orgId", "o2").body().trim());
	}
}
