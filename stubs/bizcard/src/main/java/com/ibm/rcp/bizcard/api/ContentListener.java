// Stand-in for the desktop host's business-card API: told by a provider when a person's live status changed.
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.data.IBCPersonId;

public interface ContentListener {
	void liveStatusChanged(IBCPersonId personId, IBusinessCardContent content, IBusinessCardContentProvider provider);
}
