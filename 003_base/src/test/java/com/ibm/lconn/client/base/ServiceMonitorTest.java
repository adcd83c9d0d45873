/*
 * Checks a ServiceMonitor for a files URL on a port where nothing listens at first. The policy
 * allows 3 retries and checks on every call, with no dialog. Once a minimal HTTP server answers on
 * that port, the monitor stays down until reset() and then reports up. Going offline through
 * OfflineManager holds it down, and going back online brings it up again.
 */
package com.ibm.lconn.client.base;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ServiceMonitor;
import com.ibm.rcp.offline.internal.OfflineManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import stubs.host.InHost;

/* The service monitor polls a service, gives up after the retries and follows offline events. */
public class ServiceMonitorTest {

	/**
	 * Pauses briefly and then returns the monitor's current answer, so successive polls are never
	 * made at the same instant.
	 */
	private static boolean poll(ServiceMonitor m) throws InterruptedException {
		Thread.sleep(5); // the policy's retry interval is 0 minutes: every call checks
		return m.isAvailable();
	}

	@Test
	void downAfterTheRetriesUpAfterResetAndHeldDownWhileOffline() throws Throwable {
		if (InHost.outside(this, "downAfterTheRetriesUpAfterResetAndHeldDownWhileOffline")) return;
		Desktop.noAccounts();
		Desktop.account("HTTP");
		Desktop.policy("service.monitor.enable.ui", "false", "retry.max", "3", "retry.interval.in.minutes", "0");
		int port;
		// Binding port 0 lets the system pick a free port, which is released at once so the first
		// checks meet a refused connection; the same port is bound again below.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ServiceMonitor monitor = new ServiceMonitor("files", "http://localhost:" + port + "/files");
		monitor.init();

		// Three failed checks use up the retry.max of 3 set in the policy.
		for (int i = 0; i < 3; i++)
			assertFalse(poll(monitor));
		try (ServerSocket service = new ServerSocket(port)) {
			Thread t = new Thread(() -> {
				// Accepts one connection at a time until the socket is closed when the try block
				// ends; accept then throws, the exception is swallowed and the loop ends.
				while (!service.isClosed()) {
					try (Socket s = service.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
						// Reads header lines up to the blank line that ends the request head; if
						// the client closes early, readLine gives null and the resulting exception
						// falls into the catch below.
						while (!in.readLine().isEmpty()) {
							// the request's head
						}
						OutputStream out = s.getOutputStream();
						// A bare 200 with a zero Content-Length and Connection: close is enough
						// for a check to succeed, and each request gets its own socket.
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						out.flush();
					} catch (Exception e) {
						// closed
					}
				}
			});
			t.start();
			// The server now answers, yet the fourth poll still fails because the retries are
			// spent.
			assertFalse(poll(monitor)); // given up till the next restart
			monitor.reset();
			assertTrue(poll(monitor));

			// setOffline returns true when the state change is accepted; the monitor must then
			// report down even though the server answers.
			assertTrue(OfflineManager.getDefault().setOffline(true));
			assertFalse(poll(monitor));
			assertTrue(OfflineManager.getDefault().setOffline(false));
			assertTrue(poll(monitor));
		}
	}
}
