package com.ibm.ws.security.core;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Stand-in for the application server's security context manager: runs an action as a subject
 * (JAAS Subject.doAs).
 */
public class ContextManagerFactory {

	private static final ContextManagerFactory INSTANCE = new ContextManagerFactory();

	public static ContextManagerFactory getInstance() {
		return INSTANCE;
	}

	@SuppressWarnings("removal")
	public Object runAsSpecified(Subject subject, PrivilegedExceptionAction<?> action) throws PrivilegedActionException {
		return Subject.doAs(subject, action);
	}
}
