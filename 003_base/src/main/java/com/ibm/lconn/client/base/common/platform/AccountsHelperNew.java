package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.Activator;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/*
 *  Creates and updates the Connections accounts
 *  through the Accounts API.
 */

public class AccountsHelperNew {

	private static final String PREF_ACCOUNT_DISPLAY_TAG = "servername";
	
	public static Account getConnectionsAccount() {
		return AccountsHelper.getAccount();
	}
	
	private static AccountsManager _manager = null;
	/**
	 * The manager is fetched from the factory once and cached for later calls.
	 */
	public static AccountsManager getAccountsManager(){
		if( _manager == null ){
			_manager = AccountsManagerFactory.getAccountsManager();
		} 
		
		return _manager;
	}
	
	public static final String ACCOUNT_DISPLAY_TAG = "ConnDispName";
	
	/**
	 * Returns null without touching accounts when the server URL is null or empty. Otherwise it
	 * finds or creates the account named ConnectionsXpdAccounts.getAccountName(), applies
	 * accountData, and persists it with add or update.
	 */
	public static Account createOrUpdateParentAccount(AccountData accountData) {
		boolean newAccount = false;
						
		//return without setting any attributes
		if (!isValidUrl(accountData.getServerUrl())) 
			return null;

		// Add or update the parent account
		Account account = AccountsHelperNew.getAccountsManager().getAccountByName(ConnectionsXpdAccounts.getAccountName());
		
		if (account == null){
			newAccount = true;

			// These defaults are set only when the account is created. An existing account keeps
			// its type, description and version.
			account =  AccountsHelperNew.getAccountsManager().newAccount("DefaultAccount");
			account.setType("HTTP");
			account.setProperty("hideinui", "false");
			account.setName(ConnectionsXpdAccounts.getAccountName());
		
			account.setProperty("description", Activator.getResourceString("str.lconn.title"));			
			account.setProperty("version", Activator.getResourceString("activities.account.version"));		
			account.setProperty("allowsharing", "true");		

		} else{
			newAccount = false;
		} 		
		
		updateParentAccount(account, accountData);
		
		// Persist the account:
		try {
			if (newAccount){
				AccountsHelperNew.getAccountsManager().addAccount(account);
			} else {
				AccountsHelperNew.getAccountsManager().updateAccount(account);
			}
			// The preference flag is set only after add or update succeeds, because an exception
			// skips this line.
			AccountsHelper.getPref().setValue(ConnectionsXpdAccounts.getAccountName(), true);
		}
		catch (AccountsException e) {
			// 105: the account already exists, use the stored one
			if (e.getErrorCode() == 105)
				account = AccountsHelperNew.getAccountsManager().getAccountByName(ConnectionsXpdAccounts.getAccountName());
			else {
				Logger logger = Activator.getLogger();
				logger.log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
				return null;
			} 
		} 
		
		return account;
	}
	
	/**
	 * Does nothing for a null account or an empty server URL. An empty username or hidden value
	 * leaves the account's stored value untouched.
	 */
	public static void updateParentAccount(Account account, AccountData accountData) {
		if (account == null)
			return;
		
		//return without setting any attributes
		if (!isValidUrl(accountData.getServerUrl())) 
			return;
		
		// Server properties:
		account.setProperty("server", accountData.getServerUrl());
		account.setProperty(ACCOUNT_DISPLAY_TAG, accountData.getDisplayName());
		//Set authserver attribute
		account.setProperty("authserver", accountData.getAuthServer());
		
		// User properties
		//default to J2EE-FORM if the authtype is unset
		if(accountData.getAuthType().length() > 0 ) {
			// An empty auth type falls back to "J2EE-FORM".
			account.setAuthType(accountData.getAuthType());
		} else
			account.setAuthType("J2EE-FORM");
		 
		String port;
		try {
			port = "" + (new URL(accountData.getServerUrl())).getPort();
			account.setProperty("portnumber", port);
		} catch (MalformedURLException e) {}
		
		// Store username for HTTP basic authentication
		if(accountData.getUsername().length() > 0 ) {
			account.setProperty("username", accountData.getUsername());
		}
				
		// Store user hidden data for HTTP basic authentication
		if (accountData.getUserHiddenData().length() > 0 ) {
			// getUserHiddenData() returns the decrypted value, and that is what the account
			// receives.
			account.setAccountPassword(accountData.getUserHiddenData().toCharArray());
		} 
	}
	
	public void createChildAccounts() {
	}
	
	public static Account createChildAccount(Account parent, String bridgingAccName, String bridgingServerUrl) {
		// Returns null for a null parent or empty names. A null name throws NullPointerException.
		// The child is linked to the parent through "masterprops" holding the parent's UID, and it
		// copies the parent's type.
		if (parent==null || bridgingAccName.length()==0 || bridgingServerUrl.length()==0)
			return null;

		AccountsManager manager = AccountsManagerFactory.getAccountsManager();
		Account account = manager.newAccount("DefaultAccount");

		// Role properties (association to the top level account)
		account.setProperty("masterprops", parent.getUID());
		
		// Server properties
		account.setName(bridgingAccName);
		account.setProperty("server", bridgingServerUrl);
		
		String port;
		try {
			port = "" + (new URL(bridgingServerUrl)).getPort();
			account.setProperty("portnumber", port);
		} catch (MalformedURLException e1) {
			Logger logger = Activator.getLogger();         
			logger.log(Level.SEVERE, "error.preferences.account.set", e1); //$NON-NLS-1$
		}

		// account type
		account.setProperty("type", parent.getType());
		
		// Other dynamic properties
		account.setProperty("hideinui", "false");

		account.setProperty("description", Activator.getResourceString("str.lconn.title"));			
		account.setProperty("version", Activator.getResourceString("activities.account.version"));			
		
		// Persist the account:
		try {
			manager.addAccount(account);
		}
		catch (AccountsException e) {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
			return null;
		} 
		
		// Runs only after addAccount succeeded.
		setAccountFlag(bridgingAccName, true);
		
		return account;
	}
	
	/**
	 * Sets the flag in the service plugin preferences (if present) and in the base plugin preferences.
	 * 
	 * @param key
	 * @param value
	 */
	private static void setAccountFlag(String key, boolean value) {
		// The service plugin's preference is written only if that plugin is loaded as an
		// AbstractUIPlugin. A failure there is logged, and the base plugin's preference is still
		// written.
		try {
			Plugin servicePlugin = Platform.getPlugin("com.ibm.lconn.client.service");//$NON-NLS-1$
			AbstractUIPlugin abstractuiplugin = null;
			if (servicePlugin != null && servicePlugin instanceof AbstractUIPlugin) {
				abstractuiplugin = (AbstractUIPlugin)servicePlugin;
				abstractuiplugin.getPreferenceStore().setValue(key, true);
				abstractuiplugin.savePluginPreferences();
			}
		} catch (Exception e) {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
		}
		
		Activator.getDefault().getPreferenceStore().setValue(key, true);
		Activator.getDefault().savePluginPreferences();
	}
	
	private static boolean isValidUrl(String serverUrl) {
		if (serverUrl==null || serverUrl.length()==0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Constructs the server URL for authentication based on auth type
	 * 
	 * @param server - the server without /homepage, etc
	 * @param authType 
	 * @return authServerUrl, empty for HTTP and TAM auth types
	 */
	public static String getAuthServerUrl(String server, String authType) {
		// Returns "" for null or empty input and for auth types "HTTP" or starting with "TAM".
		// Other types get a j_security_check URL.
		if (authType==null || authType.equals("") || authType.length()==0 
				|| server==null || server.equals("") || server.length()==0) {
			return "";
		}
		
		String authServerUrl = "";
		if (!authType.equals("HTTP") && !authType.startsWith("TAM")) { //canonize (append context root if missing)
			authServerUrl = getAuthServerUrl(server);
		}
		return authServerUrl;			
	}	
	
	/**
	 * Constructs the https server URL to be used for authentication using standard context root
	 * 
	 * @param server
	 * @return authServerUrl
	 */
	public static String getAuthServerUrl(String server) {
		if (server==null || server.equals("") || server.length()==0) {
			return "";
		}
		String authServerUrl = "";

		//If there is a server policy and the provided URL matches its auth server, use the policy's auth server
		if (PolicyHelper.getPolicyHelper().getServer()!=null &&
			PolicyHelper.getPolicyHelper().getAuthServer()!=null &&
			server.equals(PolicyHelper.getPolicyHelper().getAuthServer()))
			return PolicyHelper.getPolicyHelper().getAuthServer();
		
		server = rectifyConnectionsUrl(server);
		server = getServerWithContextRootUrl(server);
		try {
			URL connServerUrl = new URL(server);
			if (connServerUrl.getPort()!=-1) {
				authServerUrl = "https://" + connServerUrl.getHost() + ":" + connServerUrl.getPort()
					+ connServerUrl.getPath() + "/j_security_check"; 
			} else {
				authServerUrl = "https://" + connServerUrl.getHost() + ":" + "443" 
					+ connServerUrl.getPath() + "/j_security_check"; 
			}
				
		} catch (MalformedURLException e) {	
			// A malformed URL is logged and "" is returned.
			Logger logger = Activator.getLogger();         
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
		}
		
		return authServerUrl;
	}
	
	public static String rectifyConnectionsUrl(String url) {
		if(url.endsWith("connections")) {
			url = url + "/activities/";
		} else if(url.endsWith("connections/")) {
			url = url + "activities/";
		}
		return url;
	}
	
	public static String getServerWithContextRootUrl(String server) {
		if (server == null)
			return null;
		
		String contextRoot = null;
		try {
			contextRoot = new URL(server).getPath();
		} catch (MalformedURLException e1) {
		}
		
		if (contextRoot!=null && !contextRoot.equals("") && !contextRoot.equals("/")) {//the root context has already been set 
			if (server.endsWith("/")) 	//remove trailing "/" if any
				return server.substring(0, server.length()-1);
			return server;
		}
		
		String defaultCtx = "activities"; //guarantee that we have ctx root //$NON-NLS-1$
		try {
			defaultCtx = Platform.getResourceBundle(Activator.getDefault().getBundle()).getString("server.rootcontext.default"); //$NON-NLS-1$
		} catch (Exception e) {
			Activator.getLogger().logp(Level.WARNING, "AccountsHelper", "getServerWithContextRootUrl", e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (server.endsWith("/")) 
			return server+defaultCtx; 
		
		return server+"/"+defaultCtx; 
	}	
	
	public void deleteChildAccounts() {
	}

	public void deleteAllAccounts() {
		Account account = getConnectionsAccount();
		if (account==null) {
			return;
		}
		try {
			getAccountsManager().removeAccount(account.getUID());
		} 
		catch (AccountsException e) {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
		} 
	}

	public static AccountData getAccountDataFromManagedSettings() {
		return new AccountData();
	}

}
