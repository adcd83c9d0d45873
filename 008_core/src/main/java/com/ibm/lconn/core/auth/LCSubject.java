package com.ibm.lconn.core.auth;

import com.ibm.lconn.core.auth.tcimpl.TcLCSubjectDelegateImpl;
import com.ibm.lconn.core.auth.wasimpl.WasLCSubjectDelegateImpl;
import com.ibm.lconn.core.util.EnvironmentType;

import java.security.AccessControlContext;
import java.security.GeneralSecurityException;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * LCSubject offers similar methods as Subject. But the implementation is a facade interface calling
 * the real implementation underneath.
 */
public final class LCSubject {
	/**
	 * Chosen once when the class loads and shared by every caller; it cannot be switched later.
	 */
	private static LCSubjectDelegate instance;

	static {
		// Only WebSphere gets the WAS delegate; every other environment type gets the Tc delegate.
		if (EnvironmentType.getType() == EnvironmentType.WEBSPHERE){
			instance = new WasLCSubjectDelegateImpl();
		}else{
			instance = new TcLCSubjectDelegateImpl();
		}
	}
	
	/**
	 * All methods forward unchanged to the delegate, so behaviour, including what counts as
	 * authenticated, depends on the environment.
	 */
	public static boolean isAuthenticated(Subject subject) throws GeneralSecurityException {
		return instance.isAuthenticated(subject);
	}

	public static String getUserName(Subject subject) throws GeneralSecurityException{
	    return instance.getUserName(subject);
	}

	/**
	 * Get the subject for the instance owner, in WAS it could be the server identity or the
	 * "trusted" identity. 
	 */
	public static Subject getRunasSubject() throws GeneralSecurityException {
        return instance.getRunasSubject();
    }

	public static <RetType> RetType doAsPrivileged(final Subject subject, final PrivilegedAction<RetType> action,
			final AccessControlContext acc) throws SecurityException {
	    return instance.doAsPrivileged(subject, action, acc);
	}

    public static <RetType> RetType doAsPrivileged(final Subject subject, final PrivilegedExceptionAction<RetType> action,
            final AccessControlContext acc) throws SecurityException, PrivilegedActionException {
        return instance.doAsPrivileged(subject, action, acc);
    }
}
