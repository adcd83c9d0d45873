/*
 * Declares a person leaf: external ID and display name are read-only, and email address is
 * settable.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

public interface Person extends EventObjectLeafSerializer {
	public String getExtID();
	public String getDisplayName();
	public String getEmailAddress();
	public void setEmailAddress(String emailAddress);
}
