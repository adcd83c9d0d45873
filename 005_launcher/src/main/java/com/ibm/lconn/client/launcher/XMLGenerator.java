package com.ibm.lconn.client.launcher;

import com.ibm.lconn.client.launcher.extra.PreferencePageContributionItem;
import com.ibm.lconn.client.launcher.extra.PreferencePageLinkItemHandler;

import java.util.HashMap;

/**
 * Generates a static string that represents the XML needed to add Connections
 * launcher items to the Launch Menu
 */
public class XMLGenerator {
	
    private final String CONNECTIONS_FOLDER_ID= "ConnectionsLauncherFolder";
    private final String CONNECTIONS_FOLDER_LABEL= "Connections";
    private final String HOME_SEPARATOR= "ConnectionsHomeSeparator";
    private final String SERVICE_SEPARATOR= "ConnectionsServiceSeparator";
    
	/**
	 * Both maps hold the same keys, each service plus an "_ssl" variant that shares its label and
	 * icon.
	 */
	private HashMap displayNameMap= null;
	private HashMap iconMap = null;
	/**
	 * Collects the XML across calls; toString returns everything appended so far.
	 */
	private StringBuffer buffer= null;

	/**
	 * Constructor that will set display names
	 */
	public XMLGenerator() {
		// Application names
		displayNameMap= new HashMap();
		displayNameMap.put("activities", Messages.str_link_activities );
		displayNameMap.put("blogs", Messages.str_link_blogs );
		displayNameMap.put("communities", Messages.str_link_communities );
		displayNameMap.put("profiles", Messages.str_link_profiles );
		displayNameMap.put("dogear", Messages.str_link_dogear );
		displayNameMap.put("wikis", Messages.str_link_wiki );
		displayNameMap.put("files", Messages.str_link_quickr );
		// TODO Since this is not a true Connections service the key
		//      may or may not match the key I assume everywhere else
		//      Therefore not sure if this will show up in the menu.
		displayNameMap.put("homepage", Messages.str_link_home);

		displayNameMap.put("activities_ssl", Messages.str_link_activities );
		displayNameMap.put("blogs_ssl", Messages.str_link_blogs );
		displayNameMap.put("communities_ssl", Messages.str_link_communities );
		displayNameMap.put("profiles_ssl", Messages.str_link_profiles );
		displayNameMap.put("dogear_ssl", Messages.str_link_dogear );
		displayNameMap.put("wikis_ssl", Messages.str_link_wiki );
		displayNameMap.put("files_ssl", Messages.str_link_quickr );
		// TODO Since this is not a true Connections service the key
		//      may or may not match the key I assume everywhere else
		//      Therefore not sure if this will show up in the menu.
		displayNameMap.put("homepage_ssl", Messages.str_link_home);
		
		// Icons that match Menu Display Names
		iconMap = new HashMap();
		iconMap.put("activities", "icons/iconActivities");
		iconMap.put("blogs", "icons/iconBlogs");
		iconMap.put("communities", "icons/iconCommunities");
		iconMap.put("profiles", "icons/iconProfiles");
		iconMap.put("files", "icons/iconFiles");	
		iconMap.put("dogear", "icons/iconBookmarks");
		iconMap.put("wikis", "icons/iconWikis");	
		// I'm doing a little extra with HomePage :(
		iconMap.put("homepage", "icons/iconHome");

		iconMap.put("activities_ssl", "icons/iconActivities");
		iconMap.put("blogs_ssl", "icons/iconBlogs");
		iconMap.put("communities_ssl", "icons/iconCommunities");
		iconMap.put("profiles_ssl", "icons/iconProfiles");
		iconMap.put("files_ssl", "icons/iconFiles");	
		iconMap.put("dogear_ssl", "icons/iconBookmarks");
		iconMap.put("wikis_ssl", "icons/iconWikis");	
		// I'm doing a little extra with HomePage :(
		iconMap.put("homepage_ssl", "icons/iconHome");
		
		// 512 is only the starting capacity; the buffer grows as items are appended.
		buffer = new StringBuffer(512);
	}
	
    /**
     * If there are no Connections services configured then we need to
     * generate a menu item that enables a user to configure Connections
     * from the preference page
     */
    public void addPreferencePageLink() {
        // This method writes its own start and end, so callers must not wrap it in
        // addExtensionXMLStart/addExtensionXMLEnd.
        addExtensionXMLStart();
        buffer.append("<launchItemType");
        buffer.append(" class=\"" + PreferencePageContributionItem.class.getName() + "\"");
        buffer.append(" id=\"com.ibm.lconn.Connections.preferencePage\"");
        buffer.append(" name=\"ConnectionsPreferencePageLinkType\"");
        buffer.append(" />");
        buffer.append("<handler");
        buffer.append(" class=\"" + PreferencePageLinkItemHandler.class.getName() + "\"");
        buffer.append(" id=\"com.ibm.lconn.Connections.preferencePage.handler\"");
        buffer.append(" launcherItemTypeName=\"ConnectionsPreferencePageLinkType\"");
        buffer.append(" name=\"ConnectionsPreferencePageHandler\"");
        buffer.append(" />");
        buffer.append("<launchItem");
        buffer.append(" type=\"ConnectionsPreferencePageLinkType\"");
        buffer.append(" id=\"com.ibm.lconn.Connections.preferencePage.item\"");
        buffer.append(" label=\"No Connections services are configured. Edit Preferences...\"");
        buffer.append(" path=\"" + CONNECTIONS_FOLDER_ID + "\"");
        buffer.append(" />");
        addExtensionXMLEnd();
    }

	/**
	 * Start XML that is the same for all entries
	 */
	public void addExtensionXMLStart() {
		// HOME_SEPARATOR is declared before SERVICE_SEPARATOR, so home items sort above service
		// items in the folder.
		buffer.append("<plugin><extension " +
					  "point=\"com.ibm.rcp.ui.launcherSet\"   " +
					  "id=\"com.ibm.lconn.launcherSet.id\"> " + 
					  "<LauncherSet id=\"com.ibm.lconn.launcherItems\" label=\"com.ibm.lconn.launcherItems\">" +				  	
					  "<FolderItem id=\"" + CONNECTIONS_FOLDER_ID + "\" label=\"" + CONNECTIONS_FOLDER_LABEL + 
					  "\" iconUrl=" + "\"" + getSmallIconPath("icons/iconConnections") + "\"" +
					  " iconUrlMedium=" + "\"" + getMediumIconPath("icons/iconConnections") + "\"" +
					  " iconUrlLarge=" + "\"" + getLargeIconPath("icons/iconConnections") + "\"" +
					  " >" +
					  "<separator name=\"" + HOME_SEPARATOR + "\" />" +
					  "<separator name=\"" + SERVICE_SEPARATOR + "\" />" +
					  "</FolderItem>");
	}

	/**
	 * Close the XML opened by addExtensionXMLStart
	 */
	public void addExtensionXMLEnd() {
		buffer.append("</LauncherSet></extension></plugin>");
		
	}
	
	/**
	 * @param name - used to match strings in the displayNameMap
	 *               and iconMap HashMap's
	 * 
	 * @param url - URL to put behind the menu item.  It needs to
	 *              have been converted to match the MORE SERVICES
	 *              page and also need to end with ?login=true or
	 *              &login=true
	 */
	public void addHomeLaunchItem(String name, String url) {
		buffer.append("<urlLaunchItem");
		buffer.append(" id=\"" + escape("com.ibm.lconn." + name) + "\"");
		// The label lookup lower-cases the name but the icon lookups below do not, so icons are
		// found only for lowercase keys.
		buffer.append(" label=\"" + escape((String)displayNameMap.get(name.toLowerCase())) + "\"");
		buffer.append(" url=\"" + escape(url) + "\"");
		buffer.append(" iconUrl=\"" + getSmallIconPath((String)iconMap.get(name)) + "\"");
		buffer.append(" iconUrlMedium=\"" + getMediumIconPath((String)iconMap.get(name)) + "\"");
		buffer.append(" iconUrlLarge=\"" + getLargeIconPath((String)iconMap.get(name)) + "\"");
		// Placed under the home separator, for example
		// "ConnectionsLauncherFolder/ConnectionsHomeSeparator".
		buffer.append(" path=\"" + CONNECTIONS_FOLDER_ID + "/" + HOME_SEPARATOR + "\"");
		buffer.append("/>");
	}

	/**
	 * @param name - used to match strings in the displayNameMap
	 *               and iconMap HashMap's
	 * 
	 * @param url - URL to put behind the menu item.  It needs to
	 *              have been converted to match the MORE SERVICES
	 *              page and also need to end with ?login=true or
	 *              &login=true
	 */
	public void addLaunchItem(String name, String url) {
		// Make sure it's a Connections service
		if (name != null && displayNameMap.get(name.toLowerCase()) != null) {
			buffer.append("<urlLaunchItem");
			buffer.append(" id=\"" + escape("com.ibm.lconn." + name) + "\"");
			buffer.append(" label=\"" + escape((String)displayNameMap.get(name.toLowerCase())) + "\"");
			buffer.append(" url=\"" + escape(url) + "\"");
			buffer.append(" iconUrl=\"" + getSmallIconPath((String)iconMap.get(name.toLowerCase())) + "\"");
			buffer.append(" iconUrlMedium=\"" + getMediumIconPath((String)iconMap.get(name.toLowerCase())) + "\"");
			buffer.append(" iconUrlLarge=\"" + getLargeIconPath((String)iconMap.get(name.toLowerCase())) + "\"");
			buffer.append(" path=\"" + CONNECTIONS_FOLDER_ID + "/" + SERVICE_SEPARATOR + "\"");
			buffer.append("/>");
		}
	}
	
	/**
	 * Used to provide launch item to load current URL
	 * 
	 * @return
	 */
    public String getMoreLinkXML()
    {
        // This is a complete document built on its own, independent of buffer and of its start and
        // end methods.
        String xml = 
        	"<plugin>" +
        	  "<extension " +
				"point=\"com.ibm.rcp.ui.launcherSet\"   " +
				"id=\"com.ibm.lconn.launcherSet.id\">" +
        	    "<LauncherSet id=\"com.ibm.lconn.launcherItems\" label=\"com.ibm.lconn.launcherItems\">" +
        	      "<launchItem " +
        	        "id=\"com.ibm.lconn.more.launch\" " +
                    "label=\"" + escape(Activator.getResourceString("str.load.menu.options")) + "\" " +
                    "type=\"com.ibm.lconn.launcher.item.type\" " +
                    "path=\"" + CONNECTIONS_FOLDER_ID + "/" + SERVICE_SEPARATOR + "\" " +
                    "iconUrl=\"" + getSmallIconPath("icons/iconConnections") + "\" " +
                    "iconUrlMedium=\"" + getMediumIconPath("icons/iconConnections") + "\" " +
                    "iconUrlLarge=\"" + getLargeIconPath("icons/iconConnections") + "\" " +
        	      "/>" +
        	    "</LauncherSet>" +
        	  "</extension>" +
        	"</plugin>";     	
        
        return xml;
    }
    
    /**
     * The value as XML attribute text (&amp;, &lt;, &gt;, &quot;); null gives "null", as before.
     */
    private static String escape( String value ) {
    	return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String getSmallIconPath( String iconPath ) {
    	// The size suffix is appended to the base name, so "icons/iconBlogs" becomes
    	// "icons/iconBlogs16.png".
    	return Activator.getDefault().getIconAbsolutePath( (iconPath + "16.png") );
    }

    private String getMediumIconPath( String iconPath ) {
    	// For example, "icons/iconBlogs" becomes "icons/iconBlogs32.png".
    	return Activator.getDefault().getIconAbsolutePath( (iconPath + "32.png") );
    }

    private String getLargeIconPath( String iconPath ) {
    	return Activator.getDefault().getIconAbsolutePath( (iconPath + "32.png") );
    }
    
    /**
     * Returns the display name used in the menu for the given
     * service key, so that the menu and the preferences page
     * use consistent naming.
     * 
     * @param name
     * @return
     */
    public String getAccountDisplayName( String name ) {
    	// This is an exact-key lookup with no lower-casing, unlike addLaunchItem; unknown keys
    	// return null.
    	return (String) displayNameMap.get(name);
    }
    
    @Override
    public String toString() {
    	return buffer.toString();
    }
}
