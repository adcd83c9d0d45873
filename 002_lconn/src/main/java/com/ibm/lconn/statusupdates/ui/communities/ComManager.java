/*
 * Holds one static CommunityService for the communities UI and rebuilds it from the server
 * property of the account named communities. The first getService call registers an account
 * listener that calls reset. Every getService call then closes any existing service and creates a
 * fresh one. reset and clearService act on whatever instance is current. getServer returns null
 * when the account or property lookup fails, and callers use that to choose their error text.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.rcp.accounts.AccountChangeListener;
import com.ibm.rcp.accounts.AccountEvent;
import com.ibm.socnet.client.base.LcAccount;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ComManager {


	private static LcAccount _account;
	private static CommunityService _service = null;
	/**
	 * Set before the listener is added, so later getService calls skip the registration.
	 */
	private static boolean _listenerAdded = false;

	/**
	 * The first call adds an account listener; every call replaces _service with a new instance
	 * for the current server.
	 */
	public static CommunityService getService() throws FeedException {
		if (!_listenerAdded) {
		_listenerAdded = true;
		AccountsHelper.addListener( new AccountChangeListener() {
			public void accountChanged(AccountEvent paramAccountEvent) {
				try {
					reset();
				} catch (FeedException exception) {
					StatusUpdatesActivator.getLogger().log(Level.WARNING,
							"Community service reset failed", exception);
				}
			}
		});
		}

		// Each call closes the previous instance, so a service returned earlier should not be used
		// after a later getService.
		if (_service != null) _service.close();
		NetworkUrlClient client = new NetworkUrlClient();
		String server = getServer();
		_service = new CommunityService(client, server);

    	return _service;
	}


	/**
	 * When getService has not run or the service was cleared, there is no service to update.
	 */
	public static void reset() throws FeedException {
		if (_service != null)
		{
			_service.close();
		}

		final Logger logger = StatusUpdatesActivator.getLogger();
		if (_account != null && logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "info.initservice",
					new Object[] { _account.getUrl(), _account.getUser() });
		}

		NetworkUrlClient client = new NetworkUrlClient();

		// updateClient is applied to the same instance closed above, with a new client and the
		// current server.
		if (_service != null) _service.updateClient(client, getServer());
	}
	
	public static void clearService() {
		if (_service != null) _service.close();
		_service = null;
	}


	public static boolean hasService() {
		if (AccountsHelper.getDefault().getAccountByName("communities") != null) {
			return true;
		}
		return false;
	}

	public static String getServer() {
		try {
			// Any failure, including a missing communities account, yields null.
			return AccountsHelper.getDefault().getAccountByName("communities").getProperty("server");
		} catch (Exception e) {
			return null;
		}
	}
}
