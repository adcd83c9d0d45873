package com.ibm.lconn.files.spi.remote;

/**
 * Reordering these constants changes their ordinal() and compareTo() results.
 */
public enum LibraryType
{
	/**
	 * Library in Personal Files
	 */
	PERSONAL_FILES,
	/**
	 * Library in Community Files
	 */
	COMMUNITY_FILES
}
