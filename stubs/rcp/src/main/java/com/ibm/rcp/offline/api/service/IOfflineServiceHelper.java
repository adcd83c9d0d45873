// Stand-in for the desktop host's offline API: the registration of one INetworkAware.
package com.ibm.rcp.offline.api.service;

public interface IOfflineServiceHelper {
	INetworkAware getNetworkAware();
}
