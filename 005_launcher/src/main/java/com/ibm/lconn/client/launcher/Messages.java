/*
 * Holds the localized launcher link labels; NLS.initializeMessages fills each static field from
 * the "messages" bundle entry that has the same name as the field.
 */
package com.ibm.lconn.client.launcher;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.lconn.client.launcher.messages"; //$NON-NLS-1$

	public static String str_link_activities;
	public static String str_link_blogs;
	public static String str_link_communities;
	public static String str_link_profiles;
	public static String str_link_quickr;
	public static String str_link_dogear;
	public static String str_link_wiki;
	public static String str_link_home;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
