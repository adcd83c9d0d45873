// Stand-in for the desktop host's login context of an account: JAAS over the login configuration
// named by the account's auth type (from the contributed configuration providers), the account as
// the subject's public credential and the callback handler contributed for that configuration.
package com.ibm.rcp.accounts;

import com.ibm.rcp.security.auth.internal.LoginContextServiceImpl;
import com.ibm.rcp.security.auth.service.ILoginContextServiceAware;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class AccountLoginContext extends LoginContext {
	protected final Account account;

	AccountLoginContext(Account account, Subject subject, CallbackHandler handler, Configuration config) throws LoginException {
		super(account.getAuthType(), subject, handler, config);
		this.account = account;
	}

	static AccountLoginContext create(Account account) throws LoginException {
		String name = account.getAuthType();
		Configuration config = new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String app) {
				for (IConfigurationElement e : elements("com.ibm.rcp.security.auth.loginConfigurationProvider")) {
					AppConfigurationEntry[] entries = ((Configuration) create(e)).getAppConfigurationEntry(app);
					if (entries != null)
						return entries;
				}
				return null;
			}
		};
		CallbackHandler handler = null;
		for (IConfigurationElement e : elements("com.ibm.rcp.security.auth.callbackHandler"))
			if (name != null && name.equals(e.getAttribute("configName")))
				handler = (CallbackHandler) create(e);
		if (handler instanceof ILoginContextServiceAware)
			((ILoginContextServiceAware) handler).setLoginContextService(LoginContextServiceImpl.getDefault());
		Subject subject = new Subject();
		subject.getPublicCredentials().add(account);
		// JAAS loads the module classes (the proxy, in this bundle) through the context class loader
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		t.setContextClassLoader(AccountLoginContext.class.getClassLoader());
		try {
			return new AccountLoginContext(account, subject, handler, config);
		} finally {
			t.setContextClassLoader(old);
		}
	}

	/** The account's stored password, or null. */
	public String getPassword() {
		return account.getPassword();
	}

	/** Stores the password with the account (saved when the account is added or updated). */
	public void setAccountPassword(char[] password) {
		account.setAccountPassword(password);
	}

	private static IConfigurationElement[] elements(String point) {
		return Platform.getExtensionRegistry().getConfigurationElementsFor(point);
	}

	private static Object create(IConfigurationElement e) {
		try {
			return e.createExecutableExtension("class");
		} catch (CoreException x) {
			throw new IllegalStateException(x);
		}
	}
}
