// Stand-in for the desktop host's URL launcher item (element urlLaunchItem of the point
// com.ibm.rcp.ui.launcherSet): launching opens its url attribute in the host's default browser.
package com.ibm.rcp.ui.launcher;

import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;

public class UrlLauncherContributionItem extends LauncherContributionItem {
	public String getUrl() {
		return element.getAttribute("url");
	}

	public void launch(int accelerator) {
		BrowserLauncher.getLauncher().launchURLasDefault(getUrl());
	}
}
