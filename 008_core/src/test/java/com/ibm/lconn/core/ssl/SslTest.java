/*
 * Points user.install.root at the test cell so that SSLContextHelper reads its configured protocol
 * list. It then opens a socket with EasySSLProtocolSocketFactory to a local server socket and
 * checks which protocols are enabled.
 */
package com.ibm.lconn.core.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SSL protocol named by the cell's LotusConnections-config.xml (first available of
 * "NoSuchProtocol, TLSv1.2") and sockets made with it.
 */
class SslTest {

	@BeforeAll
	static void cellConfiguration() {
		System.setProperty("user.install.root", new File("src/test/resources/was").getAbsolutePath());
	}

	@Test
	void protocolFromConfiguration() throws Exception {
		assertEquals("TLSv1.2", SSLContextHelper.getSSLContext().getProtocol());
		// Port 0 takes any free port. A backlog of 1 on loopback is enough for one TCP connect,
		// and isConnected needs no handshake.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = new EasySSLProtocolSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
			assertTrue(socket.isConnected());
			List<String> enabled = Arrays.asList(((SSLSocket) socket).getEnabledProtocols());
			// TLSv1.2 is among the enabled protocols and TLSv1.3 is left out.
			assertTrue(enabled.contains("TLSv1.2"), enabled.toString());
			assertFalse(enabled.contains("TLSv1.3"), enabled.toString());
		}
	}
}
