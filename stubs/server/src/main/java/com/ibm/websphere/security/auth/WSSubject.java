package com.ibm.websphere.security.auth;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Stand-in for the application server's subject API: the run-as subject is the JAAS subject of
 * the current access control context (as set by Subject.doAs or doAsPrivileged), unless
 * setRunAsSubject set one for the thread.
 */
@SuppressWarnings("removal")
public class WSSubject {

	/** Set by setRunAsSubject for the current thread. */
	private static final ThreadLocal<Subject> RUN_AS = new ThreadLocal<Subject>();

	public static Subject getRunAsSubject() throws com.ibm.websphere.security.WSSecurityException {
		return RUN_AS.get() != null ? RUN_AS.get() : Subject.getSubject(AccessController.getContext());
	}

	/** Makes the subject the run-as subject of the current thread. */
	public static void setRunAsSubject(Subject subject) {
		RUN_AS.set(subject);
	}

	public static Object doAsPrivileged(Subject subject, PrivilegedAction action, AccessControlContext acc) {
		return Subject.doAsPrivileged(subject, action, acc);
	}

	public static Object doAsPrivileged(Subject subject, PrivilegedExceptionAction action, AccessControlContext acc)
			throws PrivilegedActionException {
		return Subject.doAsPrivileged(subject, action, acc);
	}
}
