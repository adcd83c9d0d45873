// Stand-in for the desktop host's HTTP layer sign-in: answers a server's basic/digest challenge with
// the user name and password of the account whose server (same host and port) asked, as the host
// does for the parts' plain HttpURLConnection calls (not on a thread that set ConnectionBypass).
// The host application installs it.
package com.ibm.rcp.net.http.internal;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

public class AccountAuthenticator extends Authenticator {
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.SERVER || com.ibm.rcp.internal.security.auth.ConnectionBypass.isSet())
			return null;
		for (Account a : AccountsManagerFactory.getAccountsManager().getAllAccounts()) {
			char[] password = a.getAccountPassword();
			if (a.getUsername() == null || a.getUsername().isEmpty() || password == null || a.getProperty("server") == null)
				continue;
			try {
				URL server = new URL(a.getProperty("server"));
				int port = server.getPort() < 0 ? server.getDefaultPort() : server.getPort();
				if (server.getHost().equalsIgnoreCase(getRequestingHost()) && port == getRequestingPort())
					return new PasswordAuthentication(a.getUsername(), password);
			} catch (java.net.MalformedURLException e) {
				// not a server account
			}
		}
		return null;
	}
}
