/*
 * Resolves an authentication alias to a user name and password. It runs a JAAS login on the
 * "DefaultPrincipalMapping" configuration with a WebSphere mapping callback handler built for the
 * alias. It then reads the first PasswordCredential from the resulting subject's private
 * credentials.
 */
package com.ibm.lconn.core.auth;

import com.ibm.wsspi.security.auth.callback.WSMappingCallbackHandlerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;

public class LCAuthAliasHelper {
	public static Map getJ2CAuthDataAlias(String authDataAlias) throws Exception {
		Map info = null;
		Subject subject = getSubjectFromAlias(authDataAlias);
		PasswordCredential passwordCres = getPasswordCredential(subject);
		// Returns null rather than an empty map when the subject has no PasswordCredential;
		// otherwise the map has the keys "user" and "password".
		if (passwordCres != null) {
			info = new HashMap();
			info.put("user", passwordCres.getUserName());
			info.put("password", new String(passwordCres.getPassword()));
		}
		return info;
	}
	private static Subject getSubjectFromAlias(String alias) throws Exception {
		Map ENCRYPT_OPTIONS = new HashMap();
		// The alias reaches the callback handler only through this option entry.
		ENCRYPT_OPTIONS.put("com.ibm.mapping.authDataAlias", alias);
		CallbackHandler callbackHandler = WSMappingCallbackHandlerFactory.getInstance().getCallbackHandler(ENCRYPT_OPTIONS, null);
		LoginContext map = new LoginContext("DefaultPrincipalMapping", new Subject(), callbackHandler);
		map.login();
		return map.getSubject();
	}
	private static PasswordCredential getPasswordCredential(Subject subject) throws Exception {
		if(subject==null) return null;
		Set credentials = subject.getPrivateCredentials(PasswordCredential.class);
		// A Set has no fixed order, so when several PasswordCredentials exist, which one is
		// returned is not determined.
		if(credentials!=null && !credentials.isEmpty())
			return (PasswordCredential)credentials.iterator().next();
		return null;
	}
}
