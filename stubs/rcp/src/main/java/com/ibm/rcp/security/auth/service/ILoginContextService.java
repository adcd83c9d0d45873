// Stand-in for the desktop host's login context service.
package com.ibm.rcp.security.auth.service;

import com.ibm.rcp.security.auth.events.ILoginContextEventListener;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public interface ILoginContextService {
	void addListener(ILoginContextEventListener listener);
	void removeListener(ILoginContextEventListener listener);
	/** The logged-in subject; throws when nobody is logged in. */
	Subject getSubject() throws LoginException;
}
