package com.ibm.lconn.client.service;

import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsAccountLoginListener;
import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.lconn.client.base.common.platform.UserAgentHelper;
import com.ibm.lconn.client.service.data.FileSizeConfig;
import com.ibm.lconn.client.service.helper.ActivitiesAccountsHelper;
import com.ibm.lconn.client.service.helper.FileSizeConfigHelper;
import com.ibm.lconn.client.service.helper.ServiceFeedUtil;
import com.ibm.lconn.client.service.internal.ActivityService;
import com.ibm.lconn.client.service.internal.BlogService;
import com.ibm.lconn.client.service.internal.CommunitiesService;
import com.ibm.lconn.client.service.internal.DogearService;
import com.ibm.lconn.client.service.internal.ProfileService;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class LCDelegate {

	private static LCDelegate _delegate = null;

	private static String _userAgent = null;
	
	private ActivityService _activityService = new ActivityService();
	private ProfileService _profileService = new ProfileService();
	private BlogService _blogService = new BlogService();
	private DogearService _dogearService = new DogearService();
	private CommunitiesService _communitiesService = new CommunitiesService();
	
	/** Last Connections exception that was recorded */
	private static Exception _lastConnectionException;
	
    public static  boolean _accountsRecreated = false;
    
    /** Whether or not the bootstrap call succeeded */
    private static volatile AtomicBoolean _bootStrapCallSucceded = new AtomicBoolean(true);
    
    /** Account login listener. */
    private volatile static ConnectionsAccountLoginListener _loginListener = ConnectionsAccountLoginListener.getLoginListener();

	
	/**
	 * 
	 * get the shared instance
	 *
	 */
	public static LCDelegate getInstance() {
		// Created lazily on first use; every caller then shares one instance and its service
		// objects.
		if (_delegate == null) {
			_delegate = new LCDelegate();
		}
		return _delegate;
	}

	/* get user-agent */
	public static String getUserAgent() {
		// Computed once and reused for the life of the class.
		if (_userAgent == null) {
			_userAgent = UserAgentHelper.getUserAgent("Activities");
		}
		return _userAgent;
	}

	/* reset connectionServices */
	public boolean resetConnectionServices() {
		
		return true;
	}

	/* init Connection Services */
	public boolean initConnectionServices(String user, String password) {
		
		return true;
		
	}

	public ActivityService getActivityService() {
		return _activityService;
	}

	public BlogService getBlogService() {
		return _blogService;
	}

	public ProfileService getProfileService() {
		return _profileService;
	}
	
	public DogearService getDogearService() {
		return _dogearService;
	}
	
	public CommunitiesService getCommunitiesService() {
		return _communitiesService;
	}
	
	/**
	 * Method that will reload all of our connections service URLs.
	 */
	public void reloadServiceUrls() {
		
		ServiceFeedUtil.loadServiceMap();
	}
	
	/**
	 * Method that returns the locally stored fileSizeConfig information.
	 */
	public static FileSizeConfig getFileSizeConfig() {
		return FileSizeConfigHelper.getFileSizeConfig();
	}
	
	/**
	 * Method to persist the fileSizeConfig information we get from the server.
	 */
	public static void persistFileSizeConfigFromServer() {
		FileSizeConfigHelper.persistFileSizeConfigFromServer();
	}
	
	/**
	 * Method to clear out the stored fileSizeConfig information.
	 */
	public static void clearFileSizeConfig() {
		FileSizeConfigHelper.clearFileSizeConfig();
	}
	
	/**
	 * Method that will force a relogin to occur on the current account.
	 * @throws LoginException 
	 */
	public void relogin() throws LoginException {
		
		AccountsHelper ah = AccountsHelper.getDefault();
		String cnxServerUrlStr = ah.getServerName();
		// With no server configured, no login is attempted and the call returns quietly.
		if(null == cnxServerUrlStr) {
			return;
		}
		Account account = ah.getAccount(ah.getAccountName());
		LoginContext lc = account.getLoginContext();
		// A LoginException propagates to the caller, unlike loginForConnectivity, which turns it
		// into false.
		lc.login();
		
		
	}
	
	public void reloginActivities() throws LoginException {
		// Logs in again only when the policy value "force.activities.relogin" is true; otherwise
		// nothing happens.
		if (PolicyHelper.getPolicyHelper().getBooleanPolicyValue("force.activities.relogin")) {
			performLogin();
		}
	}
	
	public void performLogin() throws LoginException {
		Account account = ActivitiesAccountsHelper.getCurrentActivitiesAccount();
		// With no current Activities account there is nothing to log in to.
		if(account== null)
		{
			return;
		}

		String ParentId = account.getParent();
		// When the account has a parent that resolves, the login runs on the parent instead; an
		// unknown parent id falls back to the account itself.
		if(ParentId != null)
		{
			Account parent = AccountsManagerFactory.getAccountsManager().getAccount(ParentId);
			if(parent != null)
			{
				account= parent;
			}
		}
		LoginContext lc = account.getLoginContext();
		lc.login();	
		return;
	}
	
	/** Log in to the current account; returns false if there is no server or the login fails */
	public boolean loginForConnectivity() throws LoginException {
		AccountsHelper ah = AccountsHelper.getDefault();
		/* can this state even happen? */
		String cnxServerUrlStr = ah.getServerName();
		if(null == cnxServerUrlStr) {
			return false;
		}
		Account account = ah.getAccount(ah.getAccountName());
		LoginContext lc = account.getLoginContext();
		try {
			// Only a LoginException is turned into false; other runtime failures still propagate.
			lc.login();
			return true;
		}
		catch(LoginException lex){
			return false;
		}
	}
	
	/**
	 * Appends the activities path to a URL that ends with "connections".
	 */
	public String rectifyConnectionsUrl(String cnxServerUrlStr) {
		if(cnxServerUrlStr.endsWith("connections")) {
			cnxServerUrlStr = cnxServerUrlStr + "/activities/";
		}
		else if(cnxServerUrlStr.endsWith("connections/")) {
			cnxServerUrlStr = cnxServerUrlStr + "activities/";
		}
		return cnxServerUrlStr;
	}

	/**
	 * Keeps only the most recent exception, shared by all callers; a new call overwrites the
	 * previous one, and null clears it.
	 */
	public static void set_lastConnectionException(Exception lastConnectionException) {
		_lastConnectionException = lastConnectionException;
	}


	public static Exception get_lastConnectionException() {
		return _lastConnectionException;
	}
	
	public void updateAccount(AccountData accountData) {
		AccountsHelper.getDefault().updateAccount(accountData);
	}


	/**
	 * Set whether or not the bootstrap call succeeded or not
	 * @param bootStrapCallSucceded the _bootStrapCallSucceded to set
	 */
	public void set_bootStrapCallSucceded(boolean bootStrapCallSucceded) {
		_bootStrapCallSucceded.set(bootStrapCallSucceded);
	}


	/**
	 * Get whether or not the bootstrap call succeeded or not.
	 * @return the _bootStrapCallSucceded
	 */
	public static boolean get_bootStrapCallSucceded() {
		return _bootStrapCallSucceded.get();
	}

	/**
	 * Engages the login listener if it is not engaged yet.
	 */
	public void setCancelEventListener() {
		// Engages the listener only when it reports itself not engaged, so repeated calls do not
		// engage it again.
		if(!_loginListener.isListenerEngaged())
			AccountsHelper.getDefault().engageListener();
	}
	
	/**
	 * The bootstrap flag starts as true, so this returns true until a failure is recorded or the
	 * user cancels the login. Both conditions must hold for true.
	 */
	public static boolean bootStrapSucceededorCancelled() {
	    boolean result = false;
	    boolean bootStrapSucceded = LCDelegate.get_bootStrapCallSucceded();
	    boolean userHitCancel = ConnectionsAccountLoginListener.getLoginListener().didUserHitCancel();	    
	    if (bootStrapSucceded && !userHitCancel) {
	        result = true;
	    }
	    return result;
	}

}
