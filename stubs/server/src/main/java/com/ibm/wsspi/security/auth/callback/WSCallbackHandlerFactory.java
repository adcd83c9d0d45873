package com.ibm.wsspi.security.auth.callback;

import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the application server's login callback handlers: a handler answers the name,
 * password and realm (text input) callbacks of a JAAS login with the values it was made with.
 */
public class WSCallbackHandlerFactory {

	private static final WSCallbackHandlerFactory INSTANCE = new WSCallbackHandlerFactory();

	public static WSCallbackHandlerFactory getInstance() {
		return INSTANCE;
	}

	public CallbackHandler getCallbackHandler(final String userName, final String realmName, final String password,
			HttpServletRequest request, HttpServletResponse response, Map properties) {
		return new CallbackHandler() {
			public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
				for (Callback c : callbacks) {
					if (c instanceof NameCallback) {
						((NameCallback) c).setName(userName);
					} else if (c instanceof PasswordCallback) {
						((PasswordCallback) c).setPassword(password == null ? null : password.toCharArray());
					} else if (c instanceof TextInputCallback) {
						((TextInputCallback) c).setText(realmName);
					} else {
						throw new UnsupportedCallbackException(c);
					}
				}
			}
		};
	}
}
