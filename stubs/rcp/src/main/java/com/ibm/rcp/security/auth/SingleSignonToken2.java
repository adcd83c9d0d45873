// Stand-in for the desktop host's second single sign-on token form: the token as an object of a given type.
package com.ibm.rcp.security.auth;

public interface SingleSignonToken2 extends javax.security.auth.Destroyable {
	/** The token as an instance of type, or null when it has no such form. */
	<E> E getTokenObject(Class<E> type);
}
