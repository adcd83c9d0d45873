package com.ibm.lconn.files.spi.remote;

/**
 * Specifies sharing intent for a folder -
 *  Indicate whether or not files shared into the folder are visible by users not already in the Folder
 */
public enum SharingIntent
{
	/**
	 * Permission.ChangeSharingIntent refers here for changing a folder's setting.
	 */
	INTERNAL, EXTERNAL
}
