// Stand-in for the desktop host's business-card API: a provider registered at the extension point com.ibm.rcp.bizcard.provider.
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.data.IBCPersonId;

public interface IBusinessCardContentProvider {
	String resolveEmailId(IBCPersonId personId, ContentListener listener);

	IBusinessCardContent getContent(IBCPersonId personId, ContentListener listener);

	IBusinessCardContent getLiveStatus(IBCPersonId personId, ContentListener listener);

	/** The person's card was closed. */
	void close(IBCPersonId personId);
}
