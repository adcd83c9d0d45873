/*
 * Strategy behind the LCSubject facade, which picks one implementation at class load by
 * environment type. It covers the authentication check, user name lookup, the run-as subject, and
 * running actions as a subject.
 */
package com.ibm.lconn.core.auth;

import java.security.AccessControlContext;
import java.security.GeneralSecurityException;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public interface LCSubjectDelegate {
    public boolean isAuthenticated(Subject subject) throws GeneralSecurityException;

    public String getUserName(Subject subject) throws GeneralSecurityException;

    /**
     * Get the subject for the instance owner, in WAS it could be the server identity or the
     * "trusted" identity. 
     */
    public Subject getRunasSubject() throws GeneralSecurityException;

    public <RetType> RetType doAsPrivileged(final Subject subject, final PrivilegedAction<RetType> action,
            final AccessControlContext acc) throws SecurityException;

    /**
     * The exception-throwing variant, which declares PrivilegedActionException for checked
     * exceptions raised by the action.
     */
    public <RetType> RetType doAsPrivileged(final Subject subject, final PrivilegedExceptionAction<RetType> action,
            final AccessControlContext acc) throws SecurityException, PrivilegedActionException;
}
