/*
 * Defines the account names for the Connections applications and services, each with a variant
 * ending in "_ssl". At class load it builds two derived collections from them: a lowercase lookup
 * set of the service names and an array holding every service and other account. A separate
 * mutable base account name is held statically and is read or replaced through its getter and
 * setter.
 */
package com.ibm.lconn.client.base.common.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * Common definition of LC account names
 */
public class ConnectionsXpdAccounts {

	/*
	 * Base account name; it can be changed through setAccountName.
	 */
	private static String accountName = "Connections";

	/* Account names for application handling */
	public static final String BLOGS_ACCOUNT = "blogs";
	public static final String COMMUNITIES_ACCOUNT = "communities";
	public static final String DOGEAR_ACCOUNT = "dogear";
	public static final String PROFILES_ACCOUNT = "profiles";
	public static final String ACTIVITIES_ACCOUNT = "activities";
	/**
	 * Has the same text as the initial accountName but is a separate constant: setAccountName does
	 * not change it, and it appears in neither services nor others.
	 */
	public static final String CONNECTIONS_ACCOUNT = "Connections";

	public static final String FILES_ACCOUNT = "files";
	public static final String WIKIS_ACCOUNT = "wikis";
	public static final String HOMEPAGE_ACCOUNT = "homepage";

	public static final String FORUMS_ACCOUNT = "forums";
	public static final String NEWS_ACCOUNT = "news";
	public static final String OPENSOCIAL_ACCOUNT = "opensocial";
	public static final String SEARCH_ACCOUNT = "search";
	public static final String CONFIG_ACCOUNT = "deploymentConfig";

	/* Account names for service handling */
	private static final String SSL_ACCOUNT = "_ssl";
	/**
	 * Each SSL name is the base name plus "_ssl", for example "blogs_ssl".
	 */
	public static final String BLOGS_ACCOUNT_SSL = BLOGS_ACCOUNT + SSL_ACCOUNT;
	public static final String COMMUNITIES_ACCOUNT_SSL = COMMUNITIES_ACCOUNT
			+ SSL_ACCOUNT;
	public static final String DOGEAR_ACCOUNT_SSL = DOGEAR_ACCOUNT + SSL_ACCOUNT;
	public static final String PROFILES_ACCOUNT_SSL = PROFILES_ACCOUNT
			+ SSL_ACCOUNT;
	public static final String ACTIVITIES_ACCOUNT_SSL = ACTIVITIES_ACCOUNT
			+ SSL_ACCOUNT;

	public static final String FILES_ACCOUNT_SSL = FILES_ACCOUNT + SSL_ACCOUNT;
	public static final String WIKIS_ACCOUNT_SSL = WIKIS_ACCOUNT + SSL_ACCOUNT;
	public static final String HOMEPAGE_ACCOUNT_SSL = HOMEPAGE_ACCOUNT
			+ SSL_ACCOUNT;

	public static final String FORUMS_ACCOUNT_SSL = FORUMS_ACCOUNT
			+ SSL_ACCOUNT;
	public static final String NEWS_ACCOUNT_SSL = NEWS_ACCOUNT
			+ SSL_ACCOUNT;
	public static final String OPENSOCIAL_ACCOUNT_SSL = OPENSOCIAL_ACCOUNT
			+ SSL_ACCOUNT;
	public static final String SEARCH_ACCOUNT_SSL = SEARCH_ACCOUNT
			+ SSL_ACCOUNT;
	public static final String CONFIG_ACCOUNT_SSL = CONFIG_ACCOUNT
			+ SSL_ACCOUNT;

	public static final String REDIRECT_ACCOUNT = "ActivitiesRedirect";
	public static final String DOWNLOAD_ACCOUNT = "ActivitiesDownload";
	public static final String BIZCARD_ACCOUNT = "BusinessCard";

	/**
	 * Holds 26 names, plain and SSL forms mixed, and this order is the order they take at the
	 * front of allAccounts.
	 */
	public static final String[] services = { BLOGS_ACCOUNT,
			COMMUNITIES_ACCOUNT, DOGEAR_ACCOUNT, PROFILES_ACCOUNT,
			ACTIVITIES_ACCOUNT, FILES_ACCOUNT, WIKIS_ACCOUNT,
			HOMEPAGE_ACCOUNT,
			NEWS_ACCOUNT,

			BLOGS_ACCOUNT_SSL, COMMUNITIES_ACCOUNT_SSL, DOGEAR_ACCOUNT_SSL,
			PROFILES_ACCOUNT_SSL, ACTIVITIES_ACCOUNT_SSL,
			FILES_ACCOUNT_SSL, WIKIS_ACCOUNT_SSL, HOMEPAGE_ACCOUNT_SSL,
			FORUMS_ACCOUNT, FORUMS_ACCOUNT_SSL, NEWS_ACCOUNT_SSL,
			OPENSOCIAL_ACCOUNT, OPENSOCIAL_ACCOUNT_SSL, SEARCH_ACCOUNT,
			SEARCH_ACCOUNT_SSL, CONFIG_ACCOUNT, CONFIG_ACCOUNT_SSL };
	public static final String[] others = { REDIRECT_ACCOUNT, DOWNLOAD_ACCOUNT,
			BIZCARD_ACCOUNT };

	public static String[] allAccounts;
	public static Set serviceSet;

	static {
		// set up tracking services
		serviceSet = new HashSet();
		for (int i = 0; i < services.length; i++) {
			// Names are stored lowercased, so "deploymentConfig" is held as "deploymentconfig",
			// and lookups in serviceSet must lowercase their argument to match.
			serviceSet.add(services[i].toLowerCase());
		}

		// set up all accounts
		allAccounts = new String[services.length + others.length];
		// The services fill indexes 0 to 25 and the others follow at 26 to 28, giving 29 entries.
		System.arraycopy(services, 0, allAccounts, 0, services.length);
		System.arraycopy(others, 0, allAccounts, services.length, others.length);
	}

	public static String getAccountName() {
		return accountName;
	}

	/**
	 * No check is made, so null or empty names are stored as given.
	 */
	public static void setAccountName(String accountName) {
		ConnectionsXpdAccounts.accountName = accountName;
	}

	public static Set getServiceSet() {
		return serviceSet;
	}
}
