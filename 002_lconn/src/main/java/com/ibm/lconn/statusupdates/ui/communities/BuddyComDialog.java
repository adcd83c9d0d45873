/*
 * Community-picker dialog: both constructors pass the localized add-group title to
 * CommunityDialog. Its createCustomDialogArea hook, called by BaseDialog while the area is built,
 * adds only the pick-community area.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BuddyComDialog extends CommunityDialog {

	public BuddyComDialog(Shell parent) {
		super(parent,StatusUpdatesActivator.getResourceString("str_dialog_add_group"));
	}
	
	public BuddyComDialog(Shell parent, DisplayData display) {
		super(parent,StatusUpdatesActivator.getResourceString("str_dialog_add_group"), display);
	}

	public void createCustomDialogArea(Composite comp) {
		createPickCommunityArea(comp);
	}
}
