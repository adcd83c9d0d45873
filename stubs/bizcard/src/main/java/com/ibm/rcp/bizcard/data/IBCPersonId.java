// Stand-in for the desktop host's business-card API: the identifiers of one person (email, notesId, stid, name, ...).
package com.ibm.rcp.bizcard.data;

public interface IBCPersonId {
	Object get(String key);

	void set(String key, Object value);

	Object getDisplayName();

	Object getFirstAvailableID();
}
