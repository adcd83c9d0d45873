/*
 * Gives every community entry the same activator icon; the entry is not read.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import org.eclipse.swt.graphics.Image;

public class ComUtil {
	public static Image getIcon(CommunityEntry chat) {
		return StatusUpdatesActivator.getImage("icon_community");
	}
}
