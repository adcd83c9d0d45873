// Stand-in for the desktop host's login module proxy: a JAAS module that runs the login module
// contributed under the id given in its option "modulePoint" (extension point
// com.ibm.rcp.security.auth.loginModule).
package com.ibm.rcp.security.auth;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

public class ExtLoginModuleProxy implements LoginModule {
	public static final String MODULE_POINT = "modulePoint";
	private LoginModule module;

	public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
		String id = (String) options.get(MODULE_POINT);
		for (IExtension ext : Platform.getExtensionRegistry().getExtensionPoint("com.ibm.rcp.security.auth.loginModule").getExtensions()) {
			if (id != null && (id.equals(ext.getUniqueIdentifier()) || id.equals(ext.getNamespaceIdentifier() + "." + ext.getSimpleIdentifier()))) {
				try {
					module = (LoginModule) ext.getConfigurationElements()[0].createExecutableExtension("class");
				} catch (CoreException e) {
					throw new IllegalStateException("cannot create the login module " + id, e);
				}
			}
		}
		if (module == null)
			throw new IllegalStateException("no login module " + id);
		module.initialize(subject, handler, sharedState, options);
	}

	public boolean login() throws LoginException {
		return module.login();
	}

	public boolean commit() throws LoginException {
		return module.commit();
	}

	public boolean abort() throws LoginException {
		return module.abort();
	}

	public boolean logout() throws LoginException {
		return module.logout();
	}
}
