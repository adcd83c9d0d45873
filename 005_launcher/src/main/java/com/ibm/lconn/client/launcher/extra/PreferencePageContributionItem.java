package com.ibm.lconn.client.launcher.extra;

import com.ibm.rcp.ui.launcher.LauncherContributionItem;

import org.eclipse.core.commands.Command;

/**
 * Launcher item type for the preference page link; getCommand returns null, so no command is
 * bound.
 */
public class PreferencePageContributionItem extends LauncherContributionItem {
    /**
	 * Contribution item type for the launcher item that links to the
	 * Connections preference page
	 */

    final static String PREFERENCE_ITEM_COMMAND_ID = "com.ibm.rcp.launcher.tests.testURICommand";

    public Command getCommand() {
        return null;
    }
}
