/*
 * Localized strings for the bizcard plugin. NLS fills each public static String field from the
 * properties bundle named by BUNDLE_NAME when the class loads. getImageKey logs an unknown image
 * tag through the plugin logger and hands the text back.
 */
package com.ibm.lconn.client.bizcard;

import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.lconn.client.bizcard.messages"; //$NON-NLS-1$

	public static String str_client_common_feature_notimplemented;
	public static String str_generic_error;
	public static String str_invalid_pref;
	public static String str_link_activities;
    public static String str_link_blogs;
    public static String str_link_communities;
    public static String str_link_profiles;
    public static String str_link_quickr;
    public static String str_link_dogear;
    public static String str_link_wiki;
    public static String str_link_forums;

    public static String str_component_id;
    public static String str_content_providers_no_data;
    public static String str_connections_server_unavailable;
    public static String str_user_no_profile;
    public static String str_data_provider_no_data_for_user;
    public static String str_network_invitation;
    public static String str_invite_user_name;
    public static String str_include_message_in_invite;
    public static String str_message_to_be_included_default;
    public static String str_send_invite;
    public static String str_cancel;
    public static String str_invite_successful;
    public static String str_invite_unsuccessful;
    public static String str_invite_no_profiles_service;
    public static String str_invite_no_connectivity;
    public static String str_err_invite_unsuccessful;

    public static String str_connection_already_exists;
    
	static {
		// initializes resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The message "err.unknownimagetag" is looked up in the logger's resource bundle, with text as
	 * its parameter. The text is returned unchanged.
	 */
	public static String getImageKey(String text, boolean temp) {
		Activator.getLogger().log(Level.SEVERE, "err.unknownimagetag", text);
		return text;
	}
	
}
