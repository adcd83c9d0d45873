/*
 * Opens business-card links with the platform's default program for the URL. When the class loads,
 * it reads a browser preference from the managed settings scope, defaulting to "external".
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.rcp.bizcard.api.IUtilities;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import org.eclipse.swt.program.Program;

public class ProfileLinkUtilities implements IUtilities{

	private static String browserSetting = "";
	static {
	    ManagedSettingsScope msSettingsScope = new ManagedSettingsScope();
        browserSetting = msSettingsScope.getNode("com.ibm.lconn.client.base").get("connections.browser.preferences", "external");
	}

    /**
	 * Opens the given link with the system's default program.
	 * 
	 * @see IUtilities
	 */
	public void openUrl(String link) {
        Program.launch(link);
	}	
	
}
