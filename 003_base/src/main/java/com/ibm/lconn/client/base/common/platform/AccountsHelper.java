package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.oauth.AuthUtils;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountChangeListener;
import com.ibm.rcp.accounts.AccountEvent;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.security.auth.SecurePlatform;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;

/*
 * The Connections accounts: the parent account (ConnectionsXpdAccounts.getAccountName(), holding the
 * server, user and auth settings) and its service children (linked by "masterprops"). Written for
 * its callers; creating and updating the parent and the children is AccountsHelperNew's.
 */
public class AccountsHelper {

	/** Defaults for createAccount(); the policy sets them (PolicyDelegate.initManagedSettings). */
	public static String defaultServer = "";
	public static String defaultAuthType = "J2EE-FORM";
	public static String defaultAuthUrl = "";

	private static final String ENABLED_PREF = "enableConnectionsPref";
	private static final String RESET_PREF = "accountsResetNeededFor";
	private static final String LAST_ID_PREF = "lastLoginId";
	private static final String DATACENTERS = "smartclouddatacenters";

	private static final AccountsHelper _default = new AccountsHelper();
	private static final List<AccountChangeListener> _listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
	private static volatile boolean _oauthUserCancelLogin = false;
	private static volatile boolean _networkStopped = false;

	public static AccountsHelper getDefault() {
		return _default;
	}

	private static Logger logger() {
		return Activator.getLogger();
	}

	// ---- accounts

	/** The parent account, or null. */
	public static Account getAccount() {
		return getAccount(ConnectionsXpdAccounts.getAccountName());
	}

	public static Account getAccount(String name) {
		return AccountsHelperNew.getAccountsManager().getAccountByName(name);
	}

	public Account getConnectionsAccount() {
		return getAccount();
	}

	public Account getAccountByName(String name) {
		return getAccount(name);
	}

	public Account getProfilesAccount() {
		return getAccount(useSSL() ? ConnectionsXpdAccounts.PROFILES_ACCOUNT_SSL : ConnectionsXpdAccounts.PROFILES_ACCOUNT);
	}

	public Account getFilesAccount() {
		return getAccount(useSSL() ? ConnectionsXpdAccounts.FILES_ACCOUNT_SSL : ConnectionsXpdAccounts.FILES_ACCOUNT);
	}

	public String getAccountName() {
		return ConnectionsXpdAccounts.getAccountName();
	}

	/** Creates the parent account from the defaults (a policy's server, auth type and auth URL). */
	public static Account createAccount() {
		return createAccount(ConnectionsXpdAccounts.getAccountName());
	}

	public static Account createAccount(String name) {
		ConnectionsXpdAccounts.setAccountName(name);
		AccountData data = new AccountData();
		data.setServerUrl(defaultServer == null || defaultServer.length() == 0 ? "" : defaultServer);
		data.setAuthType(defaultAuthType == null ? "" : defaultAuthType);
		data.setAuthServer(defaultAuthUrl == null ? "" : defaultAuthUrl);
		Account account = AccountsHelperNew.createOrUpdateParentAccount(data);
		if (account == null) {
			// no server yet: an empty parent that the preference page fills in
			account = AccountsHelperNew.getAccountsManager().newAccount("DefaultAccount");
			account.setType("HTTP");
			account.setName(name);
			account.setAuthType(data.getAuthType().length() > 0 ? data.getAuthType() : "J2EE-FORM");
			account.setProperty("hideinui", "false");
			account.setProperty("description", Activator.getResourceString("str.lconn.title"));
			account.setProperty("version", Activator.getResourceString("activities.account.version"));
			account.setProperty("allowsharing", "true");
			try {
				AccountsHelperNew.getAccountsManager().addAccount(account);
				getPref().setValue(name, true);
			} catch (AccountsException e) {
				if (e.getErrorCode() == 105)
					return getAccount(name);
				logger().log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
			}
		}
		return account;
	}

	/** A service child of the parent account; the flag is always passed false by the callers (kept). */
	public static Account createChildAccount(boolean flag, String name, String url) {
		return AccountsHelperNew.createChildAccount(getAccount(), name, url);
	}

	public static Account createChildAccount(String name, String url) {
		return createChildAccount(false, name, url);
	}

	/** The parent's service children (linked by "masterprops"), none without a parent. */
	private static List<Account> serviceAccounts() {
		Account parent = getAccount();
		return parent == null ? new ArrayList<Account>() : AccountsHelperNew.getAccountsManager().getAccounts("masterprops", parent.getUID());
	}

	/** Removes the parent's service children and clears their flags. */
	public static void deleteServicesAccounts() {
		for (Account child : serviceAccounts()) {
			try {
				AccountsHelperNew.getAccountsManager().removeAccount(child.getUID());
			} catch (AccountsException e) {
				logger().log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
			}
			getPref().setValue(child.getName(), false);
		}
	}

	/** Removes the service children and the parent account. */
	public static void removeAllAccounts() {
		deleteServicesAccounts();
		Account parent = getAccount();
		if (parent == null)
			return;
		try {
			AccountsHelperNew.getAccountsManager().removeAccount(parent.getUID());
		} catch (AccountsException e) {
			logger().log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
		}
		getPref().setValue(ConnectionsXpdAccounts.getAccountName(), false);
	}

	public static void setAuthTypesforChildAccounts(String authType) {
		for (Account child : serviceAccounts()) {
			child.setAuthType(authType);
			getDefault().updateAccount(child);
		}
	}

	/** Creates or updates the parent from the preference page's data, with its SSL, trusted-sites, Domino SSO and data center settings. */
	public void updateAccount(AccountData data) {
		Account account = AccountsHelperNew.createOrUpdateParentAccount(data);
		if (account != null) {
			account.setProperty("requireSSL", data.getRequireSSL());
			account.setProperty("requireTrustedSites", data.getRequireTrustedSites());
			account.setProperty("dominosso", String.valueOf(data.isDominoSSO()));
			account.setProperty("dominossoserver", data.getDominoServer());
			if (data.getDatacenters() != null)
				account.setProperty(DATACENTERS, String.join(";", data.getDatacenters()));
			updateAccount(account);
		}
		if (data.getAuthType() != null && data.getAuthType().length() > 0)
			setAuthTypesforChildAccounts(data.getAuthType());
	}

	public void updateAccount(Account account) {
		try {
			AccountsHelperNew.getAccountsManager().updateAccount(account);
		} catch (AccountsException e) {
			logger().log(Level.SEVERE, "error.preferences.account.set", e); //$NON-NLS-1$
		}
		for (AccountChangeListener l : _listeners)
			l.accountChanged(new AccountEvent(account));
	}

	/** Told of each account updated through this helper. */
	public static void addListener(AccountChangeListener listener) {
		_listeners.add(listener);
	}

	private void setParentProperties(String... keysAndValues) {
		Account account = getAccount();
		if (account == null)
			account = createAccount();
		for (int i = 0; i < keysAndValues.length; i += 2)
			account.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		updateAccount(account);
	}

	public void setServerNameUsernameAndPassword(String server, String user, String password) {
		setParentProperties("server", server, "username", user);
		Account account = getAccount();
		account.setAccountPassword(password == null ? null : password.toCharArray());
		updateAccount(account);
	}

	public void setAuthType(String authType) {
		Account account = getAccount();
		if (account == null)
			account = createAccount();
		account.setAuthType(authType);
		updateAccount(account);
	}

	public void setAuthUrl(String authUrl) {
		setParentProperties("authserver", authUrl);
	}

	public String getAccountProperty(String key) {
		Account account = getAccount();
		return account == null ? null : account.getProperty(key);
	}

	public String getServerName() {
		return getAccountProperty("server");
	}

	public String getUserName() {
		return getAccountProperty("username");
	}

	/** The flag is passed by AccountData only; the stored user name is the same either way. */
	public String getUserName(boolean flag) {
		return getUserName();
	}

	public String getUserPassword() {
		Account account = getAccount();
		char[] p = account == null ? null : account.getAccountPassword();
		return p == null ? null : new String(p);
	}

	public String getAuthType() {
		Account account = getAccount();
		return account == null ? null : account.getAuthType();
	}

	public String getAuthServer() {
		return getAccountProperty("authserver");
	}

	public String getAuthServerUrl(String server) {
		return AccountsHelperNew.getAuthServerUrl(server);
	}

	public String getAuthServerUrl(String server, String authType) {
		return AccountsHelperNew.getAuthServerUrl(server, authType);
	}

	public boolean isSmartCloudAccount() {
		return "SmartCloud".equals(getAuthType()); //$NON-NLS-1$
	}

	public static boolean isOAuth() {
		return "OAUTH".equals(getDefault().getAuthType()); //$NON-NLS-1$
	}

	public static boolean isConnectionsAccoutAvailable() {
		return getAccount() != null;
	}

	public boolean isConnectionsAccountAvailable() {
		return isConnectionsAccoutAvailable();
	}

	public static boolean isAccoutAvailable(String name) {
		return getAccount(name) != null;
	}

	// ---- the integration switch

	/** The parent account exists and the integration is on (by default on unless the policy says otherwise). */
	public boolean isAccountEnabled() {
		if (getAccount() == null)
			return false;
		String enabled = getPref().getString(ENABLED_PREF);
		if (enabled.length() > 0)
			return Boolean.parseBoolean(enabled);
		return !"false".equalsIgnoreCase(PolicyHelper.getPolicyHelper().getStringPolicyValue("enableConnectionsIntegration").trim());
	}

	/** False when enabling without a parent account or when the policy locks the integration off. */
	public boolean setAccountEnabled(boolean enabled) {
		if (enabled && (getAccount() == null || isConnectionsLocked()))
			return false;
		getPref().setValue(ENABLED_PREF, String.valueOf(enabled));
		Activator.getDefault().savePluginPreferences();
		return true;
	}

	/** The policy fixes the integration off (enableConnectionsIntegration=false in FORCED mode). */
	public boolean isConnectionsLocked() {
		PolicyHelper policy = PolicyHelper.getPolicyHelper();
		return PolicyHelper.POLICY_MODE_FORCED.equals(policy.getPolicyMode())
				&& "false".equalsIgnoreCase(policy.getStringPolicyValue("enableConnectionsIntegration").trim());
	}

	/** With the integration off, the service accounts go. */
	public void cleanUpAccountsifDisabled() {
		if (getAccount() != null && !isAccountEnabled())
			deleteServicesAccounts();
	}

	/** The policy's managed settings against the accounts: create from the policy, or rebuild on a change. */
	public void checkLockedConfiguration() {
		if (!isConnectionsAccoutAvailable())
			PolicyDelegate.initManagedSettings();
		else
			PolicyDelegate.checkAccountsForPolicy();
	}

	/** The policy names the server (in FORCED mode), so the user cannot change it. */
	public static boolean isAccountServerManaged() {
		PolicyHelper policy = PolicyHelper.getPolicyHelper();
		String server = policy.getStringPolicyValue("server");
		return PolicyHelper.POLICY_MODE_FORCED.equals(policy.getPolicyMode()) && server != null && server.trim().length() > 0;
	}

	/** Another host user logged in: the accounts must be reset for that id (LCDelegate.resetAccounts). */
	public static void setAccountsResetNeeded(String id) {
		IPreferenceStore pref = getPref();
		String last = pref.getString(LAST_ID_PREF);
		if (last.length() > 0 && !last.equals(id))
			pref.setValue(RESET_PREF, id);
		pref.setValue(LAST_ID_PREF, id);
		Activator.getDefault().savePluginPreferences();
	}

	/** True once if a reset was flagged: the service accounts are rebuilt from the server. */
	public boolean resetAccounts() {
		IPreferenceStore pref = getPref();
		if (pref.getString(RESET_PREF).length() == 0)
			return false;
		pref.setToDefault(RESET_PREF);
		deleteServicesAccounts();
		return true;
	}

	public void engageListener() {
		ConnectionsAccountLoginListener listener = ConnectionsAccountLoginListener.getLoginListener();
		if (!listener.isListenerEngaged()) {
			SecurePlatform.getLoginContext().addListener(listener);
			listener.ListenerEnaged();
		}
	}

	// ---- network

	public static boolean stopNetworkCalls() {
		return _networkStopped || !getDefault().isAccountEnabled() || ConnectionsAccountLoginListener.didUserHitCancel();
	}

	public static void resumeNetworkCalls() {
		_networkStopped = false;
		ConnectionsAccountLoginListener.resetCancelFlag();
	}

	public static boolean isOAUTH_USER_CANCEL_LOGIN() {
		return _oauthUserCancelLogin;
	}

	public static void setOAUTH_USER_CANCEL_LOGIN(boolean cancelled) {
		_oauthUserCancelLogin = cancelled;
	}

	/** Under OAuth the API is served under "<context root>/oauth/..." ("basic" or "form" API paths are replaced). */
	public static String adjustApiEndpoint(String apiUrl) {
		if (apiUrl == null || !isOAuth() || apiUrl.contains("/oauth/"))
			return apiUrl;
		try {
			URL u = new URL(apiUrl);
			String path = u.getPath();
			int slash = path.indexOf('/', 1);
			if (slash < 0)
				return apiUrl;
			String rest = path.substring(slash);
			if (rest.startsWith("/basic/") || rest.startsWith("/form/"))
				rest = rest.substring(rest.indexOf('/', 1));
			String adjusted = path.substring(0, slash) + "/oauth" + rest;
			return apiUrl.replaceFirst(java.util.regex.Pattern.quote(path), adjusted);
		} catch (MalformedURLException e) {
			return apiUrl;
		}
	}

	/** A bearer token on the request when the account uses OAuth. */
	public static void addOAuthToken(HttpURLConnection connection) {
		if (!isOAuth())
			return;
		String token = AuthUtils.getOAuthAccessToken();
		if (token != null)
			connection.setRequestProperty("Authorization", "Bearer " + token); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The tag a server is shown by when its account names none: the server's host name, or null. */
	public static String getDefaultAccountTag(String serverUrl) {
		try {
			return serverUrl == null || serverUrl.length() == 0 ? null : new URL(serverUrl).getHost();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** An account the Connections features may use: it exists and the integration is not switched off. */
	public static boolean isAccessible(Account account) {
		return account != null && (getAccount() == null || getDefault().isAccountEnabled());
	}

	public static boolean useSSL() {
		Account account = getAccount();
		return account == null || !"false".equalsIgnoreCase(account.getProperty("requireSSL"));
	}

	// ---- preferences and URLs

	public static IPreferenceStore getPref() {
		return Activator.getDefault().getPreferenceStore();
	}

	public static Set getServiceSet() {
		return ConnectionsXpdAccounts.getServiceSet();
	}

	public static String getServerWithContextRootUrl(String server) {
		return AccountsHelperNew.getServerWithContextRootUrl(server);
	}

	/** The root of a service on the server (the parent's when null), e.g. https://host/files; ssl forces https. */
	public static String getServerWithContextRootUrl(String server, String service, boolean ssl) {
		if (server == null)
			server = getDefault().getServerName();
		if (server == null)
			return null;
		try {
			URL u = new URL(server);
			return (ssl ? "https" : u.getProtocol()) + "://" + u.getHost() + (u.getPort() != -1 ? ":" + u.getPort() : "") + "/" + service;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	// ---- SmartCloud

	/** The data centers stored on the parent account (";"-separated), never null. */
	public static List<String> getSmartCloudDatacentersFromAccount() {
		String stored = getDefault().getAccountProperty(DATACENTERS);
		List<String> l = new ArrayList<String>();
		if (stored != null)
			for (String s : Arrays.asList(stored.split(";")))
				if (s.trim().length() > 0)
					l.add(s.trim());
		return l;
	}

	/** The data center domains known for the user: the stored ones, else the given server's host. */
	public static List<String> getDataCenters(String user, String server) {
		List<String> l = getSmartCloudDatacentersFromAccount();
		try {
			if (l.isEmpty() && server != null && server.length() > 0)
				l.add(new URL(server).getHost());
		} catch (MalformedURLException e) {
			// no data center from a malformed server
		}
		return l;
	}

	/** The server URL of a data center domain, with the default context root. */
	public static String getSmartCloudServerURLFromDomain(String domain) {
		return "https://" + domain + "/activities"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
