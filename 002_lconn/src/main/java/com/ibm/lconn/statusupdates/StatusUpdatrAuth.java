package com.ibm.lconn.statusupdates;

/**
 * Specifies the authentication extension.
 */
public interface StatusUpdatrAuth {

	/**
	 * @return the current username
	 */
	String getUsername();
	
	/**
	 * @return the current password
	 */
	String getPassword();
}
