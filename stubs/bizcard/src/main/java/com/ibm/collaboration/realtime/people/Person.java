// Stand-in for the chat client's API: a contact, a live name with its directory entry.
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.rcp.realtime.livenames.LiveName;

public interface Person extends LiveName {
	DirectoryInfo getDirectoryInfo();
}
