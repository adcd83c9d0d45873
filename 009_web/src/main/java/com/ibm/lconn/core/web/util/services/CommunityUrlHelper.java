package com.ibm.lconn.core.web.util.services;

import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.net.URL;

/**
 * Utility class providing various static methods for creating Community HTML URLs
 *
 */
public final class CommunityUrlHelper {

		/**
		 * These fields are read once, when the class is loaded, from the "communities" component
		 * configuration and the global helper. Later configuration changes do not reach this
		 * class.
		 */
		private static VenturaConfigurationHelper
	_configHelper				= VenturaConfigurationHelper.Factory.getInstance();

		private static VenturaConfigurationHelper.ComponentEntry
	_entry						= _configHelper.getComponentConfig("communities");

		private static URL
	_ssl_href					= _entry == null ? null : _entry.getSecureServiceUrl();

		private static URL
	_href						= _entry == null ? null : _entry.getServiceUrl();
		
		private static boolean
	_ssl_enabled				= _entry != null && _entry.isSecureUrlEnabled();
		
		private static boolean
	_ssl_required				= _configHelper.getForceConfidentialCommunications();

		private static String
	_service_html_over			= "/service/html/communityoverview",
	_service_html_start			= "/service/html/communitystart",
	_service_html_edit			= "/service/html/communityedit",
	_service_html_statusUpdates	= "/service/html/community/updates",
	_service_atom_widget		= "/service/atom/community/widgets",
	_service_atom_pages			= "/service/atom/community/pages",
	_service_atom_page			= "/service/atom/community/page";

		private static String
	_communityUuid				= "communityUuid=",
	_tabInstance				= "tabinst=",
	_widgetInstance				= "widgetInstanceId=";
	
	private CommunityUrlHelper() {
		/* declared private to prevent instances */
	}

    /**
     * Makes a community Overview URL
     */
	public static String makeCommunityWebUrl(String communityUuid) {
		// The UUID is appended as given, without encoding. For example, UUID "abc" gives the
		// context followed by "/service/html/communityoverview?communityUuid=abc".
		return getContext() + _service_html_over + '?' + _communityUuid + communityUuid;
	}

    /**
     * Makes a community StartPage URL
     */
	public static String makeCommunityStartPageWebUrl(String communityUuid) {
		return getContext() + _service_html_start + '?' + _communityUuid + communityUuid;
	}

    /**
     * Makes a community Edit Overview url
     */
	public static String makeCommunityEditWebUrl(String communityUuid, String tabInstance) {
		String
			url = "";
		
		url = getContext() + _service_html_edit + '?' + _communityUuid + communityUuid;
		
		// A null tab instance leaves out the tabinst parameter entirely.
		if(tabInstance != null){
			url += '&' + _tabInstance + tabInstance;
		}
		
		return url;
	}

    /**
     * Makes a community Atom URL - for retrieving atom feeds
     */
	public static String makeCommunityAtomUrl(String communityUuid, String widgetInstanceId){
		String
			url = "";
		
		url = getContext() + _service_atom_widget + '?' + _communityUuid + communityUuid;
		
		// A null widget instance leaves out the widgetInstanceId parameter entirely.
		if(widgetInstanceId != null){
			url += '&' + _widgetInstance + widgetInstanceId;
		}
		
		return url;
	}
	
    /**
     * Makes a community Atom URL - for retrieving atom pages
     */
	public static String makeCommunityPageAtomUrl(String communityUuid, String pageId){
		String
			url = "";
		
		// pageId is always appended, so a null pageId becomes the text "pageId=null".
		url = getContext() + _service_atom_page + '?' + _communityUuid + communityUuid + "&pageId=" + pageId;

		return url;
	}

    /**
     * Makes a community Atom URL - for retrieving atom pages
     */
	public static String makeCommunityPagesAtomUrl(String communityUuid, String pageId){
		String
			url = "";
		
		url = getContext() + _service_atom_pages + '?' + _communityUuid + communityUuid + "&pageId=" + pageId;
	
		return url;
	}
	
    /**
     * Makes a community Status Updates URL
    */
	public static String makeCommunityStatusUpdatesUrl(String communityUuid) {
		// Status updates and recent updates share one path and differ only in the filter value.
		return getContext() + _service_html_statusUpdates + '?' + _communityUuid + communityUuid + "&filter=status";
	}
	
    /**
     * Makes a community Recent Updates URL
    */
	public static String makeCommunityRecentUpdatesUrl(String communityUuid) {
		return getContext() + _service_html_statusUpdates + '?' + _communityUuid + communityUuid + "&filter=all";
	}
	
	/**
	 * The secure URL is chosen only when SSL is enabled for the component and confidential
	 * communication is also forced. In every other case the plain service URL is used; without
	 * communities the URLs are relative to this server ("").
	 */
	private static String getContext() {
		URL 
			proxy_ssl = null;

		String
			context = (
				(_ssl_enabled && _ssl_required)
					?
				_ssl_href.toString()
					:
				(_href == null ? "" : _href.toString())
			);		

		return context;
	}
}
