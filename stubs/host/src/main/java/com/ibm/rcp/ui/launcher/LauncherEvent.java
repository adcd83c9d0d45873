// Stand-in for the desktop host's launch event: the item being launched; a listener sets doIt to false
// before the launch to do it itself.
package com.ibm.rcp.ui.launcher;

public class LauncherEvent {
	public boolean doIt = true;

	private final LauncherContributionItem item;

	public LauncherEvent(LauncherContributionItem item) {
		this.item = item;
	}

	public LauncherContributionItem getLauncherContributionItem() {
		return item;
	}
}
