// Stand-in for the desktop host's credential-store reader module: puts the account's stored password
// into the login subject as a PBEKeyCredential (alias = the account's "credentialid").
package com.ibm.rcp.security.auth.internal;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.security.auth.PBEKeyCredential;

import java.util.Map;

import javax.crypto.spec.PBEKeySpec;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.spi.LoginModule;

public class PBEReaderModule implements LoginModule {
	private Subject subject;

	public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
	}

	public boolean login() {
		for (Account a : subject.getPublicCredentials(Account.class)) {
			char[] password = a.getAccountPassword();
			if (password != null && password.length > 0) {
				PBEKeyCredential cred = new PBEKeyCredential(a.getProperty("credentialid"));
				cred.setKeySpec(new PBEKeySpec(password));
				subject.getPrivateCredentials().add(cred);
				return true;
			}
		}
		return false;
	}

	public boolean commit() {
		return true;
	}

	public boolean abort() {
		return true;
	}

	public boolean logout() {
		return true;
	}
}
