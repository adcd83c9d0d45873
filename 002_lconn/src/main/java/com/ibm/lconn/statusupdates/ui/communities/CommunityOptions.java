/*
 * Adds to the feed paging options a flag choosing all communities, the default, or only the user's
 * own.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.socnet.client.base.atom.FeedOptions;

public class CommunityOptions extends FeedOptions {

	private boolean _getAll = true;
	
	public CommunityOptions() {
	}
	
	public void setAll(boolean v) {
		_getAll = v;
	}
	
	public boolean getAll() {
		return _getAll;
	}
}
