// Stand-in for the desktop host's credential-store writer module: saves the passwords of the
// credentials that the login modules listed in the shared state ("pbeKeyWriterList") to the account.
package com.ibm.rcp.security.auth.internal;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.security.auth.PBEKeyCredential;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * At commit, copies each listed PBEKeyCredential's password into the Account whose credentialid
 * equals its alias and saves that account; login, abort and logout do nothing.
 */
public class PBEWriterModule implements LoginModule {
	private Subject subject;
	private Map<String, ?> sharedState;

	public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
		this.sharedState = sharedState;
	}

	public boolean login() {
		return true;
	}

	public boolean commit() throws LoginException {
		List<?> ids = (List<?>) sharedState.get(Utils.PBE_KEY_WRITER_LIST);
		if (ids == null)
			return false;
		for (Account a : subject.getPublicCredentials(Account.class))
			for (PBEKeyCredential c : subject.getPrivateCredentials(PBEKeyCredential.class))
				if (ids.contains(c.getAlias()) && c.getKeySpec() != null && c.getAlias() != null && c.getAlias().equals(a.getProperty("credentialid"))) {
					a.setAccountPassword(c.getKeySpec().getPassword());
					try {
						AccountsManagerFactory.getAccountsManager().updateAccount(a);
					} catch (AccountsException e) {
						throw (LoginException) new LoginException(e.getMessage()).initCause(e);
					}
				}
		return true;
	}

	public boolean abort() {
		return true;
	}

	public boolean logout() {
		return true;
	}
}
