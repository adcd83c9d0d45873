// Stand-in for the desktop host's business-card API: a person id kept as a map of its identifiers.
package com.ibm.rcp.bizcard.data;

public class BCPersonIDimpl extends BCDataImpl implements IBCPersonId {

	public Object getDisplayName() {
		return get("name");
	}

	/** The first identifier set, in the order email, notesId, stid. */
	public Object getFirstAvailableID() {
		for (String k : new String[] { "email", "notesId", "stid" })
			if (get(k) != null && !"".equals(get(k)))
				return get(k);
		return null;
	}
}
