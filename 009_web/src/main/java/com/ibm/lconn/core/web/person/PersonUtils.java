/*
 * Builds HTML snippets for people: profile photo img tags, optionally wrapped in a profile anchor,
 * and profile name links. Each public getImage or getLink overload first reduces its input
 * (DSObject, Map, User, UserInfo or a plain String) to one key/value pair through a
 * createPersonLookup overload. It then passes that pair and a display name to getProfileImageTags
 * or getProfileLink. Those two methods compose URLs as the profiles service link plus a path plus
 * the URL-encoded key=value, and HTML-escape both URLs and names. When the profiles service is
 * disabled they emit a placeholder image or a plain span instead. Whether profiles is enabled and
 * the web resources roots are read once, at class load.
 */
package com.ibm.lconn.core.web.person;

import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.spi.user.User;
import com.ibm.lconn.core.acl.model.UserInfo;
import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.versionstamp.VersionStamp;
import com.ibm.lconn.core.web.css.ThemeConfiguration;
import com.ibm.lconn.core.web.util.services.ServiceReferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Utility to build links and images for profiles
 * 
 *
 */
public class PersonUtils {

	/**
	 * Read once when the class loads; it selects real profile markup or placeholder markup for
	 * every call afterwards.
	 */
	private static boolean profilesEnabled = ServiceReferenceUtil.isServiceEnabled("profiles");	
	
	/**
	 * Both paths end in "?" so that getProfileUrl and getImageUrl can append key=value directly.
	 */
	private static String profilePath = "/html/profileView.do?";
	private static String imagePath = "/photo.do?";
	private static String webResourcesRootNonSecured = null;
	private static String webResourcesRootSecured = null;
	/**
	 * Appended to the secure or non-secure web resources root; used only when the profiles service
	 * is disabled.
	 */
	private static String noPhotoImagePath = "/web/com.ibm.oneui3.styles/imageLibrary/OtherImages/People/NoPhotoPerson128.png";
	/**
	 * PROFILE_ATTRIBUTE_* values become the query parameter names in the generated URLs; UID and
	 * USERID are the same string, "userid".
	 */
	public static final String PROFILE_ATTRIBUTE_EMAIL = "email";
	public static final String PROFILE_ATTRIBUTE_UID   = "userid";
	public static final String PROFILE_ATTRIBUTE_USERID   = "userid";
	public static final String PROFILE_ATTRIBUTE_KEY = "key";
	
	/** The Distinguished name (used as a key in the LDAP / Directory) */
	public static final String PROFILE_ATTRIBUTE_DN = "distinguishedName";
	
    /**
     * MAP_KEY_* are the keys read from map inputs. MAP_KEY_UID and MAP_KEY_userid are the same
     * string, so both reads in createPersonLookup(Map) take the same entry.
     */
    public static final String MAP_KEY_EMAIL = "email";
    public static final String MAP_KEY_DN = "dn";
    public static final String MAP_KEY_DISPLAY_NAME = "displayName";
    public static final String MAP_KEY_UID   = "userid";
    public static final String MAP_KEY_userid   = "userid";
    public static final String MAP_KEY_userId   = "userId";
    public static final String MAP_KEY_KEY = "key";
    public static final String MAP_KEY_ID = "id";
	
	private static final String CLASS_NAME = PersonUtils.class.getName();
	private static final Logger log = Logger.getLogger(CLASS_NAME);

	static {
	    // Each root falls back to "/connections/resources" on its own when the service is disabled
	    // or returns no link, so neither root is ever null after class init.
	    if(ServiceReferenceUtil.isServiceEnabled("webresources"))
	    {
	        webResourcesRootNonSecured = ServiceReferenceUtil.getServiceLink("webresources",false);
	        webResourcesRootSecured = ServiceReferenceUtil.getServiceLink("webresources",true);
	    }
	    if(webResourcesRootNonSecured == null)
	    {
	        webResourcesRootNonSecured = "/connections/resources";
	    }
	    if(webResourcesRootSecured == null)
        {
            webResourcesRootSecured = "/connections/resources";
        }
	}
	
	
	/**
	 * Returns "" when the lookup lacks a key or value. Otherwise it returns an img tag, wrapped in
	 * an anchor if link is set. For example, with profiles enabled, link false and size 48, src is
	 * the escaped photo URL plus "&small=true", with width=48 height=48. Size 100 omits the small
	 * flag, and size 0 omits width and height. A negative size also takes the size<=64 branch.
	 */
	private static String getProfileImageTags(final PersonLookupKeyValue user, final String dispnameString, final boolean secure,final int size,final boolean link)
	{
		if (log.isLoggable(Level.FINER))
			log.entering(CLASS_NAME, "getProfileImageTags(PersonLookupKeyValue user, String dispnameString, boolean secure, int size, boolean link)", new Object[] {user, dispnameString, secure, size, link});
		
		String buffToReturn = null;
		String actionUrl = null;
		String displayNameString = dispnameString;
		
		// Replacing null before escaping keeps the null input away from safeEscapeHtml, which
		// calls replaceAll on its argument.
		if (displayNameString == null) {
			displayNameString = "Unknown User";
		}
		
		String displayName = safeEscapeHtml(displayNameString);

		// A lookup that matched no identifier in its createPersonLookup overload ends here and
		// produces no markup at all.
		if (user.getKey() != null && user.getValue() != null)
		{			
			if(profilesEnabled) {
				if (link) {
					// URLs are HTML-escaped because they sit inside attribute values, e.g. an '&'
					// in the query becomes "&amp;".
					actionUrl = "<a class=\"lotusPerson\" href=\""+StringEscapeUtils.escapeHtml(getProfileUrl(user, secure))+"\" role=\"presentation\">";
					// The src attribute is left open so that the size branch below can append the
					// small flag and close the tag.
					actionUrl += "<img class=\"usersRadius\" alt=\""+displayName+"\" src=\""+StringEscapeUtils.escapeHtml(getImageUrl(user, secure));
					
					// sizes up to 64 request the small photo
					if (size == 0)
						actionUrl += "\"></img></a>";
					else
						if (size <= 64)
							actionUrl += "&small=true\" width="+size+" height="+size+"></img></a>";
						else
							actionUrl += "\" width="+size+" height="+size+"></img></a>";
				}
				else {
					actionUrl = "<img class=\"usersRadius\" alt=\""+displayName+"\" src=\""+StringEscapeUtils.escapeHtml(getImageUrl(user, secure));
						// sizes up to 64 request the small photo
							if (size == 0)
								actionUrl += "\"></img>";
							else
								if (size <= 64)
									actionUrl += "&small=true\" width="+size+" height="+size+"></img>";
								else
									actionUrl += "\" width="+size+" height="+size+"></img>";
				}
			} else if(link){
				// The placeholder anchor has no href, and the image source uses only the resources
				// root chosen by secure, not the user's key or value.
				actionUrl = "<a class=\"lotusPerson\" role=\"presentation\"><img alt=\""+displayName+"\" src=\""+(secure? webResourcesRootSecured: webResourcesRootNonSecured)+noPhotoImagePath;
				if (size == 0)
					actionUrl += "\"></img></a>";
				else
					actionUrl += "\" width="+size+" height="+size+"></img></a>";
			} else {
				actionUrl = "<img alt=\""+displayName+"\" src=\""+(secure? webResourcesRootSecured: webResourcesRootNonSecured)+noPhotoImagePath;
				if (size == 0)
					actionUrl += "\"></img>";
				else
					actionUrl += "\" width="+size+" height="+size+"></img>";
			}
			
			buffToReturn = actionUrl;
			
			if (log.isLoggable(Level.FINER))
				log.exiting(CLASS_NAME, "getProfileImageTags(PersonLookupKeyValue user, String dispnameString, boolean secure, int size, boolean link)", buffToReturn);
					
			return buffToReturn;
		}
		else return "";
	}
	
	/**
	 * Builds a profile anchor whose title is the escaped display name and whose text is the
	 * escaped body, or the display name when body is null. Because the body is escaped too, markup
	 * in it shows as text; for example "<b>Ann</b>" becomes "&lt;b&gt;Ann&lt;/b&gt;". Returns ""
	 * when the lookup lacks a key or value.
	 */
	private static String getProfileLink(final PersonLookupKeyValue user, final String dispnameString, final String body, final boolean secure)
	{
		String buffToReturn = null;
		String displayNameString = dispnameString;
		
		if (displayNameString == null) {
			displayNameString = "Unknown User";
		}
		
		String displayName = safeEscapeHtml(displayNameString);
		String responseBody = body == null ? null : safeEscapeHtml(body);
		
        if (user.getKey() != null && user.getValue() != null)
        {
        	
        	// With profiles disabled the same text is wrapped in a span with no link target.
        	if(profilesEnabled){
        		StringBuffer buff = new StringBuffer("<a class=\"lotusPerson fn bidiAware\" ");

        		buff.append("href=\"").append(StringEscapeUtils.escapeHtml(getProfileUrl(user, secure))).append("\" ");
        		buff.append("title=\"").append(displayName).append("\">");
        		buff.append(responseBody!=null? responseBody : displayName);
        		buff.append("</a>");
        		buffToReturn = buff.toString();
        	}
        	else{
        		StringBuffer buff = new StringBuffer("<span class=\"lotusPerson fn bidiAware\">");

        		buff.append(responseBody!=null? responseBody : displayName);
        		buff.append("</span>");
        		buffToReturn = buff.toString();
        	}
        }
        else buffToReturn = "";      
        return buffToReturn;
	}
	
	
	
    /**
     * A null user or a null or empty value yields the blank image URL. Otherwise the result is the
     * profiles link plus "/photo.do?" plus the encoded pair; for example key "userid" and value
     * "abc" give the profiles link followed by "/photo.do?userid=abc". getProfileImageTags has
     * already ruled out null, so in practice only an empty value reaches the blank image.
     */
    private static String getImageUrl(final PersonLookupKeyValue user, final boolean secure)
	{
		if (log.isLoggable(Level.FINER))
			log.entering(CLASS_NAME, "getImageUrl(PersonLookupKeyValue user, boolean secure)", new Object[] {user, secure});

		
		String buffToReturn = null;
		
        if (user == null || user.getValue() == null || user.getValue().equals(""))
            buffToReturn = getBlankGifUrl(secure);
        else {
		StringBuffer buff = new StringBuffer(ServiceReferenceUtil.getServiceLink("profiles",secure));
		String profilesContext = imagePath;
		buff.append(profilesContext);
        buff.append(LCUrlUtil.toURLEncoded(user.getKey())).append("=").append(LCUrlUtil.toURLEncoded(user.getValue()));
		buffToReturn = buff.toString();
        }
        if (log.isLoggable(Level.FINER))
			log.exiting(CLASS_NAME, "getImageUrl(PersonLookupKeyValue user, boolean secure)", buffToReturn);

		return buffToReturn;
	}
    
    /**
     * Builds the resources root plus "/web/com.ibm.lconn.core.styles.oneui", then "3" or "2"
     * depending on the theme, then "/images/blank.gif?etag=" and the URL-encoded version stamp, so
     * the URL changes whenever the version stamp changes.
     */
    private static String getBlankGifUrl(boolean secure) {
    	StringBuffer buff = new StringBuffer(secure ? webResourcesRootSecured : webResourcesRootNonSecured);
    	buff.append("/web/com.ibm.lconn.core.styles.oneui");
    	buff.append(ThemeConfiguration.useOneUI3() ? "3" : "2");
    	buff.append("/").append("images/blank.gif?etag=");
    	buff.append(LCUrlUtil.toURLEncoded(VersionStamp.INSTANCE.getVersionStamp()));
    	return buff.toString();
    }
    
    /**
     * Unlike getImageUrl this has no empty-value check; callers reach it only after the non-null
     * test on key and value.
     */
    private static String getProfileUrl(final PersonLookupKeyValue user, final boolean secure)
	{
		StringBuffer buff = new StringBuffer(ServiceReferenceUtil.getServiceLink("profiles",secure));
		String profilesContext = profilePath;
		buff.append(profilesContext);
        buff.append(LCUrlUtil.toURLEncoded(user.getKey())).append("=").append(LCUrlUtil.toURLEncoded(user.getValue()));
		
		return buff.toString();
	}
      
    /**
     * Priority is guid, then id, then dn, then email; guid and id both map to the "userid"
     * parameter. When all four are null, nothing is set on the lookup.
     */
    private static PersonLookupKeyValue createPersonLookup(final DSObject obj)
    {
    	String dn = obj.get_dn();
    	String email = obj.get_email();
    	String userId = obj.get_id();
    	String guid = obj.get_guid();
    	
    	PersonLookupKeyValue lookup = new PersonLookupKeyValue();
        if (guid != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(guid);
    	}
    	else if (userId != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(userId);
    	}
    	else if(dn != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_DN);
    		lookup.setValue(dn);
    	}
    	else if(email != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_EMAIL);
    		lookup.setValue(email);
    	}
    	
    	return lookup;
    }
    
    /**
     * Priority is key, id, userid, userId, dn, then email. For example {"email": ..., "dn": ...}
     * yields key "distinguishedName" with the dn value. An entry that is present but maps to null
     * makes toString throw a NullPointerException.
     */
    private static PersonLookupKeyValue createPersonLookup(final Map<String, Object> map)
    {
    	String dn = null;
    	String email = null;
    	String uid = null;
    	String userid = null;
    	String userIdValue = null;
    	String key = null;
    	String id = null;
    	
    	if (map.containsKey(MAP_KEY_DN))
    		dn = map.get(MAP_KEY_DN).toString();
    	if (map.containsKey(MAP_KEY_EMAIL))
    		email = map.get(MAP_KEY_EMAIL).toString();
    	if (map.containsKey(MAP_KEY_UID))
    		uid = map.get(MAP_KEY_UID).toString();
    	if (map.containsKey(MAP_KEY_userid))
    		userid = map.get(MAP_KEY_userid).toString();
    	if (map.containsKey(MAP_KEY_userId))
    		userIdValue = map.get(MAP_KEY_userId).toString();
    	if (map.containsKey(MAP_KEY_KEY))
    		key = map.get(MAP_KEY_KEY).toString();
    	if (map.containsKey(MAP_KEY_ID))
    		id = map.get(MAP_KEY_ID).toString();
    	
    	PersonLookupKeyValue lookup = new PersonLookupKeyValue();
    	
    	if (key != null) {
        	lookup.setKey(PROFILE_ATTRIBUTE_KEY);
        	lookup.setValue(key);
    	}
    	else if (id != null) {
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(id);
    	}
    	else if (uid != null) {
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(uid);
    	}
    	else if (userid != null) {
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(userid);
    	}
    	else if (userIdValue != null) {
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(userIdValue);
    	}
    	else if(dn != null) {
    		lookup.setKey(PROFILE_ATTRIBUTE_DN);
    		lookup.setValue(dn);
    	}
    	else if(email != null) {
    		lookup.setKey(PROFILE_ATTRIBUTE_EMAIL);
    		lookup.setValue(email);
    	}
    	
    	
    	return lookup;
    }
    
    /**
     * Uses the external ID as "userid" and falls back to the email address.
     */
    private static PersonLookupKeyValue createPersonLookup(final User user)
    {
    	String uuid = user.getExtID();
    	String email = user.getEmailAddress();
    	
    	PersonLookupKeyValue lookup = new PersonLookupKeyValue();
    	
    	if (uuid != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(uuid);
    	}
    	else if(email != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_EMAIL);
    		lookup.setValue(email);
    	}
    	
    	return lookup;
    	
    }
    
    /**
     * Priority is key, then getUserid, then getUserId, then email; both user id getters map to the
     * "userid" parameter.
     */
    private static PersonLookupKeyValue createPersonLookup(final UserInfo userInfo)
    {
    	String key = userInfo.getKey();
    	String uid = userInfo.getUserid();
    	String uuid = userInfo.getUserId();
    	String email = userInfo.getEmail();
    	
    	PersonLookupKeyValue lookup = new PersonLookupKeyValue();
    	
    	if (key != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_KEY);
        	lookup.setValue(key);
    	}
    	else if (uid != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(uid);
    	}
    	else if (uuid != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_UID);
        	lookup.setValue(uuid);
    	}
    	else if(email != null) { 
    		lookup.setKey(PROFILE_ATTRIBUTE_EMAIL);
    		lookup.setValue(email);
    	}
    	
    	return lookup;
    	
    }
    
    /**
     * Gets the image for a given DSObject
     * @param obj 		The DSObject user
     * @param size		The size to return the image for
     * @param link		Whether to link the image
     * @param secure	Use secure links
     * @return
     */
    public static String getImage(final DSObject obj, final int size, final boolean link, final boolean secure) {
    	
    	PersonLookupKeyValue lookup = createPersonLookup(obj);
    	return getProfileImageTags(lookup, obj.get_name(), secure, size, link);
    }
    
    /**
     * Gets the image for a given Map
     * @param map      The map user
     * @param size     The size to return the image for
     * @param link     Whether to link the image
     * @param secure   Use secure links
     * @return
     */
    public static String getImage(final Map<String, Object> map, final int size, final boolean link, final boolean secure)
    {
    	String name = null;
    	
    	// The display name is optional; without it, the name shown downstream becomes "Unknown
    	// User".
    	if (map.containsKey(MAP_KEY_DISPLAY_NAME))
    		name = map.get(MAP_KEY_DISPLAY_NAME).toString();
    	
    	PersonLookupKeyValue lookup = createPersonLookup(map);
    	
    	return getProfileImageTags(lookup, name, secure, size, link);
    }
    
    /**
     * Gets the image for a given User
     * @param user     The user
     * @param size     The size to return the image for
     * @param link     Whether to link the image
     * @param secure   Use secure links
     * @return
     */
    public static String getImage(final User user, final int size, final boolean link, final boolean secure)
    {
    	PersonLookupKeyValue lookup = createPersonLookup(user);
    	return getProfileImageTags(lookup, user.getDisplayName(), secure, size, link);
    }
    
    /**
     * Gets the image for a given UserInfo
     * @param userInfo The user info
     * @param size     The size to return the image for
     * @param link     Whether to link the image
     * @param secure   Use secure links
     * @return
     */
    public static String getImage(final UserInfo userInfo, final int size, final boolean link, final boolean secure)
    {	
    	PersonLookupKeyValue lookup = createPersonLookup(userInfo);
		return getProfileImageTags(lookup, userInfo.getDisplayName(), secure, size, link);
    }
    
    
//////////////LINKS
    
    public static String getLink(final DSObject obj, final String body, final boolean secure) {
    	PersonLookupKeyValue lookup = createPersonLookup(obj);
    	return getProfileLink(lookup, obj.get_name(), body, secure);
    }
    
    /**
     * A value containing "@" is looked up as an email address, anything else as a user id. The
     * body serves as both the display name and the link text, so a null body shows "Unknown User".
     * A null user throws a NullPointerException at contains.
     */
    public static String getLink(final String user, final String body, final boolean secure) {
    	Map<String,Object> map = new HashMap<String, Object>();
    	if(user.contains("@"))
    		map.put(PROFILE_ATTRIBUTE_EMAIL, user);
    	else
    		map.put(PROFILE_ATTRIBUTE_USERID, user);
    	PersonLookupKeyValue lookup = createPersonLookup(map);
    	return getProfileLink(lookup, body, body, secure);
    }
    
    public static String getLink(final Map<String, Object> map, final String body, final boolean secure)
    {
    	String name = null;
    	
    	if (map.containsKey(MAP_KEY_DISPLAY_NAME))
    		name = map.get(MAP_KEY_DISPLAY_NAME).toString();
    	
    	PersonLookupKeyValue lookup = createPersonLookup(map);
    	
    	return getProfileLink(lookup, name, body, secure);
    }
    
    public static String getLink(final User user, final String body, final boolean secure)
    {
    	PersonLookupKeyValue lookup = createPersonLookup(user);
    	return getProfileLink(lookup, user.getDisplayName(), body, secure);
    }
    
    public static String getLink(final UserInfo userInfo, final String body, final boolean secure)
    {	
    	PersonLookupKeyValue lookup = createPersonLookup(userInfo);
		return getProfileLink(lookup, userInfo.getDisplayName(), body, secure);
    }
    
    /**
     * Removes every CR and LF first, then HTML-escapes the result; for example "A\r\nB<" becomes
     * "AB&lt;". The argument must not be null.
     */
    private static String safeEscapeHtml(String in) {
    	final boolean loggable_FINER = log.isLoggable(Level.FINER);
		if (loggable_FINER)
			log.entering(CLASS_NAME, "safeEscapeHtml(String in)", in);
    	
		// strip all carriage returns and line feeds before escaping
		String strippedString = in.replaceAll("[\\r\\n]", "");
		String escapedString = StringEscapeUtils.escapeHtml(strippedString);
		
    	if (loggable_FINER)
			log.exiting(CLASS_NAME, "safeEscapeHtml(String in)", escapedString);
    	
        return escapedString;
    }
}
