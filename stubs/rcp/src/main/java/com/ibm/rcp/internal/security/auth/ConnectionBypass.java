// Stand-in for the desktop host's connection bypass: while set on a thread, the host's HTTP layer
// answers no server challenge with an account's stored credentials (AccountAuthenticator).
package com.ibm.rcp.internal.security.auth;

public class ConnectionBypass {
	private static final ThreadLocal<Boolean> BYPASS = ThreadLocal.withInitial(() -> Boolean.FALSE);

	public static void set(boolean bypass) {
		BYPASS.set(bypass);
	}

	public static boolean isSet() {
		return BYPASS.get();
	}
}
