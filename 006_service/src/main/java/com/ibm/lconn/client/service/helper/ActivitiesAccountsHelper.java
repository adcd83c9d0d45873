/*
 * Keeps an ordered, index-addressable list of server tags for Activities accounts and resolves
 * tags or indexes to accounts, server URLs, user names and passwords. loadServerTags builds
 * _serverTags with the main Connections account's tag at index 0, when an accessible one exists,
 * followed by secondary tags. Those secondary tags are gathered once from accounts typed
 * "Connections", after any managed secondary servers have been turned into accounts. getAllTags,
 * getTagByIndex, getTagsCount and getAccountByTagIndex load the tags on demand, while
 * getIndexForTag and updateAccountTag(String, String) expect them already loaded. The current
 * Activities account is kept only as a UID, set by setCurrentActivitiesAccount or by a handled
 * managed-account change. reset and dispose clear the cached tag state so the next accessor
 * rebuilds it.
 */
package com.ibm.lconn.client.service.helper;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsXpdAccounts;
import com.ibm.lconn.client.base.common.platform.PreferenceHelper;
import com.ibm.lconn.client.service.Activator;
import com.ibm.lconn.client.service.LCDelegate;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * All members are static, so the tag cache, the flags and the current account UID are shared by
 * every caller in the process.
 */
public class ActivitiesAccountsHelper {
    /**
     * Account property key whose value "Connections" marks an account as a candidate secondary
     * server in getSecondaryServiceTags.
     */
    public static final String ACCOUNT_TYPE              = "accounttype";
    private static final String ACCOUNT_TYPE_CONNECTIONS = "Connections";
    /**
     * Accepted as equal to "Connections" only by isConnectionsAccountType; the secondary-account
     * query matches the literal "Connections" alone.
     */
    private static final String ACCOUNT_TYPE_CONNECTIONS_ALT = "3";
    /**
     * Account property holding the user-visible tag; getAccountByTag and the secondary tag
     * gathering both read this property.
     */
    public static final String ACCOUNT_DISPLAY_TAG       = "ConnDispName";

    /**
     * Base for generated account names such as "Activities.1".
     */
    private static final String activitiesName           = "Activities";          

    // For secondary
    private static final String secondarySettings        = "com.ibm.lconn.client.server";
    
    /**
     * Fetched once when the class loads and then used for every account lookup and update in this
     * class.
     */
    private static AccountsManager _accountsManager = AccountsManagerFactory.getAccountsManager();

    /**
     * UID of the current Activities account; while it is null, getCurrentActivitiesAccount and the
     * methods built on it return null.
     */
    private static String          _activitiesAccountUuid;
    
    /**
     * Null means not loaded yet; index 0 holds the Connections server tag only when _hasCNXTag is
     * true.
     */
    private static String[]      _serverTags; // all the configured tags
    /**
     * Cached secondary tags; null means not gathered yet, and notifySecondaryAccountChange adds to
     * or removes from this same list in place.
     */
    private static ArrayList<String> _accountTags = null;  
    /**
     * Set by loadServerTags and cleared by dispose; until the first load it is false, which
     * disables the index-0 shortcut in getAccountByTagIndex.
     */
    private static boolean _hasCNXTag;
    /**
     * Mirrors whether any secondary tag was found; also written to the "activities_secondary"
     * preference by loadServerTags.
     */
    private static boolean _hasSecondaryTag;
    
    
    /**************************************************************************/
    /*
     *  Accessors
     */
    /**************************************************************************/
    public static String getServerNameByTagIndex(int index) {
        // Returns null when no account backs the index, for example an index past the end of the
        // tag list.
        Account account = getAccountByTagIndex(index);
        if (account == null)
            return null;
        // The stored server URL is passed through getSSLServerName, so callers get https when SSL
        // is in use.
        String url = account.getProperty("server");
        return getSSLServerName(url);
    }
    
    /**
     * Returns the SSL version of the server name if SSL is configured.
     * 
     * @param serverUrl  Server URL in clear format
     * @return server URL in secure format
     */
    public static String getSSLServerName(String serverUrl) {
        if (AccountsHelper.useSSL() 
                && serverUrl != null && serverUrl != "" && serverUrl.contains("http:")) {
            return serverUrl.replace("http:", "https:");
        }
        
        return serverUrl;
    }
 
    public static String getServerWithContextRootUrlByTagIndex(int index) {

        // Return server url with context root
        String serverUrl = getServerNameByTagIndex(index);
        // serverUrl is null here when no account exists for the index, and that null is passed on
        // unchanged.
        return AccountsHelper.getServerWithContextRootUrl(serverUrl);
    }
    
    public static String getUserNameByTagIndex(int index) {
        Account account = getAccountByTagIndex(index);
        if (account == null)
            return null;        

        String username = null;
        
        // Accounts with auth type "DOMINO-SSO" take the first entry of PreferredUsernameValue;
        // every other auth type uses the plain "username" property.
        if (account.getAuthType() != null && account.getAuthType().equals("DOMINO-SSO")) {
        	
        	username = ActivitiesAccountsHelper.getUserNameUsingPreferredField(account);
        } else {
        	username = account.getProperty("username");
        }
        // An empty result falls back to the parent account whose UID is stored in "masterprops",
        // the same link hasChildAccounts queries.
        if (isNullOrEmpty(username)) {
            String parentName = account.getProperty("masterprops");
            if (isNullOrEmpty(parentName) == false) {
                Account parent = _accountsManager.getAccount(parentName);
                // The parent is used only if it is accessible, meaning cnxEnabled is not "false"
                // and AccountsHelper.isAccessible accepts it.
                if (parent != null && isAccessible(parent)) {
                	
                	if (parent.getAuthType() != null && parent.getAuthType().equals("DOMINO-SSO")) {
                		username = ActivitiesAccountsHelper.getUserNameUsingPreferredField(parent);
                	}
                	
                	// Covers a non-SSO parent as well as an SSO parent without a preferred value,
                	// so the parent's "username" property is the last resort.
                	if (username == null || username.length() == 0 || username.equals("")) {
                		username = parent.getProperty("username");
                	}
                }
            }
        }
        
        return username;
    }

    public static String getUserPasswordByTagIndex(int index) {
        
        Account account = getAccountByTagIndex(index);
        if (account == null)
            return null;
        
        // Password comes from the account's login context rather than from a stored property.
        return account.getLoginContext().getPassword();
    }
    
    public static String[] getAllTags() {
        // Lazy load; later calls reuse the array until dispose or reset clears it.
        if (_serverTags == null) {
            loadServerTags();
        }
        return _serverTags;
    }

    public static String getTagByIndex(int index) {
        if (_serverTags == null) {
            loadServerTags();
        }
        
        String tag = null;
        // Out-of-range indexes, negative ones included, give null rather than an exception.
        if (index >= 0 && index < _serverTags.length) {
            tag = _serverTags[index];
        }        
        return tag;
    }
    
    public static int getTagsCount() {
        if (_serverTags == null) {
            loadServerTags();
        }
        // Zero when there is neither a Connections tag nor any secondary tag.
        return _serverTags.length;
    }
    
    public static Account getAccountByTag(String tag) {
    	if (tag == null) {
    		return null;
    	}
    	
        Account account = null;
        // If several accounts share the tag, the first one returned by the accounts manager wins.
        List accounts = _accountsManager.getAccounts(ACCOUNT_DISPLAY_TAG, tag);  //$NON-NLS-1$
        if (accounts != null && !accounts.isEmpty())
        {
            account = (Account)accounts.get(0);
        }

        return account;
    }
    
    private static Account getAccountByTagIndex(int index) {
        
        // The shortcut applies only after a load has set _hasCNXTag; before that, index 0 is
        // resolved through its tag like any other index.
        if (index == 0 && _hasCNXTag) {
            // index 0 is always Connections Server
            return _accountsManager.getAccountByName("activities");
        }
        
        if (_serverTags == null) {
            loadServerTags();
        }       
        
        Account account = null;
        // Indexes outside the loaded range give null.
        if (index >= 0 && index < _serverTags.length) {
            String tag = _serverTags[index];
            account = getAccountByTag(tag);
        }        
        
        return account;
    }

    public static String getServerForAccount(Account account) {
        Account serverAccount = account;
        // A null account or the main Connections account is redirected to the account named
        // "activities", keeping the original account if no such account exists.
        if (account == null || ConnectionsXpdAccounts.getAccountName().equals(account.getName())) {
            serverAccount = _accountsManager.getAccountByName("activities");
            if (serverAccount == null) {
                serverAccount = account;
            }
        }
        if (serverAccount == null)
            return null;
        
        String url = serverAccount.getProperty("server");
        return getSSLServerName(url);
    }
    
    /**
     * Case-insensitive first match, or -1 if none; it does not call loadServerTags, so _serverTags
     * must already be loaded.
     */
    public static int getIndexForTag(String tag) {
        int result = -1;
        for (int i = 0 ; i < _serverTags.length ; i++) {
            if (_serverTags[i].equalsIgnoreCase(tag)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Loads the server tags into a string array. The index 0 has always the
     * Connections Server tag.
     */
    private static void loadServerTags() {
    	
        // Connections Server tag will be always found at index 0
        String cnxServerTag = getConnectionsServerTag();
        
        // load secondary account info
        ArrayList<String> secondaryAccounts = getSecondaryServiceTags(); 
        // Empty and null secondary lists both count as no secondary tag.
        _hasSecondaryTag = (secondaryAccounts != null && secondaryAccounts.size() > 0);
        
        // Layouts: Connections tag "Main" with secondaries ["A","B"] gives ["Main","A","B"]; no
        // Connections tag gives ["A","B"] with _hasCNXTag false.
        if (cnxServerTag == null) {
        	if (_hasSecondaryTag) {
        		// copy secondary account
                _serverTags = new String[secondaryAccounts.size()];
                int idx = 0;
                for (String tag : secondaryAccounts) {
                    _serverTags[idx++] = tag;
                }
        	} else {
	            // An empty array rather than null keeps the length-based range checks in the
	            // accessors working.
	            _serverTags = new String[0];
        	}
            _hasCNXTag = false;
        } 
        else {
        	if (_hasSecondaryTag) {
                _serverTags = new String[1 + secondaryAccounts.size()];
                _serverTags[0] = cnxServerTag;
                
                int idx = 1;
                for (String tag : secondaryAccounts) {
                    _serverTags[idx++] = tag;
                }
        	} else {
                _serverTags = new String[1];
                _serverTags[0] = cnxServerTag;
        	}
            _hasCNXTag = true;
        }
        
        // set preferences
        AccountsHelper.getPref().setValue("activities_secondary", _hasSecondaryTag);
    }
    
    /**
     * Gathers secondary tags once per cache lifetime; later calls return the cached list even if
     * accounts change, apart from edits made through notifySecondaryAccountChange.
     */
    private static ArrayList<String> getSecondaryServiceTags() {

        // Load account tags once
        if (_accountTags == null) {
           // The list is set before the account query runs, so an empty result still counts as
           // gathered.
           _accountTags = new ArrayList<String>(); 
           
           // load any managed accounts
           loadSecondaryServers();
                
	        // Return secondary server tags
	        List accounts = _accountsManager.getAccounts(ACCOUNT_TYPE,ACCOUNT_TYPE_CONNECTIONS );
	        if (accounts != null && !accounts.isEmpty()) {
	        	for (Object account : accounts) {
	        		Account acct = (Account) account;
	        		String name =  acct.getName();
	        		// The main Connections account is skipped because loadServerTags already
	        		// places its tag at index 0.
	        		if (name == null || !name.equalsIgnoreCase(ConnectionsXpdAccounts.getAccountName())) {
		        		if (isAccessible(acct)) {
			        		String tag = acct.getProperty(ACCOUNT_DISPLAY_TAG);
			        		// An account without a tag gets one derived from its server URL by
			        		// AccountsHelper.getDefaultAccountTag.
			        		if (isNullOrEmpty(tag)) {
			        			tag = AccountsHelper.getDefaultAccountTag(acct.getProperty("server"));
			        		}
			        		// Null tags and repeated tags are dropped, so two accounts with the
			        		// same tag give one entry.
			        		if (tag != null && !_accountTags.contains(tag)) {
			        			_accountTags.add(tag);
			        		}
		        		}
	        		}
	        	}
	        }
        }

        return _accountTags;
    }
    
    /**
     * Creates the secondary server account
     * 
     * @param server - server URL
     * @param user - user name
     * 
     * @return the newly created account
     * 
     */
    public static Account createSecondaryAccount(String server, String user) {
    	// The account gets a derived tag, no password and the "J2EE-FORM" auth type; the
    	// preference is set to true whether or not an account was actually created.
    	Account newAccount = createAccountWithTag(server, user, null, null, null, null);
    	AccountsHelper.getPref().setValue("activities_secondary", true);
    	
    	return newAccount;
    }
    

    /**
     * Creates a new account with server and tag info.
     * 
     * @param server Connections server URL.
     * @param username
     * @param password
     * @param tag   name to uniquely identify this server to the user.
     * @param authtype
     * @param authserver
     * 
     * @return return the account that was created
     */
    private static Account createAccountWithTag(String server, String username, String password, String tag, String authtype, String authserver) {
        
        // A null server is rejected, and a server that already has an account gives null after a
        // trace line, so each server URL has at most one account created here.
        if (server == null)
            return null;
        
        // Server exists, do nothing
        {
            List accounts = _accountsManager.getAccountsByServer(server);
            if (accounts != null && ! accounts.isEmpty()) {
                String message = "Account for server already exists: ";  //$NON-NLS-1$
                message += server;
                traceMessage("createAccountWithTag", message);  //$NON-NLS-1$
                return null;
            }
        }

        // Auth type defaults to "J2EE-FORM" when the caller gives none.
        if(authtype == null)
            authtype = "J2EE-FORM";

        // A new account is built from the "DefaultAccount" template and then given a unique name
        // such as "Activities.3".
        Account account = _accountsManager.newAccount("DefaultAccount");
        account.setName(getUniqueAccountName(_accountsManager, activitiesName));
        account.setType("HTTP");
        account.setProperty("hideinui", "false");
        account.setProperty("server", server);
         
        if (tag == null) {
            // A missing tag is derived from the server URL, and the same value is also used as the
            // description.
            tag = getDefaultAccountTag(server);
        }
        if (username != null) {
            account.setProperty("username", username);
        }
        account.setProperty(ACCOUNT_DISPLAY_TAG, tag );
        account.setProperty(ACCOUNT_TYPE, ACCOUNT_TYPE_CONNECTIONS);
        account.setProperty("description", tag);
        account.setAuthType(authtype);
        try {
            int server_port = 0;
            URL url = new URL(server);
            server_port = url.getPort();
            account.setProperty("portnumber", "" + server_port);
        } catch (MalformedURLException mux) {
            // A malformed URL is only logged; the account is still added, just without
            // "portnumber".
            Activator.getLogger().log(Level.SEVERE,"error.preferences.account.set", mux); //$NON-NLS-1$
        }
        if(authserver == null) {
            // The auth server is derived from the server URL and auth type when not given; a null
            // result leaves the property unset.
            authserver = AccountsHelper.getDefault().getAuthServerUrl(server, authtype);
        }
        if(authserver != null){
            account.setProperty("authserver", authserver);
        }

        account.setProperty("version", Activator.getResourceString("activities.account.version")); //$NON-NLS-1$
         
        String message = "Creating Account for server '";  //$NON-NLS-1$
        message += server;
        message += "' with tag '"; //$NON-NLS-1$
        message += tag;
        message += "'"; //$NON-NLS-1$
        traceMessage("createAccountWithTag", message); //$NON-NLS-1$

        try {
            // The password must be placed in the login context before addAccount so it is stored
            // with the new account.
            if (password != null) {
                account.getLoginContext().setAccountPassword(password.toCharArray());
            }
            _accountsManager.addAccount(account);
            return account;
        } catch (AccountsException e) {
            Activator.getLogger().log(Level.SEVERE,"error.preferences.account.set", e); //$NON-NLS-1$
        }
        return null;

    }

    /**
     * Tries baseName.1 through baseName.19 and returns the first free one; if all are taken it
     * returns baseName.99 without checking that name.
     */
    private static String getUniqueAccountName(AccountsManager mgr, String baseName) {
        final int MAX_ACCOUNTS=20; 
        int index = 1;
        while (index < MAX_ACCOUNTS) {
            String out = baseName+"."+index++; //$NON-NLS-1$
            if (mgr.getAccountByName(out) == null) {
                return out;
            }
        }
        return baseName+".99";  //$NON-NLS-1$
    }
    /*==========================================
     * Activities specific methods
     *==========================================*/
    
    /**
     *  Sets the current Activities account by tag.
     */
    public static void setCurrentActivitiesAccount(String tag) {
        // An unknown or null tag leaves the current account unchanged.
        Account account = getAccountByTag(tag);
        if (account != null) {
            updateActivitiesAccountUuid(account);
        }
    }

    /**
     * An invalid index falls back to index 0, and the index actually used is returned; for example
     * with 3 tags, index 5 selects and returns 0.
     */
    public static int setCurrentActivitiesAccount(int tagIndex) {
        String tag = getTagByIndex(tagIndex);

        if (tag == null) {
        	tagIndex = 0;
            tag = getTagByIndex(tagIndex);
        }
        // With no tags at all nothing is selected, but 0 is still returned.
        if (tag != null) {
            setCurrentActivitiesAccount(tag);
        }       
        
        return tagIndex;
    } 
    
    public static Account getCurrentActivitiesAccount() {
        Account account = null;
        // Only the UID is kept, so a removed account makes this lookup give whatever the manager
        // returns for that UID.
        if (_activitiesAccountUuid != null) 
        {
            account = _accountsManager.getAccount(_activitiesAccountUuid);
        }
        
        return account;
    } 

    
    /**
     * Returns a non-empty preferred name for "DOMINO-SSO" accounts, otherwise the "username"
     * property, and null when there is no current account.
     */
    public static String getCurrentUserName() {
        String userName = "";
    	Account account = getCurrentActivitiesAccount() ; 
    	if(account != null){ 
    		if (account.getAuthType() != null && account.getAuthType().equals("DOMINO-SSO")) {
            	userName = getUserNameUsingPreferredField(account);
            }
    		if(userName != null && !userName.equals("") && userName.length() > 0) {
    			return userName;
    		}
    	}
        return (account != null) ? account.getProperty("username") : null;    			
    }
    
    /**
     * Returns the first semicolon-separated part of PreferredUsernameValue, for example "a;b"
     * gives "a"; a missing property stays null.
     */
    private static String getUserNameUsingPreferredField(Account account) {
    	if (account == null) {
    		Logger logger = Activator.getLogger();
    		if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "PreferredUsernameValue is NULL as account is NULL" );
            }
    		return null;
    	}
    	String preferredUsernameValue = "";
      	// Any exception while reading or splitting the value is logged at SEVERE and gives null.
      	try {
          	preferredUsernameValue = account.getProperty("PreferredUsernameValue");
          	Logger logger = Activator.getLogger();
          	if (logger.isLoggable(Level.FINER)) {
          		logger.log(Level.FINER, "PreferredUsernameField: " + account.getProperty("PreferredUsernameField"));
          		logger.log(Level.FINER, "PreferredUsernameValue: " + preferredUsernameValue);
          	}
          	// split on a value without ";" gives a one-element array, so the whole value is kept.
          	if (preferredUsernameValue != null) {
	          	String valueArray[] = preferredUsernameValue.split(";");
	          	preferredUsernameValue = valueArray[0];
          	}
	       } catch (Exception e) {
	          	Logger logger = Activator.getLogger();
		          if (logger.isLoggable(Level.SEVERE)) {
		              logger.log(Level.SEVERE, "error.generic", e); //$NON-NLS-1$
		        }
		        return null;
	      }
        return preferredUsernameValue;
    }
    
    /**
     * Same SSL rewrite as the tag-index accessors, applied to the current account.
     */
    public static String getCurrentActivitiesUrl() {
        String result = null;
        
        Account account = getCurrentActivitiesAccount();
        if (account != null) {
            result = account.getProperty("server");
            result = getSSLServerName(result);
        }
        
        return result;
    }
    
    /**
     * Checks only the main Connections account, which must exist and be accessible before the
     * managed flags are read.
     */
    public static boolean isServerManaged() {
        Account account = _accountsManager.getAccountByName(ConnectionsXpdAccounts.getAccountName());
        if (account == null)
            return false;
        if (!isAccessible(account))
            return false;
        return isServerManaged(account);
    }
    
    /**
     * Managed if "isservermanaged" is "true" or the description is "--managed--", both compared
     * case-insensitively.
     */
    private static boolean isServerManaged(Account account) {
        String manged = account.getProperty("isservermanaged");
        String description = account.getDescription();
        if (!"true".equalsIgnoreCase(manged) && !"--managed--".equalsIgnoreCase(description)) //$NON-NLS-1$ //$NON-NLS-2$
            return false;        
        return true;
    }
    
    /**
     * Accepts "Connections" or "3" in any letter case; null is never a Connections type.
     */
    public static boolean isConnectionsAccountType(String accountType) {
        if (accountType == null)
            return false;
        if (! accountType.equalsIgnoreCase(ACCOUNT_TYPE_CONNECTIONS) &&
                  ! accountType.equalsIgnoreCase(ACCOUNT_TYPE_CONNECTIONS_ALT))
               return false;   
        
        return true;
    }

    
    /**
     * Only the exact lowercase string "false" disables an account here; any other value defers to
     * AccountsHelper.isAccessible.
     */
    private static boolean isAccessible(Account account) {
        // Admin or user can temporary disable an account by setting cnxEnabled to false
        String enabled = (String) account.getProperty("cnxEnabled"); //$NON-NLS-1$
        if ("false".equals(enabled)) //$NON-NLS-1$
           return false; 
        
        return AccountsHelper.isAccessible(account);
    }

    /**
     * The index is found before the rename so the cached slot can be replaced in place;
     * _serverTags must already be loaded.
     */
    public static void updateAccountTag(String tag, String newTag) {
        int index = getIndexForTag(tag);
        
        Account account = getAccountByTag(tag);
        updateAccountTag(account, newTag);
        
        // The cached slot is renamed even if no account carried the old tag.
        if (index >= 0 && index < _serverTags.length) {
            _serverTags[index] = newTag;
        }        
    }
    
    /**
     * Updates the tag for the given account.
     * 
     * @param account
     * @param newTag
     */
    private static void updateAccountTag(Account account, final String newTag) {
    	// A null account or null tag leaves everything unchanged.
    	if (account == null || newTag == null) {
    		return;
    	}
    	account.setProperty(ACCOUNT_DISPLAY_TAG, newTag);
    	// Filling in a missing type lets the account be picked up by the "Connections" type query
    	// on the next gather.
    	if (isNullOrEmpty(account.getProperty(ACCOUNT_TYPE))) {
    		account.setProperty(ACCOUNT_TYPE, ACCOUNT_TYPE_CONNECTIONS);
    	}
       
        // Final copy so the anonymous job can reach the account.
        final Account account1 = account;
        // Persist the account change in a background job
        Job loadServices = new Job("ActivitiesAccountHelper:updateAccountTag") { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                Logger logger = Activator.getLogger();
                try {
                    _accountsManager.updateAccount(account1);
                    
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, account1.getName() + " account tag changed to " + newTag); //$NON-NLS-1$
                    }
                } catch (AccountsException e) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, "error.preferences.account.set", e); //$NON-NLS-1$
                    }
                }   
                return Status.OK_STATUS;
            }           
        };
        loadServices.schedule();
    
    }
    
    /**
     * Fills in a tag for the main Connections account only when its tag is empty and the property
     * is editable, then rebuilds _serverTags.
     */
    public static void resetConnectionsServerTag() {
        // connections XPD account
        Account account = _accountsManager.getAccountByName(ConnectionsXpdAccounts.getAccountName());
        if (account != null) {
        	String tag = account.getProperty(ACCOUNT_DISPLAY_TAG);
        	if (tag == null || tag.length() == 0) { // If tag is empty
        		// Set default tag to account only if accounts manager allows it in editable properties update
        		if (isAccountPropertyEditable(account, ACCOUNT_DISPLAY_TAG)) {
        			tag = getDefaultAccountTag(account.getProperty("server"));
        			
        			if (tag != null) {
        				account.setProperty(ACCOUNT_DISPLAY_TAG, tag);
        				Logger logger = Activator.getLogger();
        				try {
        					_accountsManager.updateAccount(account);
        					if (logger.isLoggable(Level.FINE)) {
        						logger.log(Level.FINE, "Connections server tag changed to " + tag); //$NON-NLS-1$
        					}
        				} catch (AccountsException e) {
        					if (logger.isLoggable(Level.INFO)) {
        						logger.log(Level.INFO, "error.preferences.account.set", e); //$NON-NLS-1$
        					}
        				}
        			}
        		}
        	}
        } 
        
        // Rebuilds the tag array in every case; the cached secondary list is reused as it stands.
        loadServerTags();
    }

    /**
     * Looks up the account by its configured name, then by the name "Connections"; it must be
     * accessible and have both a name and a server.
     */
    private static String getConnectionsServerTag() {
        String tag = null;
        
        Account account = _accountsManager.getAccountByName(ConnectionsXpdAccounts.getAccountName());
        if (account == null) {
            account = _accountsManager.getAccountByName("Connections");
        }
        if (account == null || !isAccessible(account)) {
            return null;
        }
        
        if (isNullOrEmpty(account.getName()) || isNullOrEmpty(account.getProperty("server")))
            return null;

        tag = account.getProperty(ACCOUNT_DISPLAY_TAG);
        
        // Only a null tag is replaced by a derived one; an empty tag is returned as it is.
        if (tag == null) {
            tag = getDefaultAccountTag(account.getProperty("server"));
            
            // adding tag to account only if not a SmartCloud account
            if (tag != null && AccountsHelper.getDefault().isSmartCloudAccount() == false) {
                // Stores the derived tag unless AccountsHelper reports a SmartCloud account; the
                // write happens later in a background job.
                updateAccountTag(account, tag);
            }
        }
        return tag;
    }

    private static String getDefaultAccountTag(String serverURL) {    	
    	return AccountsHelper.getDefaultAccountTag(serverURL);
    }

    /**
     * Checks whether the Connections account is managed and has no child
     * accounts yet.
     * 
     * @return true if the managed account change has to be handled
     */
    public static boolean checkForManagedAccountChange() {
        // True only for a managed Connections account that has no child accounts yet.
        Account account = AccountsHelper.getDefault().getConnectionsAccount();
        if (account == null)
            return false;
        if (!isServerManaged(account))
            return false;            
        if (hasChildAccounts(account))
            return false;            
        return true;
    }

    private static boolean hasChildAccounts(Account parentAccount) {
        String uid = parentAccount.getUID();
        // Child accounts are those whose "masterprops" property equals the parent's UID.
        List accounts = _accountsManager.getAccounts("masterprops", uid);
        if(accounts != null && !accounts.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * Handles a change to a managed account for the Connections account.
     * 
     * @return true if the change was handled
     */
    public static boolean handleManagedAccountChange() {
        Account account = AccountsHelper.getDefault().getConnectionsAccount();
        if (account == null)
            return false;
        return handleManagedAccountChange(account);
    }    

    /**
     * Handles only negative event types or 100, for example -1 is handled and 104 is ignored; on
     * success the account becomes the current Activities account.
     */
    public static boolean handleManagedAccountChange(int eventType, Account account) {
        if (account == null)
            return false;
        // only negative event types or the account created event (100) are handled
        if (eventType >= 0 && eventType != 100)
            return false;

        boolean changed = handleManagedAccountChange(account);
        
        if (changed) {
            updateActivitiesAccountUuid(account);
        }
        
        return changed;
    }

    private static void updateActivitiesAccountUuid(Account account) {
        _activitiesAccountUuid = account.getUID();
    }

    private static boolean handleManagedAccountChange(Account account) {
        if (account == null)
            return false;
        
		// Make sure the managed account allows sharing
		String allowsharing = account.getProperty("allowsharing");
		// Any value other than "true", including a missing one, is overwritten with "true".
		if (!"true".equalsIgnoreCase(allowsharing)) {
			
			// Need to update account with new value of "allowsharing"=true
			account.setProperty("allowsharing", "true");
			// A failed update is ignored, and handling continues with the in-memory value.
			try {
				_accountsManager.updateAccount(account);
			} catch (AccountsException e) {
				// No need to do anything
			}
		}    

        // Child accounts take their auth type from this account, then the service map is reloaded;
        // this helper returns true for any non-null account.
        AccountsHelper.setAuthTypesforChildAccounts(account.getAuthType());
        
        ServiceFeedUtil.loadServiceMap();
        
        return true;
    }

    /**
     * 100 adds and 104 removes a tag; the tag array is rebuilt only when the list actually
     * changed, and _accountTags must already have been gathered.
     */
    public static void notifySecondaryAccountChange(int type, String tag) {
        switch (type) {
        case 100: { // account created
            if (!_accountTags.contains(tag)) {
                _accountTags.add(tag);                 
                // loadServerTags reads the edited cached list, since getSecondaryServiceTags does
                // not gather it again while it is non-null.
                loadServerTags();
            }
            break;
        }
        case 104: { // account removed
            if (_accountTags.contains(tag)) {
                _accountTags.remove(tag);                 
                loadServerTags();
            }
            break;
        }
        default:
        }
    }
    
    /**
     * Managed secondary servers are imported at most once per process; dispose and reset leave
     * this flag set.
     */
    private static boolean loadSecondaryServersDone = false;
    private static void loadSecondaryServers() {
        if (loadSecondaryServersDone)
            return;
        
        ManagedSettingsScope mgdprefs = new ManagedSettingsScope();
        int index = 1;
        String val;
 
        // Reads managed nodes "com.ibm.lconn.client.server1", "…server2" and so on, stopping at
        // the first missing node or empty "server"; nodes 1 and 2 with node 3 absent import two
        // servers.
        while (true) {
            IEclipsePreferences pref = mgdprefs.getNode(secondarySettings+(index++));
            if (pref == null) {
                break;
            }
            val = pref.get("server" , ""); //$NON-NLS-1$ //$NON-NLS-2$
            
            if (val.length() == 0) {
                break;
            }
            
            List serverList = _accountsManager.getAccountsByServer(val);
            if (serverList != null && !serverList.isEmpty()) {
                // A server that already has an account is skipped without stopping the scan.
                continue;        
            } 
            else {
                String server = val;
                String user = pref.get("user", null);    //$NON-NLS-1$
                String password = pref.get("password" , null);      //$NON-NLS-1$
                String authtype = pref.get("authtype", null);    //$NON-NLS-1$
                String authserver = pref.get("authserver", null);    //$NON-NLS-1$
                
                try {                                          
                    // Duplicates give null without throwing, and the preference is set either way;
                    // any exception is only traced.
                    createAccountWithTag(server, user, password, null, authtype, authserver);
                    
                    AccountsHelper.getPref().setValue("activities_secondary", true);
                    
                } catch (Exception e) {
                	String message = e.toString();
                    traceMessage("loadSecondaryServers", message); //$NON-NLS-1$
                }
            }    
        }
        
        loadSecondaryServersDone = true;
    }
    
    private static void traceMessage(String function, String message) {
        // Trace output goes to standard output.
        System.out.println("ActivitiesAccountsHelper::" + function + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
    }

    
    /**
     * Opens a connection to the tag's server and treats 200, 301 and 302 as available; a non-HTTP
     * URL or any exception gives false.
     */
    public static boolean isServerForTagAvailable(String tag) {
        Account account = getAccountByTag(tag);
        if (account == null) {
            return false;
        }
        
        String serverURL = account.getProperty("server");
        serverURL = getSSLServerName(serverURL);
       
        URL url;
        URLConnection connection = null;
        HttpURLConnection http = null;
        boolean available = false;
        
        try {
            url = new URL(serverURL);
            connection = url.openConnection();
            
            if ((connection instanceof HttpURLConnection) == false) {
                return false;
            }

            http = (HttpURLConnection) connection;
   
            int code = http.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK ||
                    code == HttpURLConnection.HTTP_MOVED_TEMP ||
                    code == HttpURLConnection.HTTP_MOVED_PERM)
            {
                available = true;
            } 
        } catch (Exception e) {
            available = false;
        } finally {
            // The connection is released in every case, including early returns and exceptions.
            if (http != null) {
                http.disconnect();
            }            
        }
        
        return available;
    }
    
    public static boolean isConnectionsServiceAvailable() {
        return _hasCNXTag;
    }

    public static boolean isSecondaryServiceAvailable() {
        return _hasSecondaryTag;
    }
    
    /**
     * Null arguments count as editable; a version of 851 or lower from
     * PreferenceHelper.getNotesVersion, or an empty list, counts as not editable.
     */
    public static boolean isAccountPropertyEditable(Account account, String propertyName) {
    	
    	if (account == null || propertyName == null) {
    		return true;
    	}
    	
    	// account editable properties info is not supported in 8.5.1 and below
    	if (PreferenceHelper.getNotesVersion() <= 851) {
    		return false;
    	}
    	
    	List<String> editableProperties = account.getEditablePropertyList();
    	if ( editableProperties == null || editableProperties.isEmpty())  {
    		return false;
    	}
    	
    	Iterator<String> it = editableProperties.iterator();
		while (it.hasNext()) {
			String propertyName2 = it.next();
			// "*" makes every property editable; otherwise names are compared case-insensitively.
			if ("*".equals(propertyName2)) { //$NON-NLS-1$
				return true;
			} else if (propertyName.equalsIgnoreCase(propertyName2)) {
				return true;
			}
		}
		return false;
    	
    }
    
	/**
	 * @return  Returns the URI for the configured server only if Connections and 
	 *          Communities servers are at the same hostname, otherwise null. 
	 */
	public static String getCommunitiesURI(String connectionsPrefix) {
        String compareServer = extractHostName(connectionsPrefix);
		String communitiesURL = null;
        Account a_Community =  _accountsManager.getAccountByName("communities");
        if(a_Community == null){ // no community Account present
        	return null;
        }

        communitiesURL  = a_Community.getProperty("server");
        if(communitiesURL != null){
        	String configuredServer = extractHostName(communitiesURL);
        	// If community server and connections server are different then returning null
        	if(configuredServer == null || ! configuredServer.equalsIgnoreCase(compareServer)){
        		return null; 
        	}
        } else {
        	return null; //server property of communities accounts is null
        }
        
		return communitiesURL;
	}

    /**
     * Returns null for a malformed or null URL, because the exception is swallowed.
     */
    private static String extractHostName(String serverUrl) {
    	URL url = null;
        String host = null;
        try {
            url = new URL(serverUrl);
            host = url.getHost();
        } catch (Exception x) {
        }
        return host;
    }
    /**
     * Loads the tags if needed and returns true at the first accessible, managed account found by
     * tag.
     */
    public static boolean managedAccountsPresent() {
    	boolean retVal = false;
    	String[] tags = ActivitiesAccountsHelper.getAllTags();
    	if(tags == null) return retVal;
    	for(String tag : tags) {
    		Account account = ActivitiesAccountsHelper.getAccountByTag(tag);
    		if (account != null && isAccessible(account) && isServerManaged(account)) {
    			return true;
    		}
    	}
    	return retVal;
    }
    
    /**
     * Clears the caches, optionally resets accounts, then rebuilds the tags and selects index 0.
     */
    public static void reset(boolean addDefaultAccounts) {
        dispose();
        if (addDefaultAccounts) {
            // Only a successful reset deletes the services accounts and reloads the service map in
            // a background job.
            if (AccountsHelper.getDefault().resetAccounts()) {
            	// read by the launcher, whose cached items name the accounts that go now
            	LCDelegate._accountsRecreated = true;
            	// delete the Services accounts as well
            	AccountsHelper.deleteServicesAccounts();
     
                Job loadServices = new Job("loadServiceMap") { //$NON-NLS-1$
            		protected IStatus run(IProgressMonitor monitor) {
                        ServiceFeedUtil.loadServiceMap();
                        return Status.OK_STATUS;
                    }            
                };
                loadServices.schedule();
            }
        }
        loadServerTags();
        
        setCurrentActivitiesAccount(0);
    }

    /**
     * The current account UID and the import flag are kept; only tag state is cleared, so the next
     * accessor reloads it.
     */
    public static void dispose() {
    	_serverTags = null;
    	_accountTags = null;
    	_hasCNXTag = false;
    	_hasSecondaryTag = false;
    }
    
    /**
     * Null and zero-length strings both count as empty; whitespace does not.
     */
    private static boolean isNullOrEmpty (final String s) {
        if (s == null || s.length() == 0)
            return true;
        return false;
    }
    
}
