package com.ibm.wsspi.security.token;

/**
 * Stand-in for the application server's single sign-on token, held in a subject's private
 * credentials: its serialized bytes (the value of the LtpaToken2 cookie).
 */
public interface SingleSignonToken {
	byte[] getBytes();
}
