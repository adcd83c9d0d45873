/*
 * Preference setting for the profiles service. The server comes from the social network base
 * plugin's "server" preference, or else from the "profiles" account. Account updates and the URL
 * are passed on to ProfileService, and validate accepts any text that java.net.URL can parse.
 * There is no custom pane.
 */
package com.ibm.lconn.client.bizcard;

import com.ibm.lconn.client.bizcard.service.ProfileService;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.socnet.client.base.LcAccount;
import com.ibm.socnet.client.base.SocNetPreferenceSetting;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

public class BizCardPreferences implements SocNetPreferenceSetting {

	public String defaultServer() {
		String host = "";
		try {
			// Any exception while reading the base plugin preferences is swallowed, and the
			// account lookup below runs instead.
			host = com.ibm.socnet.client.base.Activator.getDefault().getPluginPreferences().getString("server");
			if (host != null && host.length() != 0)
			    return host;
		} 
		catch (Exception e) {
		}

		// fall back to the account information for this preference
		Account account = AccountsManagerFactory.getAccountsManager().getAccountByName("profiles"); 
		if (account != null) {    
		    host = account.getProperty("server");
		} 
	    // Returns "" when there is no "profiles" account; the account's property itself may be
	    // null.
	    return host;
	}

	public String getMyId() {
		return null;
	}

	public String getUrl() {
		ProfileService svc = ProfileService.getInstance();
		return svc == null ? null : svc.getBaseUrl();
	}

	public boolean hasGetMyId() {
		return false;
	}

	public boolean hasPreference() {
		return false; // no extra preference items
	}

	public void updateServer(LcAccount person) {
        ProfileService.getInstance().updateAccount(person); 
	}

	public boolean usesNetwork() {
		return true;
	}

	/**
	 * A null return means the value is accepted, and an empty value is accepted without parsing.
	 */
	public String validate(String value) {
		if (value == null || value.length() == 0)
			return null;
		boolean valid = true;
		try {
			// A value with no protocol, such as "profiles", throws MalformedURLException and
			// yields the bound str_invalid_pref message.
			new URL(value);
		}
		catch (MalformedURLException e) {
			valid = false;
		}
		if (valid)
			return null;
		else
			return NLS.bind(Messages.str_invalid_pref, value);
				
	}

	public Object addPreference(Composite parent) {
		// no extra preference items
		return null;
	}

	public void setDefault(Object customPane) {
		// no default; no custom pane			
	}

	public void updatePreference(Object customPane) {
		// nothing to do; no custom pane	
	}

}
