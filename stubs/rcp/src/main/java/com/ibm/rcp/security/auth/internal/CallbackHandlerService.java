// Stand-in for the desktop host's callback handler service: the login prompt (callback handler)
// contributed for a login configuration name (point com.ibm.rcp.security.auth.callbackHandler).
package com.ibm.rcp.security.auth.internal;

import javax.security.auth.callback.CallbackHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class CallbackHandlerService {
	/** A new handler of the configuration, or null when none is contributed. */
	public CallbackHandler createByConfigurationName(String name) {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.rcp.security.auth.callbackHandler"))
			if (name.equals(e.getAttribute("configName")))
				try {
					return (CallbackHandler) e.createExecutableExtension("class");
				} catch (CoreException x) {
					throw new IllegalStateException(x);
				}
		return null;
	}
}
