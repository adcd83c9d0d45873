/*
 * Holds one shared instance, built eagerly and returned by getInstance. Its getters read each
 * server URL from the "server" property of an account looked up by name (activities_ssl,
 * profiles_ssl, blogs_ssl, dogear_ssl), and the user name and password from the default
 * AccountsHelper, on every call with no caching.
 */
package com.ibm.lconn.client.service;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;

public class LCPreferences {

    /**
     * Always null; the dogear server URL is read through getDogearServerUrl.
     */
    public static final String _dogearUrl = null;
    
    public static String ConnectionsServer = "2.0";

	private static LCPreferences instance = new LCPreferences();
	
	public String _blogsUrl;
	public String _blogSearchUrl;

	public static LCPreferences getInstance() {
		return instance;
	}

	private LCPreferences() {
	}

	public String getActivitiesServerUrl() {
		return AccountsHelper.getAccount("activities_ssl").getProperty("server");
	}
	
	/**
	 * Does no work and always returns 0.
	 */
	public int populateSettings()
	{
	  return 0;
	}
	
	public String getProfileServerUrl() {
		return AccountsHelper.getAccount("profiles_ssl").getProperty("server");
	}

	public String getPassword() {
		return AccountsHelper.getDefault().getUserPassword();
	}

	public String getUserName() {
		return AccountsHelper.getDefault().getUserName();
	}

	public String getBlogServerUrl() {
	  return AccountsHelper.getAccount("blogs_ssl").getProperty("server");
	}

	public String getDogearServerUrl() {
	  return AccountsHelper.getAccount("dogear_ssl").getProperty("server");
	}
	
}
