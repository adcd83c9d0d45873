package com.ibm.lconn.files.spi.remote;

/**
 * The visibility of a resource.
 */
public enum Visibility {
	/**
	 * Three states; a switch over Visibility needs all three or a default.
	 */
	PUBLIC,
	PRIVATE,
	SHARED
}
