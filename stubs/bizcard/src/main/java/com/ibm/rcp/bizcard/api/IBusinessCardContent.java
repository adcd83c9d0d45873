// Stand-in for the desktop host's business-card API: what a provider answers for a person.
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.data.IBCData;

public interface IBusinessCardContent {
	IBCData getContent();

	IBusinessCardLink[] getLinks();

	/** True when the aggregator should keep this content in its cache. */
	boolean updateCache();
}
