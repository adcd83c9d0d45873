// Stand-in for the desktop host's launcher listener: told before and after an item of the launch menu
// is launched (LauncherManager.launch); clearing LauncherEvent.doIt before stops the item's own launch.
package com.ibm.rcp.ui.launcher;

public interface ILauncherListener {
	void preLaunchItem(LauncherEvent event);

	void postLaunchItem(LauncherEvent event);

	void preLaunchItemInNewWindow(LauncherEvent event);

	void postLaunchItemInNewWindow(LauncherEvent event);
}
