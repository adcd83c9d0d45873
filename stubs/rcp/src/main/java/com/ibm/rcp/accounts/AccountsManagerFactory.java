// Stand-in for the desktop host's accounts manager factory.
package com.ibm.rcp.accounts;

public class AccountsManagerFactory {
	private static AccountsManager manager;

	public static synchronized AccountsManager getAccountsManager() {
		if (manager == null)
			manager = new AccountsManager();
		return manager;
	}
}
