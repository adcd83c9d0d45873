package com.ibm.wsspi.security.token;

/**
 * Stand-in for the application server's authentication token, held in a subject's private
 * credentials: its serialized bytes.
 */
public interface AuthenticationToken {
	byte[] getBytes();
}
