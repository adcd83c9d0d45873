// Stand-in for the desktop host's built-in login configurations of the form and HTTP auth types an
// account may have (J2EE-FORM, TAM-FORM, SM-FORM, SAM-FORM, HTTP, DOMINO-SSO, OS-CRED): each runs
// FormLoginModule.
package com.ibm.rcp.security.auth.internal;

import java.util.Map;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;

public class FormLoginConfigProvider extends Configuration {
	private static final Set<String> TYPES = Set.of("J2EE-FORM", "TAM-FORM", "SM-FORM", "SAM-FORM", "HTTP", "DOMINO-SSO", "OS-CRED");

	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		if (!TYPES.contains(name))
			return null;
		return new AppConfigurationEntry[] {
				new AppConfigurationEntry(FormLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED, Map.of()) };
	}
}
