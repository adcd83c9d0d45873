// Stand-in for the desktop host's offline API: registers an INetworkAware with the host's offline manager.
package com.ibm.rcp.offline.api.service;

import com.ibm.rcp.offline.internal.OfflineManager;

public interface IOfflineServiceHelperFactory {
	IOfflineServiceHelperFactory INSTANCE = OfflineManager.getDefault();

	IOfflineServiceHelper create(INetworkAware networkAware);
}
