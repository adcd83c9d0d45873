// Stand-in for the desktop host's login properties of an account (com.ibm.rcp API): called members only.
package com.ibm.rcp.security.auth;

public interface AuthProperties {
	String getProperty(String key);
	void setProperty(String key, String value);
	/** persist: true saves the account's properties to the host's store at once. */
	void setProperty(String key, String value, boolean persist);
	void removeProperty(String key, boolean persist);
	String getName();
	String getUID();
}
