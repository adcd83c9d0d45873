/*
 * Supplies the JAAS login configuration for the application name "OAUTH" and returns null for any
 * other name. Every entry uses the ExtLoginModuleProxy class and names the real module in its
 * "modulePoint" option. When the preference save.account.password under com.ibm.rcp.accounts is
 * true, which is its default, the stack is a credential-store read, the OAuth module and a
 * credential-store write; otherwise only the OAuth module is used.
 */
package com.ibm.lconn.client.base.oauth;

import com.ibm.lconn.client.base.Activator;

import java.util.Hashtable;
import java.util.logging.Logger;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.eclipse.core.runtime.Platform;

/**
 * OAuth Login Config Provider (javax.security.auth.login())
 */
public class OAuthLoginConfigProvider extends Configuration {

	/**
	 * Class name passed to the logger's entering call.
	 */
	public static final String CLAZZ_NAME = OAuthLoginConfigProvider.class.getName();
	
	private static final Logger logger = Activator.getLogger();
	
	private static final String MODULE_POINT = "modulePoint"; //$NON-NLS-1$
	private static final String EXT_LOGIN_MODULE = "com.ibm.rcp.security.auth.ExtLoginModuleProxy"; //$NON-NLS-1$
	private static final String CREDSTORE_READ_MODULE = "com.ibm.rcp.security.auth.pbeReaderModule"; //$NON-NLS-1$
	private static final String CREDSTORE_WRITE_MODULE = "com.ibm.rcp.security.auth.pbeWriterModule"; //$NON-NLS-1$
	private static final String OAUTH_MODULE = "com.ibm.lconn.client.base.OAuthLoginModule"; //$NON-NLS-1$
	
	
	public AppConfigurationEntry[] getAppConfigurationEntry(String appName) {
		logger.entering(CLAZZ_NAME, "getAppConfigurationEntry");
		
		AppConfigurationEntry[] configEntries = null;
		
		
		// A null appName throws NullPointerException here.
		if (appName.equals("OAUTH")) { //$NON-NLS-1$
			
			// The preference is read from the platform's default scope search, and true is used
			// when it is unset.
			boolean savePassword = Platform.getPreferencesService().getBoolean("com.ibm.rcp.accounts", "save.account.password", true, null); //$NON-NLS-1$ //$NON-NLS-2$

			if (savePassword) {
				// JAAS runs the modules in array order, so the store is read before OAuth login
				// and written after it. The OPTIONAL entries may fail without failing the login,
				// while the REQUIRED OAuth entry must succeed.
				configEntries = new AppConfigurationEntry[] {
						// This LoginModule retrieves stored credentials
			            getCredStoreReadEntry(),
			            // This is the main OAuth LoginModule
			            getOAuthLoginModule(),
			            // This LoginModule saves credentials
			            getCredStoreWriteEntry()
				};
			} else {
				configEntries = new AppConfigurationEntry[] {
			            // This is the main OAuth LoginModule
			            getOAuthLoginModule()
				};
			}
			return configEntries;
			
		} else {
			return null;
		}
		
	}
	
	
    public AppConfigurationEntry getOAuthLoginModule() {
        // Capacity 1 with load factor 1.0 fits the single modulePoint option.
        Hashtable loginEntryTable = new Hashtable(1, 1.0f);
        loginEntryTable.put(MODULE_POINT, OAUTH_MODULE);
        // Each call builds a new entry and option table, so callers share no mutable state.
        return new AppConfigurationEntry(EXT_LOGIN_MODULE,
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, loginEntryTable);
    }

    public AppConfigurationEntry getCredStoreReadEntry() {
        Hashtable loginEntryTable = new Hashtable(1, 1.0f);
        loginEntryTable.put(MODULE_POINT, CREDSTORE_READ_MODULE);
        return new AppConfigurationEntry(EXT_LOGIN_MODULE,
                AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, loginEntryTable);
    }

    public AppConfigurationEntry getCredStoreWriteEntry() {
        Hashtable loginEntryTable = new Hashtable(1, 1.0f);
        loginEntryTable.put(MODULE_POINT, CREDSTORE_WRITE_MODULE);
        return new AppConfigurationEntry(EXT_LOGIN_MODULE,
                AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, loginEntryTable);
    }

}
