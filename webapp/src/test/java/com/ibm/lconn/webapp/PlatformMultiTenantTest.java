package com.ibm.lconn.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 009_web's platform filter multi-tenant, in the web app started on a copy of the configuration
 * whose deployment model is SmartCloud, with the visitor model on.
 */
class PlatformMultiTenantTest {

	@TempDir
	static Path config;
	private static WebAppServer server;

	@BeforeAll
	static void start() throws Exception {
		for (File f : new File(System.getProperty("basedir", "."), "config").listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (f.getName().equals("LotusConnections-config.xml")) {
				text = text.replace("<properties>", "<properties><genericProperty name=\"DeploymentModel\">SmartCloud</genericProperty>");
			}
			Files.write(config.resolve(f.getName()), text.getBytes(StandardCharsets.UTF_8));
		}
		server = new WebAppServer();
		System.setProperty("lconn.config.dir", config.toString());
		server.start();
		LCGatekeeper.setEnabledForTestPurposes(LCSupportedFeature.CONNECTIONS_VISITOR_MODEL, true);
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
