// Stand-in for the desktop host's "the user cancelled the login" exception.
package com.ibm.rcp.security.auth.login;

import javax.security.auth.login.LoginException;

public class CanceledLoginException extends LoginException {
	private static final long serialVersionUID = 1L;

	public CanceledLoginException() {
	}

	public CanceledLoginException(String msg) {
		super(msg);
	}
}
