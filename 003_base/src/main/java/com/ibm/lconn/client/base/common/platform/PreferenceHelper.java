package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.Activator;
import com.ibm.rcp.security.auth.SecurePlatform;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Bundle;

public class PreferenceHelper {
	
	public static final String PreviousConnectionsServer = "previousConnectionsServer";

	private final String enableConnectionsPref = "enableConnectionsPref";
	
	private static PreferenceHelper _phelper;

	private static final String AUTH_TYPE_SPNEGO = "OS-CRED";
	private static final String AUTH_TYPE_DOMINO = "DOMINO-SSO";
	
	private PreferenceHelper() {
	}
	
	/**
	 * Created on first call and reused afterwards.
	 */
	public static PreferenceHelper getPreferenceHelper() {
		if(_phelper != null){
			return _phelper;
		}
		else{
			_phelper = new PreferenceHelper();
		}
		return _phelper;
	}
	
	public IPreferenceStore getPref()
	{
		Activator activator = Activator.getDefault();
		return activator.getPreferenceStore();
	}
	
	public void enableConnectionPreferences(){
		getPref().setValue(enableConnectionsPref, true);
	}
	
	public void disbaleConnectionsPreferences(){
		getPref().setValue(enableConnectionsPref, false);
	}
	
	public void setValue(String key, boolean val){
		getPref().setValue(key, val);
	}

	
	public boolean getConnectionState(){
		return getPref().getBoolean(enableConnectionsPref);
	}	
	
	/**
	 * Follows the account's enabled state, not the enableConnectionsPref preference.
	 */
	public boolean loadConnections(){
		return AccountsHelper.getDefault().isAccountEnabled();
	}
	
	public void resetConnectionsState(){
		boolean state = getDefaultConnectionsState();
		getPref().setValue(enableConnectionsPref, state);
	}
	
	public boolean getDefaultConnectionsState() {
		boolean ret = false;
		String strResult = PolicyHelper.getPolicyHelper().getStringPolicyValue(
				"enableConnectionsIntegration");
		// Only "true", in any case and with surrounding spaces allowed, enables integration. Null
		// or any other value gives false.
		if (strResult != null && strResult.trim().equalsIgnoreCase("true")) {
			ret = true;
		}
		return ret;
	}


/**
 * 
 * @return the name of the first Notes principal of the login subject, or an empty string.
 * 
 */
public static String getNotesPrincipal() {
	// Stays "" when the secure platform is off, when getting the login subject fails (logged), or
	// when no principal has the Notes class name.
	String ret = "";
	if (SecurePlatform.isEnabled()) {

		Subject subject = null;
		try {
			subject = SecurePlatform.getLoginContext().getSubject();
		} catch (LoginException e) {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "err.generic", e);
			}
		}

		if (subject != null) {
			for (Principal p : subject.getPrincipals()) {
				// The class is matched by name, so no compile-time dependency on it is needed.
				if (p.getClass().getName().equals(
						"com.ibm.workplace.notes.security.NotesPrincipal")) {
					ret = p.getName();
					break;
				}
			}
		}
	}

	return ret;
}


/*
 * The display options for the UI will be determined depending on the authtypes
 * available and their corresponding installed platform.
 */
public static String[] getAuthTypes(String[] orderedAuthTypes) {
	// Keeps the caller's order and drops each type that enableAuthType rejects.
	List authtypes = new ArrayList();
	copyArrayToArrayList(authtypes, orderedAuthTypes);
		
	for (int i = 0; i < orderedAuthTypes.length; i++) {
		
		boolean enable = enableAuthType(orderedAuthTypes[i]);
		if (!enable) {
			authtypes.remove(orderedAuthTypes[i]);
		}
	}
	
	String newList[] = new String[authtypes.size()];
	for (int i= 0; i < authtypes.size(); i++) {
		newList[i] = (String)authtypes.get(i);
	}
	return newList;
}

public static void copyArrayToArrayList(List target, String[] list) {
	for (int i =0; i < list.length;i++) {
		target.add(list[i]);
	}
}

public static boolean enableAuthType(String authtype) {
	if (authtype.equals(AUTH_TYPE_SPNEGO)) {
		return enableSpnego();
	} 
	else if (authtype.equals(AUTH_TYPE_DOMINO)) {
		return enableDomino();
	}
	// Types other than OS-CRED and DOMINO-SSO are always offered.
	return true; // default
}

/*
 * The SPNEGO authtype is offered on XPD 6.2.3 and above; below that only
 * when the policy enable.authoption.oscred is true.
 */ 
private static boolean enableSpnego() {
	boolean enable = false;
	int IDE_6_2_3_Version = 623;
	int version = getXPDVersion();
	boolean enabledPolicy = PolicyHelper.getPolicyHelper().getBooleanPolicyValue("enable.authoption.oscred");
		
	// At or above 623 the policy is ignored; for example, 6.2.2 gives 622, so
	// enable.authoption.oscred decides.
	if (version >= IDE_6_2_3_Version) {
		enable = true;
	} 
		 
	if (version < IDE_6_2_3_Version) {
		if (!enabledPolicy) {
			enable = false;
		} else {
			enable = true;
		}
	}	
	return enable;
}

private static boolean enableDomino() {
	boolean enable = false;

	boolean enabledPolicy = PolicyHelper.getPolicyHelper().getBooleanPolicyValue("enable.authoption.dominosso");
	int notes_Version = getNotesVersion();
	
	if (notes_Version == -1) {
		enable = false;
	}
	
	//Notes version 8.5.3 and above, we can just enable the combo option.
	if (notes_Version >= 853) {
		enable = true;
	}

	
	// Without the Notes bundle the version is -1, which is below 853, so the policy also decides
	// then.
	if (notes_Version < 853) // Below Notes 8.5.3 the policy decides
	{
		if (!enabledPolicy) {
			enable = false;
		} else {
			enable = true;
		}
	}
	
	return enable;
}

/*
* returns 623 for IDE Version 6.2.3 
*/
public static int getXPDVersion() {
	String version = "";
	Bundle b = Platform.getBundle("com.ibm.rcp.base");
	if (b != null) { 
		version = (String)b.getHeaders().get("Bundle-Version");
	}
		
	// Without the com.ibm.rcp.base bundle, "" is parsed.
	return parseFullVersion(version);
}

/*
 * returns 852 for com.ibm.notes.branding 8.5.2, returns -1 if Bundle not found
 */
public static int getNotesVersion() {
	String version = "";

	Bundle b = Platform.getBundle("com.ibm.notes.branding");
	
	if (b != null) {
		version = (String)b.getHeaders().get("Bundle-Version");
	} else
		return -1;
	
		
	return parseFullVersion(version);
}

/*
* Joins the version segments before the qualifier, e.g. returns 623 for Bundle-Version 6.2.3.qualifier
*/
private static int parseFullVersion(String fullVersion) {
	// Only a fourth (qualifier) segment is dropped; "" makes new Integer throw NumberFormatException.
	// Example: "8.5.2.v2011" gives "8.5.2", then 852.
	String mainVersion = fullVersion.split("\\.").length > 3
			? fullVersion.substring(0, fullVersion.lastIndexOf(".")) : fullVersion;
 	String[] versions = mainVersion.split("\\.");
	
	String sentVersion = "";
	for(int i = 0; i < versions.length; i++){
		// Segments are joined without padding, so 6.10.0 gives 6100, which compares as newer than
		// 623.
		sentVersion += versions[i];
	}
	// A non-numeric segment throws NumberFormatException.
	return new Integer(sentVersion).intValue();
}

/**
 * Clears the per-service account flags in the preference store.
 */
public static void clearServiceFlags(){
	IPreferenceStore preferenceStore = getPreferenceHelper().getPref();
	//if no preference store, nothing to do
	if (preferenceStore == null)
		return;
	// Sets every service account flag to false and saves the preferences after each one.
	for(int i = 0; i < ConnectionsXpdAccounts.allAccounts.length; i++){
		getPreferenceHelper().getPref().setValue(
				ConnectionsXpdAccounts.allAccounts[i], false);
		Activator.getDefault().savePluginPreferences();
	}
}


	public static String[] syncCaptionsWithAuthTypes(String[] captions,
			String[] authTypes) {
		//To keep the unordered authtypes
		List orderedList = new ArrayList();
		copyArrayToArrayList(orderedList,authTypes);
	
		//To prune the captions based on the authtypes and their corresponding enable values
		List orderedCaptions = new ArrayList();
		copyArrayToArrayList(orderedCaptions,captions);
		
		// Captions are matched by their localized text, so they must equal the resource strings
		// exactly. All other captions keep their order.
		if (!orderedList.contains(PreferenceHelper.AUTH_TYPE_DOMINO)) {
			orderedCaptions.remove(Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.DOMINO"));
		} 
		
		if (!orderedList.contains(PreferenceHelper.AUTH_TYPE_SPNEGO)) {
			orderedCaptions.remove(Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.SPNEGO"));
			
		}
		
		//Conversion back to the String array before returning
		String[] ret = new String[orderedCaptions.size()];
		for (int i = 0; i < orderedCaptions.size(); i++) {
			ret[i] = (String)orderedCaptions.get(i);
		}
		
		return ret;
	}
}
