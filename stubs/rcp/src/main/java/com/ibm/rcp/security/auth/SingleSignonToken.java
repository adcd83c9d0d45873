// Stand-in for the desktop host's single sign-on token (a private credential of a login subject).
package com.ibm.rcp.security.auth;

public interface SingleSignonToken {
}
