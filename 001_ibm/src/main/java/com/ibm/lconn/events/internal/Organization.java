/*
 * Declares an organization leaf whose ID is read-only and whose name can be changed.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

public interface Organization extends EventObjectLeafSerializer {
	public String getID();
	public String getName();
	public void setName(String name);
}
