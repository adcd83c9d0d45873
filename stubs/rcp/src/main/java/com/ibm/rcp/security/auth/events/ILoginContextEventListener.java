// Stand-in for the desktop host's login context listener.
package com.ibm.rcp.security.auth.events;

public interface ILoginContextEventListener {
	void handleLogin(LoginContextEvent event);
	void handleLogout(LoginContextEvent event);
}
