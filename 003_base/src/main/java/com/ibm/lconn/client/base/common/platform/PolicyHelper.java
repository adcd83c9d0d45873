/*
 * Reads managed policy values for the com.ibm.lconn.client.base bundle from the managed settings
 * scope through one shared instance. The preferences node is opened lazily on the first getter
 * call. If that fails, the error is logged, the init flag stays false and the next call tries
 * again. String values are cached per key for the life of the instance, so this instance does not
 * pick up later policy changes, while boolean values are read afresh each time. getAuthType,
 * getAuthServer and getServer return null while the Connections account is disabled.
 */
package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.Activator;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class PolicyHelper {
	public static volatile boolean overwritenAccounts = false;
	
	private PolicyHelper() {
	}
	
	private static PolicyHelper _policyHelper = new PolicyHelper();
			
	public static PolicyHelper getPolicyHelper()
	{
		return _policyHelper;
	}
	
	private boolean _isPolFrameworkInit = false;

	private ManagedSettingsScope _managedSettings;

	// Bundle whose managed settings node is read
	private final static String referredBundle = "com.ibm.lconn.client.base";

	
	private IEclipsePreferences _eclipsePrefs;
	
	/**
	 * Policy Mode : default
	 */
	public final static String POLICY_MODE_DEFAULT = "DEFAULT";
	
	/**
	 * Policy Mode : overwrite
	 */
	public final static String POLICY_MODE_OVERWRITE = "OVERWRITE";
	
	/**
	 * Policy Mode : forced
	 */
	public final static String POLICY_MODE_FORCED = "FORCED";
	
	
	
	
	/**
	 * Maps key to String; a cached null (possible for "authserver") still counts as present
	 * because checkInCache uses containsKey.
	 */
	private HashMap _cachedPolicyValues = new HashMap(); 
	
	private void initialisePolicyFramework() {
		try {
			_managedSettings = new ManagedSettingsScope();
			_eclipsePrefs = _managedSettings.getNode(referredBundle);
			_isPolFrameworkInit =true;
		} catch (Exception e) {
			Logger logger = Activator.getLogger();
			if(logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "err.getting.managedsettings", e);
		}
	}

	
	private boolean checkInCache(String key) {
		if (_cachedPolicyValues.containsKey(key)) {
			return true;
		}
		return false;
	}
	
	private String getFromCache(String key) {
		return (String)_cachedPolicyValues.get(key);
	}
	
	/**
	 * Looks in the cache, then handles the special keys, then reads the node with "" as default.
	 * For "server", node key "Server" is read; if that is missing or empty, the lookup falls
	 * through, reads "server" with default "" and caches that.
	 */
	public String getStringPolicyValue(String key) {
		String ret;

		if(!_isPolFrameworkInit){
			initialisePolicyFramework();
		}		
		
		//	Check to see if we have stored the value already
		if (checkInCache(key)) {
			return getFromCache(key);
		}
		
		// The server policy is stored under "Server"
		if(key.equals("server")) {
			ret = _eclipsePrefs.get("Server", null);
			if(ret != null  && ret.length() != 0){
				_cachedPolicyValues.put(key, ret);
				return ret;
			}
		}
		
		// A missing auth server is kept as null, not "", so callers can tell an unset value from
		// an empty one.
		if(key.equals("authserver")){
			ret = _eclipsePrefs.get(key, null);
			_cachedPolicyValues.put(key, ret);
			return ret;
		}

		ret = _eclipsePrefs.get(key,"");
		
		_cachedPolicyValues.put(key, ret);
		return ret;
	}
	
	public boolean getBooleanPolicyValue(String key) {

		if(!_isPolFrameworkInit){
			initialisePolicyFramework();
		}
		
		// Not cached, and a missing key reads as false.
		return _eclipsePrefs.getBoolean(key, false);
	}

	public String getAuthType() {
		if(!PreferenceHelper.getPreferenceHelper().loadConnections()){return null;}
		return getStringPolicyValue("authtype");
	}
	
	public String getAuthServer() {
		if(!PreferenceHelper.getPreferenceHelper().loadConnections()){return null;}
		return getStringPolicyValue("authserver");
	}
	
	public String getServer() {
		if(!PreferenceHelper.getPreferenceHelper().loadConnections()){return null;}
		return getStringPolicyValue("server");
	}
	
	public String getPolicyMode() {
		return getStringPolicyValue("policy-mode");
	}
	
	
}
