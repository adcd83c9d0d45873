// Stand-in for the desktop host's business-card API: the content of a card (name, title, photoUri, profilestatus, ...).
package com.ibm.rcp.bizcard.data;

import java.util.Map;

public interface IBCData {
	Object get(String key);

	void set(String key, Object value);

	Map getMap();
}
