/*
 * Default IPreference implementation that writes connection settings into the account store
 * through AccountsHelper. The auth type chosen in the advanced dialog waits in currentAuthType
 * until performOkay applies it with the server URL, user name and password;
 * getConnectionSettingFromStore clears it so the next read falls back to the account. After
 * account changes it reloads the service map, and updateAccounts also toggles a property in the
 * Activities preference store so listeners there see a change.
 */
package com.ibm.lconn.client.base.common.preferences;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.common.platform.AccountData;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsXpdAccounts;
import com.ibm.lconn.client.base.preferences.extention.IPreference;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ConnectionsDefaultPreferencesImpl implements IPreference {
	
	/**
	 * Pending auth type; null means nothing chosen since the last settings load, and
	 * advdGetAuthType then falls back to the account value.
	 */
	private String currentAuthType;
	
	IPreferenceStore _activitiesPrefStore = null;
	public static final String CONNECTION_PROPERTIES_KEY = "Activity.connect_prop";
	/**
	 * The two values notifyConnectionParamsChange alternates between.
	 */
	static final String[] ConnectValues = new String[] {
		"1",
		"2"
	};
	
	
	public int getType ()
	{
		return 2;
	}
	public String advdGetAuthType()
	{
		if (currentAuthType == null)
		{
			currentAuthType = AccountsHelper.getDefault().getAuthType();
		}
		return currentAuthType;
	}
	public void advdPerformOK(String authType) {
		currentAuthType = authType;	
	}

	public boolean performOkay(String username, String password,
			String serverUrl) 
	{
	    return performOkay(username, password, serverUrl, null);
	}
	
    public boolean performOkay(String username, String password,
                               String serverUrl, String displayName)
	{
       
		  // Inputs and stored values are turned into "" so the checks below can call equals and
		  // length directly; the stored auth type is not, and may be null.
		  String newServerUrl = makeNullEmpty(serverUrl);
		  String newUserName = makeNullEmpty(username);		  
		  String newPassword = makeNullEmpty(password);
		  String currServerUrl = makeNullEmpty(AccountsHelper.getDefault().getServerName());
		  String currUserName = makeNullEmpty(AccountsHelper.getDefault().getUserName());
		  String currPassword = makeNullEmpty(AccountsHelper.getDefault().getUserPassword());
		  String currAuthType = AccountsHelper.getDefault().getAuthType();
	      boolean isNew = false;

	      boolean setEmptyConfig = false;
	      boolean setDefaultServerUrl = false;

		  // Empty config means no URL, no user name, and no pending auth type or the page default
		  // one; it removes every account and clears the Connections flag.
		  if ((newServerUrl.length() == 0) && 
				  ((newUserName.length() == 0  || newUserName.equals(""))) && 
				  (currentAuthType == null || currentAuthType.equals(ConnectionPreferencePage.getDefaultAuthType())) )
		  {
			  // this means we are setting empty configuration
			  setEmptyConfig = true;
		  }

		  // isNew is set when the store holds no URL, user name or auth type yet.
		  if ((currServerUrl.length() == 0) && 
				  ((currUserName.length() == 0  || currUserName.equals(""))) && 
				  (currAuthType == null || currAuthType.equals(""))	)
		  {
			  // no connection is configured yet
			  isNew = true;
		  }

		  // Matches the page's default URL with no user and no pending or default auth type, and
		  // only when the empty-config case did not apply.
		  if (!setEmptyConfig && 
				  (newServerUrl.equals(ConnectionPreferencePage.getDefaultServerUrl())&& 
							  ((newUserName.length() == 0  || newUserName.equals(""))) && 
							  (currentAuthType == null || currentAuthType.equals(ConnectionPreferencePage.getDefaultAuthType()) ))) 			  
		  {
			  setDefaultServerUrl = true;
		  }		  

	      if(setEmptyConfig)
	      {
			  AccountsHelper.removeAllAccounts();	  
			  AccountsHelper.getPref().setValue("Connections", false);
	      }
	      
		  boolean isAccountsDirty = false;
		  boolean accountsUpdated = false;
		  // An account is created only when none exists and a non-empty URL was given.
		  if (!setEmptyConfig && (AccountsHelper.getAccount() == null) && newServerUrl != null && newServerUrl.length() > 0)
		  {
	         AccountsHelper.createAccount(ConnectionsXpdAccounts.getAccountName());
	      }

	      // A difference in URL, user, password, or a pending auth type unlike the stored one
	      // marks a change; a null pending type never counts as one.
	      if (!newServerUrl.equals(currServerUrl) || !newUserName.equals(currUserName) || !newPassword.equals(currPassword)
	      		|| (currentAuthType != null && !currentAuthType.equals(currAuthType)))
		 
	      {
	    	  isAccountsDirty = true;
	    	  
	    	  // Changes are written unless this is an empty config for a store that already had
	    	  // settings; an empty config on a fresh store still writes.
	    	  if (!setEmptyConfig || setDefaultServerUrl || isNew)
	    	  {
				  if (currentAuthType != null) 
				  {

					  AccountsHelper.getDefault().setAuthType(currentAuthType);
					  
					  /* set auth type for other services */
					  AccountsHelper.setAuthTypesforChildAccounts(currentAuthType);
				  }
				  else if (isNew)
				  {
					  // A new account with no pending type gets J2EE-FORM, which is also kept in
					  // currentAuthType.
					  currentAuthType = "J2EE-FORM"; //$NON-NLS-1$

					  AccountsHelper.getDefault().setAuthType(currentAuthType);
					  
					  /* set auth type for other services */
					  AccountsHelper.setAuthTypesforChildAccounts(currentAuthType);
				  }
				  String rectifiedServerUrl = rectifyConnectionsUrl(newServerUrl);			  

				  AccountsHelper.getDefault().setServerNameUsernameAndPassword(rectifiedServerUrl, newUserName, newPassword );
				  
		      
			      AccountsHelper.getPref().setValue("Connections", true);
			      accountsUpdated = true;
	    	  }
	      }
	      
		 // An empty config written to a fresh store sets accountsUpdated but skips the reload.
		 if (accountsUpdated  && !setEmptyConfig )
		 {
		    	  try
		    	  {
		    	     // A failure here is logged, and the method still returns true.
		    	     ServiceFeedUtil.loadServiceMap();
		    	  }
		    	  catch(Exception e1)
		    	  {
		    	     Logger _logger = Activator.getLogger();
		    	     if (_logger.isLoggable(Level.SEVERE))
		    	        _logger.log(Level.SEVERE, e1.getMessage(), e1);
		    	     
		    	  }
		 }
		  
	    // Returns true on every path, so callers cannot tell whether anything was written.
	    return true;
	}


	public String rectifyConnectionsUrl(String serverUrl) {
		if (serverUrl.endsWith("connections")) {
			serverUrl += "/activities/";
		}
		else if (serverUrl.endsWith("connections/")) {
			serverUrl += "activities/";
		}
		return serverUrl;
	}
	
	// our NPE avoidance method.
	private String makeNullEmpty(String someString)
	{
		if(someString == null) { return ""; }
		
		return someString;
	}
	public HashMap getConnectionSettingFromStore()
	{
		HashMap result = new HashMap();
		String serverURL = AccountsHelper.getDefault().getServerName();
        String  username = AccountsHelper.getDefault().getUserName(); //$NON-NLS-1$
        String password = AccountsHelper.getDefault().getUserPassword();

        result.put("serverPref", serverURL); //$NON-NLS-1$
        result.put("userPref", username); //$NON-NLS-1$
        result.put("passwordPref", password); //$NON-NLS-1$
		// Reading settings drops any pending auth type, so a dialog choice not yet applied is
		// discarded.
		currentAuthType = null;
		
		return result;
	}
	
	public boolean isCredentialDisabled()
	{ 
		return false;
	}

	public boolean displayControlOffline(Control control, Text errorMsgText)
	{
		return false;
	}

	public void upgradeAccounts()
	{
		// no-op
	}
	
    public void updateAccounts(AccountData ad)
    {
        String accountName = ad.getAccountName();
        // Accounts named DISABLE or NO_ACCOUNTS_UPDATE skip the account update and the reload, but
        // the Activities notification below still fires.
        boolean isOpenActivity = "DISABLE".equals(accountName) || "NO_ACCOUNTS_UPDATE".equals(accountName);
        
        if(!isOpenActivity) {
            AccountsHelper.getDefault().updateAccount(ad);
        }
        
        // update feature URL map if necessary
        try
        {
           if (!isOpenActivity && ad.getServerUrl()!=null && ad.getServerUrl().length() != 0)
           		ServiceFeedUtil.loadServiceMap();
        }
        catch(Exception e)
        {
        	Logger _logger = Activator.getLogger();
           // Unlike performOkay, only the message is logged here, without the exception.
           if (_logger.isLoggable(Level.SEVERE))
          	 _logger.log(Level.SEVERE, e.getMessage());
        }
        
		notifyConnectionParamsChange();
		
    }

	public void deleteAllAccounts()
	{
		AccountsHelper.removeAllAccounts();
		AccountsHelper.getPref().setValue("Connections", false);
	}
	

	
	IPreferenceStore getActivitiesPref()
	{
		
		// Cached on first use. Without the plugin, its instance-scope node (where its store keeps
		// the values and where the launcher listens) stands in.
		if(_activitiesPrefStore != null)
		{
			return _activitiesPrefStore;
		}
		else
		{
			// Get the Activities plugin given its unique ID
			AbstractUIPlugin plugin = (AbstractUIPlugin) Platform.getPlugin("com.ibm.openactivities.client.common");
			if (plugin != null) {
				// Get the preferences for this plugin
				_activitiesPrefStore = plugin.getPreferenceStore();
			} else {
				_activitiesPrefStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.ibm.openactivities.client.common");
			}
			return _activitiesPrefStore;
		}
	}
	
    void notifyConnectionParamsChange()
    {
        // toggle the Activities connection property so that listeners see a change
        if(getActivitiesPref() == null) {
        	return;
        }

        String oldValue = getActivitiesPref().getString(CONNECTION_PROPERTIES_KEY);
        
		// Toggle example: "2" becomes "1", while "1", "" (the store default for a missing key) or
		// any other value becomes "2".
		if((oldValue != null) && (!oldValue.equals(ConnectValues[1]))) {
			getActivitiesPref().setValue(CONNECTION_PROPERTIES_KEY, ConnectValues[1]);
		} else {
			getActivitiesPref().setValue(CONNECTION_PROPERTIES_KEY, ConnectValues[0]);
		}
    }
}
