package com.ibm.websphere.security.auth;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Stand-in for the application server's subject API: the run-as subject is the JAAS subject of
 * the current access control context (as set by Subject.doAs or doAsPrivileged).
 */
@SuppressWarnings("removal")
public class WSSubject {

	public static Subject getRunAsSubject() {
		return Subject.getSubject(AccessController.getContext());
	}

	public static Object doAsPrivileged(Subject subject, PrivilegedAction action, AccessControlContext acc) {
		return Subject.doAsPrivileged(subject, action, acc);
	}

	public static Object doAsPrivileged(Subject subject, PrivilegedExceptionAction action, AccessControlContext acc)
			throws PrivilegedActionException {
		return Subject.doAsPrivileged(subject, action, acc);
	}
}
