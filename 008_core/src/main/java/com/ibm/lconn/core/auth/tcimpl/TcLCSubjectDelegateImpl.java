/*
 * Delegate that LCSubject uses outside WebSphere. It reports every subject as authenticated and
 * returns the same fixed user name whatever subject is passed. It hands out one shared, empty,
 * read-only Subject as the run-as subject. Both doAsPrivileged variants pass straight to
 * javax.security.auth.Subject.doAsPrivileged.
 */
package com.ibm.lconn.core.auth.tcimpl;

import com.ibm.lconn.core.auth.LCSubjectDelegate;

import java.security.AccessControlContext;
import java.security.GeneralSecurityException;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public class TcLCSubjectDelegateImpl implements LCSubjectDelegate {
    
    /** An immutable subject to represent the holder of the web application */
    final static Subject subject;
    static {
        subject = new Subject();
        // Read-only, so code receiving the shared run-as subject cannot add principals or
        // credentials; Subject throws IllegalStateException on such changes.
        subject.setReadOnly();
    }
    private String userName = "testuser@company.example";

    @Override
    public boolean isAuthenticated(Subject subject) throws GeneralSecurityException {
        return true;
    }

    @Override
    public Subject getRunasSubject() throws GeneralSecurityException {
        return subject;
    }

    @Override
    public <RetType> RetType doAsPrivileged(final Subject subject, final PrivilegedAction<RetType> action,
            final AccessControlContext acc) throws SecurityException {
        // The parameter hides the static field, so this runs as the caller's subject, not the
        // run-as one.
        return Subject.doAsPrivileged(subject, action, acc);
    }

    @Override
    public <RetType> RetType doAsPrivileged(final Subject subject, final PrivilegedExceptionAction<RetType> action,
            final AccessControlContext acc) throws SecurityException, PrivilegedActionException {
        return Subject.doAsPrivileged(subject, action, acc);
    }

    @Override
    public String getUserName(Subject subject) throws GeneralSecurityException {
        return userName ;
    }

}
