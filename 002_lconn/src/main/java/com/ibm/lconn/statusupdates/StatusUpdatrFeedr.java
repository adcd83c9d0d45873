/*
 * Abstract base for feed sources. Subclasses supply a feed name and URL, and getFeedAsInputStream
 * opens that URL through a NetworkUrlClient. The type, server version and parent menu have default
 * values that subclasses can override.
 */
package com.ibm.lconn.statusupdates;

import com.ibm.socnet.client.base.atom.NetworkClient;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides an Atom feed by URL, and names the parent menu it is listed under.
 */
public abstract class StatusUpdatrFeedr {
	/**
	 * Type codes that getType overrides return; the base class reports UNKNOWN_FEED.
	 */
	public static final int MY_FEED = 0;
	public static final int MY_FRIENDS_FEED = 1;
	public static final int EVERYONES_FEED = 2;
	public static final int FOLLOWING_FEED = 3;

	public static final int UNKNOWN_FEED = -1;

	private StatusUpdatrAuth auth;

	public StatusUpdatrFeedr(){}

	public abstract String getFeedName();

	public abstract String getFeedUrl();
	public int getType(){
		return UNKNOWN_FEED;
	}
	public void setAuth(StatusUpdatrAuth auth) {
		this.auth = auth;
	}

	/**
	 * Return some URL of the corresponding feed. Null if invalid.
	 * 
	 * @param communitiesUrl
	 * @return
	 */
	public String getFeedUrl(String communitiesUrl) {
		// The base class has no URL to give for a communities URL, so it returns null.
		return null;
	}

	public InputStream getFeedAsInputStream() {
		// Catching Throwable means any failure, including one from a subclass's getFeedUrl, gives
		// the caller null instead of an exception.
		try {
			NetworkClient client = new NetworkUrlClient();
			return client.getInputStream(getFeedUrl());
		} catch (Throwable t) {
			t.printStackTrace();
			Logger logger = StatusUpdatesActivator.getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, StatusUpdatesActivator.getResourceString("error.su.client.generic.error"), t);
			}
		}
		return null;
	}
	
	public int getServerVersion(){
		// The default server version when a subclass does not override it.
		return 3;
	}

	public String getParentMenu(){
		return "";
	}
	
}
