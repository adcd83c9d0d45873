// Stand-in for the desktop host's social-network API: a part's server setting, registered at
// com.ibm.socnet.client.base.preferenceSetting and run by the host's preference page.
package com.ibm.socnet.client.base;

import org.eclipse.swt.widgets.Composite;

public interface SocNetPreferenceSetting {
	String defaultServer();

	String getMyId();

	String getUrl();

	boolean hasGetMyId();

	boolean hasPreference();

	void updateServer(LcAccount account);

	boolean usesNetwork();

	/** Null when the value is valid, else the message to show. */
	String validate(String value);

	Object addPreference(Composite parent);

	void setDefault(Object customPane);

	void updatePreference(Object customPane);
}
