/*
 * Holds the settings of one Connections account: server, authentication type and server, user
 * name, encrypted hidden user data, SSL and trusted-site requirements, Domino SSO and cloud data.
 * Most string setters turn null into an empty string and return this for chaining, while
 * requireSSL and requireTrustedSites keep null. The hidden user data is encrypted by
 * setUserHiddenData and decrypted on each getUserHiddenData call. reloadAccountsData refills the
 * fields from AccountsHelper, and setAuthDataChanged compares another instance's auth fields with
 * this one's.
 */
package com.ibm.lconn.client.base.common.platform;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class AccountData {
	public static String DEFAULT_AUTH_URL = "__DEFAULT_AUTH_URL__";
	
	private String accountName = "";

	private String serverUrl = ""; 
	private String authType = ""; 
	private String authServer = ""; 
	private String displayName = ""; 
	private String username = ""; 
	private String userHiddenData = ""; 
	/**
	 * May be null, unlike most string fields, and isChanged treats null as a distinct value.
	 */
	private  String requireSSL = null;
	private String requireTrustedSites = null;
	private boolean authDataChanged = false;
	private boolean isDominoSSO = false;
	private String dominoServer = "";
	private boolean _isCloudAccount = false;
	private List<String> _datacenters;

	// Encrypted user hidden data:
	String encryptedUserHiddenData = null; 
	// decrypted user hidden data to be returned from getUserHiddenData()
	String decryptedUserHiddenData = null;
	
	public AccountData() {
	}
	
	public AccountData(String accountName, String serverUrl) {
		this.setAccountName(accountName);
		this.setServerUrl(serverUrl);

	}
	
	/**
	 * Clones auth related attributes:
	 * - authType
	 * - authServer
	 * - requireSSL
	 * - requireTrustedSites
	 * @return a new instance holding only the auth attributes
	 */
	public AccountData cloneAuthData() {
		// The copy gets only these four fields; name, server, user and SSO fields stay at their
		// defaults.
		AccountData newInstance = new AccountData();
		newInstance.authType = this.authType;
		newInstance.authServer = this.authServer;
		
		newInstance.requireSSL = this.requireSSL;
		newInstance.requireTrustedSites = this.requireTrustedSites;
		
		return newInstance;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getServerUrl() {
		return serverUrl;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getUsername() {
		return username;
	}
	
	/**
	 * Decrypts the stored value on every call and keeps the result in decryptedUserHiddenData. If
	 * decryption throws, the previously decrypted value is returned.
	 */
	public String getUserHiddenData() {
		try {
			this.decryptedUserHiddenData = LCAccountStringEncrypter.decrypt(this.userHiddenData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return this.decryptedUserHiddenData;
	}
	
	public String getAuthServer() {
		return authServer;
	}
	
	public String getAuthType() {
		return authType;
	}
	
	public String getRequireSSL() {
		return requireSSL;
	}

	public String getRequireTrustedSites() {
		return requireTrustedSites;
	}

	public boolean isAuthDataChanged() {
		return authDataChanged;
	}	
	
	public AccountData setAccountName(String connectionsAccountName) {
		if (checkForNull(connectionsAccountName))
			this.accountName = connectionsAccountName;
		else
			this.accountName = "";
		return this;
	}

	public AccountData setServerUrl(String serverUrl) {
		if (checkForNull(serverUrl))
			this.serverUrl = serverUrl;
		else 
			this.serverUrl = "";
		return this;
	}
		
	public AccountData setDisplayName(String displayName) {
		if (checkForNull(displayName))
			this.displayName = displayName;
		else 
			this.displayName = "";
		return this;
	}

	public AccountData setUsername(String username) {
		if (checkForNull(username))
			this.username = username;
		else
			this.username = "";
		
		return this;
	}
	
	/**
	 * A non-null value is encrypted before storage, so the field holds the encrypted form; null
	 * becomes an empty string without encryption.
	 */
	public AccountData setUserHiddenData(String userHiddenData) {
		if (checkForNull(userHiddenData)) {
			// Encrypt the user hidden data:
			try {
				this.encryptedUserHiddenData = LCAccountStringEncrypter.encrypt(userHiddenData);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			this.userHiddenData = this.encryptedUserHiddenData;
			 
		} else{ 
			this.userHiddenData = "";
		}
		return this;
	}

	public AccountData setAuthType(String authType) {
		if (checkForNull(authType))
			this.authType = authType;
		else 
			this.authType = "";
		return this;
	}
	
	public AccountData setAuthServer(String authServerUrl) {
		if (checkForNull(authServerUrl))
			this.authServer = authServerUrl;
		else 
			this.authServer = "";
		return this;
	}
	
	public void setRequireSSL(String requireSSL) {
		this.requireSSL = requireSSL;
	}

	public void setRequireTrustedSites(String requireTrustedSites) {
		this.requireTrustedSites = requireTrustedSites;
	}

	/**
	 * 
	 * @param accountData
	 * 		accountData to compare the auth attributes with.
	 */
	public void setAuthDataChanged(AccountData accountData) {
		// Treats the argument's values as new and this instance's values as current, and stops at
		// the first of four fields that differs. For example, an authType of FORM against form is
		// no change because case is ignored, while a requireSSL of null against true is a change.
		authDataChanged = false;
		// Set authDataChanged = true as long we find that an auth attribute has changed
		
		// check if auth type has changed:
		if (this.isChanged(accountData.authType, this.authType)){
			authDataChanged = true;
			return;
		}
		// check if auth server has changed: 
		if (this.isChanged(accountData.authServer, this.authServer)){
			authDataChanged = true;
			return;
		}
		// check if requireSSL changed:
		if (this.isChanged(accountData.requireSSL, this.requireSSL)){
			authDataChanged = true;
			return;
		}
		// check if requireTrustedSites changed: 
		if (this.isChanged(accountData.requireTrustedSites, this.requireTrustedSites)){
			authDataChanged = true;
			return;
		}
	}	

	public boolean isDominoSSO() {
		return isDominoSSO;
	}

	public void setDominoSSO(boolean isDominoSSO) {
		this.isDominoSSO = isDominoSSO;
	}

	public String getDominoServer() {
		return dominoServer;
	}

	public void setDominoServer(String dominoServer) {
		if (checkForNull(dominoServer))
			this.dominoServer = dominoServer;
		else
			this.dominoServer = "";
	}

	// Helper methods:	
	private boolean isChanged(String newValue, String currentValue){
		if (newValue == null){
			if (currentValue != null){
				return true;
			} else {
				return false;
			}
		} else {
			return !newValue.equalsIgnoreCase(currentValue);
		}
	}
	
	public boolean isCloudAccount() {
		return _isCloudAccount;
	}

	public void setCloudAccount(boolean isCloudAccount) {
		this._isCloudAccount = isCloudAccount;
	}

	public List<String> getDatacenters() {
		return _datacenters;
	}

	public void setDatacenters(List<String> datacenters) {
		this._datacenters = datacenters;
	}

	
	/**
	 * Returns false and blanks the server, auth and user fields when AccountsHelper has no account
	 * with the ConnectionsXpdAccounts name. Otherwise it copies the helper's current values and
	 * returns true, leaving the account and display names untouched.
	 */
	public boolean reloadAccountsData() {
		AccountsHelper helper = AccountsHelper.getDefault();
		if(helper.getAccountByName(ConnectionsXpdAccounts.getAccountName())==null) {
			//delete accountData, meaning there is no LC account
			this.setServerUrl("")
				.setAuthServer("")
				.setAuthType("")
				.setUserHiddenData("")
				.setUsername("");
			return false;
		}
		this.setAuthServer(helper.getAuthServer());
		this.setAuthType(helper.getAuthType());
		this.setUserHiddenData(helper.getUserPassword());
		this.setUsername(helper.getUserName(false));
		this.setServerUrl(helper.getServerName());
		this.setRequireSSL(helper.getAccountProperty("requireSSL"));
		this.setRequireTrustedSites(helper.getAccountProperty("requireTrustedSites"));
		// A missing value, or any value other than a case-insensitive true, leaves Domino SSO off.
		String dominoSSO = helper.getAccountProperty("dominosso");
		if(dominoSSO!=null && dominoSSO.length()>0)
			this.setDominoSSO(new Boolean(dominoSSO));
		else 
			this.setDominoSSO(false);
		this.setDominoServer(helper.getAccountProperty("dominossoserver"));			
		return true;
	}

	private boolean checkForNull(String value){
		if (value != null){
			return true;
		} else {
			return false;
		}
	}
}
