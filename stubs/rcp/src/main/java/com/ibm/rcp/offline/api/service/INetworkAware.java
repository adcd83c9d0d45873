// Stand-in for the desktop host's offline API: a component that follows the host's network state.
package com.ibm.rcp.offline.api.service;

public interface INetworkAware {
	IOfflineServiceHelper getOfflineServiceHelper();
	boolean offlineRequested();
	void offlineRequestCancelled();
	boolean onlineRequested();
	void onlineRequestCancelled();
	void offlineStateChanged();
	void disconnected();
	void goOffline();
	void reconnected();
	void goOnline();
}
