/*
 * Supplies JAAS login configuration for the application name SmartCloud only; any other name gets
 * null. Every entry points at the same proxy class and names the real module in its modulePoint
 * option. The credential store read and write modules surround the SAML and HTTP modules only
 * while the save.account.password preference is true, which is the default when the preference is
 * unset.
 */
package com.ibm.lconn.client.smartcloud.auth;

import com.ibm.lconn.client.smartcloud.Activator;

import java.util.Hashtable;
import java.util.logging.Logger;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

@SuppressWarnings("nls")
public class SmartCloudLoginConfigProvider extends Configuration {
	/**
	 * Used as the logger's source class name.
	 */
	public static final String CLAZZ_NAME = SmartCloudLoginConfigProvider.class
			.getName();
	private static final Logger logger = Activator.getLogger();
	private static final String MODULE_POINT = "modulePoint";
	private static final String EXT_LOGIN_MODULE = "com.ibm.rcp.security.auth.ExtLoginModuleProxy";
	private static final String CREDSTORE_READ_MODULE = "com.ibm.rcp.security.auth.pbeReaderModule";
	private static final String CREDSTORE_WRITE_MODULE = "com.ibm.rcp.security.auth.pbeWriterModule";
	private static final String SMARTCLOUD_SAML_IDP_MODULE = "com.ibm.lconn.client.smartcloud.SmartCloudSAMLIDPLoginModule";
	private static final String SMARTCLOUD_HTTP_IDP_MODULE = "com.ibm.lconn.client.smartcloud.SmartCloudHTTPIDPLoginModule";

	public AppConfigurationEntry[] getAppConfigurationEntry(String applicationName) {
		logger.entering(CLAZZ_NAME, "getAppConfigurationEntry");

		AppConfigurationEntry[] contextConfigEntries = null;

		IPreferencesService preferencesService = Platform
				.getPreferencesService();
		// Read from the com.ibm.rcp.accounts preference node with true as the fallback value.
		boolean shouldCreatePrompt = preferencesService
				.getBoolean("com.ibm.rcp.accounts",
						"save.account.password", true, null);

		if (applicationName.equals("SmartCloud")) {
			if (shouldCreatePrompt) {
				// JAAS runs entries in array order, so stored credentials are read before the two
				// REQUIRED modules run and written after them.
				contextConfigEntries = new AppConfigurationEntry[] {
						getCredStoreReadEntry(), getSmartCloudSAMLIDPLoginModule(), 
						getSmartCloudHTTPIDPLoginModule(), getCredStoreWriteEntry() };
			} else {
				contextConfigEntries = new AppConfigurationEntry[] {
						getSmartCloudSAMLIDPLoginModule(),
						getSmartCloudHTTPIDPLoginModule()};
			}
		}

		return contextConfigEntries;
	}
	
	public AppConfigurationEntry getSmartCloudSAMLIDPLoginModule() {
		// Capacity 1 with load factor 1 fits the single modulePoint option.
		Hashtable<String, Object> options = new Hashtable<String, Object>(1, 1);
		options.put(MODULE_POINT, SMARTCLOUD_SAML_IDP_MODULE);
		// REQUIRED means a failure here fails the whole login, though later modules still run.
		AppConfigurationEntry httpIdpEntry = new AppConfigurationEntry(
				EXT_LOGIN_MODULE,
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
		return httpIdpEntry;
	}

	public AppConfigurationEntry getSmartCloudHTTPIDPLoginModule() {
		Hashtable<String, Object> options = new Hashtable<String, Object>(1, 1);
		options.put(MODULE_POINT, SMARTCLOUD_HTTP_IDP_MODULE);
		AppConfigurationEntry httpIdpEntry = new AppConfigurationEntry(
				EXT_LOGIN_MODULE,
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
		return httpIdpEntry;
	}

	/**
	 * OPTIONAL, so failing to read stored credentials does not by itself fail the login.
	 */
	public AppConfigurationEntry getCredStoreReadEntry() {
		Hashtable<String, Object> options = new Hashtable<String, Object>(1, 1);
		options.put(MODULE_POINT, CREDSTORE_READ_MODULE);
		AppConfigurationEntry credentialStoreReadEntry = new AppConfigurationEntry(
				EXT_LOGIN_MODULE,
				AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, options);
		return credentialStoreReadEntry;
	}

	/**
	 * OPTIONAL, so failing to write credentials does not by itself fail the login.
	 */
	public AppConfigurationEntry getCredStoreWriteEntry() {
		Hashtable<String, Object> options = new Hashtable<String, Object>(1, 1);
		options.put(MODULE_POINT, CREDSTORE_WRITE_MODULE);
		AppConfigurationEntry credentialStoreWriteEntry = new AppConfigurationEntry(
				EXT_LOGIN_MODULE,
				AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, options);
		return credentialStoreWriteEntry;
	}
	
}
