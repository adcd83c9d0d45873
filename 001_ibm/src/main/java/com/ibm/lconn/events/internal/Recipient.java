/*
 * Declares a read-only recipient leaf carrying an external ID plus language and country strings.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

public interface Recipient extends EventObjectLeafSerializer {
	public String getExtId();
	public String getLanguage();
	public String getCountry();
}
