/*
 * Answers identity questions by reading the WebSphere credential attached to the thread's run-as
 * subject, and runs privileged actions through WSSubject. isAuthenticated and getUserName both
 * fetch the run-as subject, then pick its credential with getWSCredential. No instance state is
 * kept between calls.
 */
package com.ibm.lconn.core.auth.wasimpl;

import com.ibm.lconn.core.auth.LCSubjectDelegate;
import com.ibm.websphere.security.auth.CredentialDestroyedException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

import java.security.AccessControlContext;
import java.security.GeneralSecurityException;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginContext;

/*
 * This class implements the LCSubjectDelegate interface by making calls to the equivalent
 * WebSphere APIs.
 */

public class WasLCSubjectDelegateImpl implements LCSubjectDelegate {

	private static final ThreadLocal<LoginContext> _loginContext = new ThreadLocal<LoginContext>();
	
	public WasLCSubjectDelegateImpl() {}
	
	@Override
	public boolean isAuthenticated(Subject subject) throws GeneralSecurityException {
		
        // The credential comes from the run-as subject returned by getRunasSubject, not from the
        // subject argument.
        WSCredential credential = getWSCredential(getRunasSubject());

        // Each of the four checks alone makes the result false: a missing credential, an
        // unauthenticated one, one that is not current, or one that is destroyed.
        if ((credential == null) || (credential.isUnauthenticated()) || (credential.isCurrent() == false) || (credential.isDestroyed() == true)) {
            return false;
        }
        else {
            return true;
        }
	}
	
	
    @Override
    public String getUserName(Subject subject) throws GeneralSecurityException {
    	WSCredential credential = getWSCredential(getRunasSubject());
        if (credential != null) {
            try {
                // An expired or destroyed credential gives null, the same as having no credential
                // at all, so callers cannot tell these cases apart.
                return credential.getSecurityName();
            } catch (CredentialExpiredException ex) {
                // Credential has expired
                return null;
            } catch (CredentialDestroyedException ex) {
                // Credential has been destroyed
                return null;
            }
        } else {
            return null;
        }    	
    }
    
    
    @Override
    public Subject getRunasSubject() throws GeneralSecurityException {
    	return WSSubject.getRunAsSubject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <RetType> RetType doAsPrivileged(Subject subject, PrivilegedAction<RetType> action, AccessControlContext acc) throws SecurityException {
        // The cast is unchecked because WSSubject.doAsPrivileged returns Object; the caller's
        // RetType must match what the action returns.
        return (RetType) WSSubject.doAsPrivileged(subject, action, acc);
    }
    
    
    @Override
    @SuppressWarnings("unchecked")
    public <RetType> RetType doAsPrivileged(Subject subject, PrivilegedExceptionAction<RetType> action, AccessControlContext acc) 
    throws SecurityException, PrivilegedActionException {
        return (RetType) WSSubject.doAsPrivileged(subject, action, acc);
    }
    
    

    /* Utility Methods */
    
    
    private WSCredential getWSCredential(Subject subject) throws GeneralSecurityException {

    	WSCredential credentials = null;
    	Subject wsSubject = subject;

    	if (wsSubject != null) { 
    		// Only public credentials of type WSCredential are searched; when several exist, the
    		// first one the set's iterator yields is used. A null subject or an empty set gives
    		// null.
    		Set<?> wsCredential = wsSubject.getPublicCredentials(WSCredential.class);
    		Iterator<?> i = wsCredential.iterator();
            if (i.hasNext()) {
    			credentials = (WSCredential)i.next();
    		}	
    	}
    	
		return credentials;
    	
    }
    
    
}
