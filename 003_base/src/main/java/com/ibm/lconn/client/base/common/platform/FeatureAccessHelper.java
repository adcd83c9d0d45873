/*
 * Decides whether a named feature is visible by comparing the user's access level with the level
 * each feature requires in a static map. The user's level is read from two boolean policies on
 * first use and kept for later calls.
 */
package com.ibm.lconn.client.base.common.platform;

import java.util.HashMap;
import java.util.Map;

public class FeatureAccessHelper
{

	enum AccessLevel{
		HIDDEN,
		BETA,
		ENABLED;
	}

	private static final String ENABLE_BETA_FEATURES = "enable.beta.features"; //$NON-NLS-1$

	private static final String ENABLE_HIDDEN_FEATURES = "enable.hidden.features"; //$NON-NLS-1$
	private static boolean arePrefsInit = false;

	private static AccessLevel userAccessLevel = AccessLevel.ENABLED;

	public static final String NESTED_FOLDERS = "NESTED_FOLDERS";
	public static final AccessLevel NESTED_FOLDERS_ACCESS_LEVEL = AccessLevel.HIDDEN;

	private static Map<String, AccessLevel> accessLevelMap = new HashMap<String, AccessLevel>();
    static
    {
        accessLevelMap.put(NESTED_FOLDERS, NESTED_FOLDERS_ACCESS_LEVEL);
    };

	public FeatureAccessHelper() {

	}

    public static boolean isFeatureEnabled(String featureName)
    {
        if (!arePrefsInit)
        {
        	loadPrefs();
        }

        AccessLevel requiredLevel = accessLevelMap.get(featureName);

		// Features missing from the map are always reported as disabled.
		if (requiredLevel == null)
		{
			return false;
		}

		// A lower ordinal means more access (HIDDEN 0, BETA 1, ENABLED 2), so a BETA user fails
		// for NESTED_FOLDERS because 1 <= 0 is false, while a HIDDEN user passes because 0 <= 0.
		if (userAccessLevel.ordinal() <= requiredLevel.ordinal())
		{
			return true;
		}
		else
		{
			return false;
		}
    }

    public static void loadPrefs(){
    	boolean enableBetaFeatures = PolicyHelper.getPolicyHelper()
				.getBooleanPolicyValue(ENABLE_BETA_FEATURES);
		boolean enableHiddenFeatures = PolicyHelper.getPolicyHelper()
				.getBooleanPolicyValue(ENABLE_HIDDEN_FEATURES);
		// The hidden policy wins over beta when both are set.
		if (enableHiddenFeatures) {
			userAccessLevel = AccessLevel.HIDDEN;
		}
		else if(enableBetaFeatures){
			userAccessLevel = AccessLevel.BETA;
		}
		else
		{
			userAccessLevel = AccessLevel.ENABLED;
		}
		arePrefsInit = true;
    }

}
