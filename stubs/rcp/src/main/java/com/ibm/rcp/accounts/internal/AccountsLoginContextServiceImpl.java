// Stand-in for the desktop host's per-account login context services: one login context per
// account (by UID), made on first use from the account's auth type.
package com.ibm.rcp.accounts.internal;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsLoginContextService;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.security.auth.AuthProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class AccountsLoginContextServiceImpl implements AccountsLoginContextService {
	private static final Map<String, AccountsLoginContextServiceImpl> SERVICES = new ConcurrentHashMap<>();
	private final String uid;
	private LoginContext context;

	private AccountsLoginContextServiceImpl(String uid) {
		this.uid = uid;
	}

	public static AccountsLoginContextService getAccountsLoginContextService(AuthProperties props) {
		return SERVICES.computeIfAbsent(props.getUID(), AccountsLoginContextServiceImpl::new);
	}

	public synchronized LoginContext getLoginContext() throws LoginException {
		if (context == null) {
			Account account = AccountsManagerFactory.getAccountsManager().getAccount(uid);
			if (account == null)
				throw new LoginException("no account " + uid);
			try {
				context = account.getLoginContext();
			} catch (IllegalStateException e) {
				throw (LoginException) new LoginException(e.getMessage()).initCause(e);
			}
		}
		return context;
	}
}
