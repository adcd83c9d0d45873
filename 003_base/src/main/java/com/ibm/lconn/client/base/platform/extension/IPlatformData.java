package com.ibm.lconn.client.base.platform.extension;

/**
 * Provides platform application information.
 */
public interface IPlatformData {

	/**
	 * @return the version of the platform
	 */
	String getPlatformVersion();
	
}
