// Stand-in for the desktop host's login context: the host logs its user in (or fails to) and the
// listeners hear of it. The host stand-in calls login/logout; the parts only listen.
package com.ibm.rcp.security.auth.internal;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;
import com.ibm.rcp.security.auth.service.ILoginContextService;

import java.security.Principal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public class LoginContextServiceImpl implements ILoginContextService {
	private static final LoginContextServiceImpl INSTANCE = new LoginContextServiceImpl();

	private final List<ILoginContextEventListener> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean enabled;
	private volatile Subject subject;

	public static LoginContextServiceImpl getDefault() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLoggedIn() {
		return subject != null;
	}

	public void addListener(ILoginContextEventListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ILoginContextEventListener listener) {
		listeners.remove(listener);
	}

	public Subject getSubject() throws LoginException {
		Subject s = subject;
		if (s == null)
			throw new LoginException("not logged in");
		return s;
	}

	/** Logs the host user in; a non-null failure fails the login and is passed to the listeners. */
	public void login(final String userName, Exception failure) {
		Subject s = new Subject();
		if (userName != null)
			s.getPrincipals().add(new UserPrincipal(userName));
		if (failure == null)
			subject = s;
		LoginContextEvent event = new LoginContextEvent(LoginContextEvent.PERFORMED, s, failure);
		for (ILoginContextEventListener l : listeners)
			l.handleLogin(event);
	}

	public void logout() {
		Subject s = subject;
		subject = null;
		LoginContextEvent event = new LoginContextEvent(LoginContextEvent.PERFORMED, s, null);
		for (ILoginContextEventListener l : listeners)
			l.handleLogout(event);
	}

	/** The host user's name as a principal. */
	public static final class UserPrincipal implements Principal {
		private final String name;

		public UserPrincipal(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean equals(Object o) {
			return o instanceof UserPrincipal && ((UserPrincipal) o).name.equals(name);
		}

		public int hashCode() {
			return name.hashCode();
		}
	}
}
