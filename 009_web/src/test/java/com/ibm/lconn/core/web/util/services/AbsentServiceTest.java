/*
 * Writes a LotusConnections-config.xml that names only a files service into a temporary folder,
 * points the configuration at it, then asks for service links and a community URL. The files link
 * comes from the configuration, communities has none, and the community URL falls back to a path
 * relative to this server.
 */
package com.ibm.lconn.core.web.util.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Service links of a configuration without communities: no link, and community URLs relative to
 * this server instead of a failing class.
 */
class AbsentServiceTest {

	@Test
	void communityUrlsWithoutCommunities(@TempDir Path dir) throws Exception {
		// The files reference has ssl_enabled false, so its link is the http href followed by the
		// path prefix.
		Files.write(dir.resolve("LotusConnections-config.xml"), ("<config id=\"LotusConnections\" xmlns:sloc=\"http://www.ibm.com/service-location\">"
				+ "<sloc:serviceReference serviceName=\"files\" enabled=\"true\" ssl_enabled=\"false\"><sloc:href>"
				+ "<sloc:hrefPathPrefix>/files</sloc:hrefPathPrefix><sloc:static href=\"http://localhost:8080\" ssl_href=\"https://localhost:8443\"/>"
				+ "</sloc:href></sloc:serviceReference></config>").getBytes(StandardCharsets.UTF_8));
		// The system property tells the configuration loader where to look; it stays set for any
		// later test in the same JVM.
		System.setProperty("lconn.config.dir", dir.toString());

		assertEquals("http://localhost:8080/files", ServiceReferenceUtil.getServiceLink("files"));
		// No serviceReference names communities, so there is no link for it.
		assertNull(ServiceReferenceUtil.getServiceLink("communities"));
		// Without a communities link the URL starts with the path alone, carrying the uuid c1 as a
		// query parameter.
		assertEquals("/service/html/communityoverview?communityUuid=c1", CommunityUrlHelper.makeCommunityWebUrl("c1"));
	}
}
