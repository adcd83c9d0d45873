/*
 * Loads localized strings and image keys into public static fields through Eclipse NLS, which
 * fills each field from the bundle entry of the same name when the class initializes. getImageKey
 * picks the left-to-right or right-to-left variant of three known image keys. It fetches them
 * through StatusUpdatesActivator rather than from these fields.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;

public class ComMessages extends NLS {
	/**
	 * Bundle path passed to NLS; the field names below must match its keys.
	 */
	private static final String BUNDLE_NAME = "com.ibm.socnet.client.com.uim.messages"; //$NON-NLS-1$

	/**
	 * Each image key has an _rtl twin used for right-to-left layouts.
	 */
	public static String icon_community;
	public static String icon_community_rtl;
	public static String join_community;
	public static String join_community_rtl;

	public static String icon_progress;
	public static String icon_progress_rtl;
	
	public static String str_generic_error;
	public static String str_preference_error;
	public static String str_reset_server;
	
	public static String str_dialog_add_discussion;
	
	public static String str_chat_load_error_title;
	public static String str_chat_load_error;
	public static String str_chat_load_null;
	public static String str_chat_add_error_title;
	public static String str_chat_add_error;
	public static String str_chat_image_name;
	public static String str_chat_image_description;

	public static String str_chat_added_plain;
	public static String str_chat_added_html;
	
	public static String str_chat_save_error_title;
	public static String str_chat_save_error;
	public static String str_chat_save_error_noname;
	
	public static String str_chat_default_name;
	public static String str_chat_name_one_partner;
	public static String str_chat_name_two_partner;
	public static String str_chat_cannot_load_content;
	public static String str_dialog_no_selected_community_title;
	public static String str_dialog_no_selected_community;

	public static String str_dialog_loading_table;
	public static String str_dialog_add_group;
	public static String str_error_get_communities;
	public static String str_error_get_members;
	public static String str_error_find_name;
	public static String str_error_find_uuid;
	
	public static String str_chat_broadcast_name;

	public static String str_community_type;
	public static String str_server_default;
	
	public static String str_chat_cannot_save_to_bc_title;
	public static String str_chat_cannot_save_to_bc;
	public static String str_invalid_config;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ComMessages.class);
	}

	/**
	 * Returns the activator string for the tag, or for the tag plus _rtl when isLTR is false; for
	 * example, icon_progress with false looks up icon_progress_rtl. Any other tag is logged at
	 * SEVERE and returned unchanged. The tag must not be null, because equals is called on it.
	 */
	public static String getImageKey(String tag, boolean isLTR) {
		if (tag.equals("icon_community")) {
			return (isLTR) ? StatusUpdatesActivator.getResourceString("icon_community") : StatusUpdatesActivator.getResourceString("icon_community_rtl");
		} else if (tag.equals("icon_progress")) {
			return (isLTR) ? StatusUpdatesActivator.getResourceString("icon_progress") : StatusUpdatesActivator.getResourceString("icon_progress_rtl");
		} else if (tag.equals("join_community")) {
			return (isLTR) ? StatusUpdatesActivator.getResourceString("join_community") : StatusUpdatesActivator.getResourceString("join_community_rtl");
		} else {
			// Logged with the tag as its parameter so the unknown name appears in the message.
			StatusUpdatesActivator.getLogger().log(Level.SEVERE,"err.unknownimagetag", tag);
		}
		
		return tag;
	}



}
