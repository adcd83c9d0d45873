// Stand-in for the desktop host's login-module helpers.
package com.ibm.rcp.accounts.internal.auth.module;

import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

public class Utils {
	/** The shared-state list of credential ids that the credential writer module saves. */
	public static final String PBE_KEY_WRITER_LIST = "pbeKeyWriterList";

	public static void removePrivateCredentials(Subject subject, Class<?> type) {
		subject.getPrivateCredentials().removeIf(type::isInstance);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void addCredentialToSharedState(Map sharedState, String credentialId) {
		List<String> l = (List<String>) sharedState.get(PBE_KEY_WRITER_LIST);
		if (l == null) {
			l = new ArrayList<>();
			sharedState.put(PBE_KEY_WRITER_LIST, l);
		}
		if (!l.contains(credentialId))
			l.add(credentialId);
	}

	public static AccountsManager getAccountsAdapter() {
		return AccountsManagerFactory.getAccountsManager();
	}
}
