/*
 * Names an email recipient by display name and address, typed as an EventObjectLeafSerializer.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

/**
 * For email-based notifications
 *
 */
public interface ArbitraryRecipient extends EventObjectLeafSerializer {
	public String getName();

	public String getEmailAddress();
}
