package com.ibm.connections.spi.user;

/**
 * A user as an application hands it to the library: external id, e-mail and display name.
 */
public interface User {

	String getExtID();

	String getEmailAddress();

	String getDisplayName();
}
