// Stand-in for the desktop host's login context event.
package com.ibm.rcp.security.auth.events;

import javax.security.auth.Subject;

public class LoginContextEvent {
	/** The event is about a login or logout performed (or performed again). */
	public static final int PERFORMED = 1;

	public int type;
	public boolean hasException;
	public Exception exception;
	public Subject subject;

	public LoginContextEvent(int type, Subject subject, Exception exception) {
		this.type = type;
		this.subject = subject;
		this.exception = exception;
		this.hasException = exception != null;
	}
}
