package com.ibm.wsspi.security.auth.callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Stand-in for the application server's principal mapping: its handlers carry the mapping
 * properties (com.ibm.mapping.authDataAlias) to the JAAS login "DefaultPrincipalMapping", which
 * this class adds to the JAAS configuration. That login puts the alias's user and password, read
 * from j2c-auth-aliases.properties in the configuration folder (system property lconn.config.dir;
 * keys ALIAS.user and ALIAS.password), into the subject as a PasswordCredential; an unknown alias
 * adds none.
 */
public class WSMappingCallbackHandlerFactory {

	public static final String LOGIN = "DefaultPrincipalMapping";
	public static final String ALIAS = "com.ibm.mapping.authDataAlias";
	public static final String ALIAS_FILE = "j2c-auth-aliases.properties";

	private static WSMappingCallbackHandlerFactory instance;

	public static synchronized WSMappingCallbackHandlerFactory getInstance() {
		if (instance == null) {
			Configuration base = null;
			try {
				base = Configuration.getConfiguration();
			} catch (SecurityException e) {
				// no JAAS file configured: only the mapping login is known
			}
			final Configuration delegate = base;
			Configuration.setConfiguration(new Configuration() {
				public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
					if (LOGIN.equals(name)) {
						return new AppConfigurationEntry[] { new AppConfigurationEntry(MappingLoginModule.class.getName(),
								AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object> emptyMap()) };
					}
					return delegate == null ? null : delegate.getAppConfigurationEntry(name);
				}
			});
			instance = new WSMappingCallbackHandlerFactory();
		}
		return instance;
	}

	public CallbackHandler getCallbackHandler(final Map properties, ManagedConnectionFactory mcf) {
		return callbacks -> {
			for (Callback c : callbacks) {
				if (!(c instanceof MappingPropertiesCallback)) {
					throw new UnsupportedCallbackException(c);
				}
				((MappingPropertiesCallback) c).properties = properties;
			}
		};
	}

	/** Hands the mapping properties from the handler to the login module. */
	static class MappingPropertiesCallback implements Callback {
		Map properties;
	}

	/** The "DefaultPrincipalMapping" login. */
	public static class MappingLoginModule implements LoginModule {
		private Subject subject;
		private CallbackHandler handler;
		private PasswordCredential credential;

		public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
			this.subject = subject;
			this.handler = handler;
		}

		public boolean login() throws LoginException {
			MappingPropertiesCallback cb = new MappingPropertiesCallback();
			try {
				handler.handle(new Callback[] { cb });
				String alias = cb.properties == null ? null : (String) cb.properties.get(ALIAS);
				Properties aliases = new Properties();
				File file = new File(System.getProperty("lconn.config.dir", "."), ALIAS_FILE);
				if (alias != null && file.exists()) {
					try (InputStream in = new FileInputStream(file)) {
						aliases.load(in);
					}
				}
				String user = aliases.getProperty(alias + ".user");
				if (user != null) {
					credential = new PasswordCredential(user, aliases.getProperty(alias + ".password", "").toCharArray());
				}
				return true;
			} catch (Exception e) {
				LoginException le = new LoginException(e.toString());
				le.initCause(e);
				throw le;
			}
		}

		public boolean commit() {
			if (credential != null) {
				subject.getPrivateCredentials().add(credential);
			}
			return true;
		}

		public boolean abort() {
			credential = null;
			return true;
		}

		public boolean logout() {
			subject.getPrivateCredentials().remove(credential);
			return true;
		}
	}
}
