// Stand-in for the desktop host's chat API: a name shown with its live (online) state.
package com.ibm.rcp.realtime.livenames;

public interface LiveName {
	String getContactId();

	String getDisplayName();

	String getCommunityId();
}
