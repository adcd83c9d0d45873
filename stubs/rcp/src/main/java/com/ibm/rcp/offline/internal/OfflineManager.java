// Stand-in for the desktop host's offline manager: keeps the registered INetworkAware components and
// tells them when the host goes offline or online (the host stand-in's menu calls setOffline).
package com.ibm.rcp.offline.internal;

import com.ibm.rcp.offline.api.service.INetworkAware;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelper;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelperFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfflineManager implements IOfflineServiceHelperFactory {
	private static final OfflineManager INSTANCE = new OfflineManager();
	private final List<INetworkAware> components = new CopyOnWriteArrayList<>();
	private volatile boolean offline;

	public static OfflineManager getDefault() {
		return INSTANCE;
	}

	public IOfflineServiceHelper create(final INetworkAware networkAware) {
		components.add(networkAware);
		return () -> networkAware;
	}

	public boolean isOffline() {
		return offline;
	}

	/** Asks every component; if all agree, the host changes state and tells them. */
	public boolean setOffline(boolean goOffline) {
		if (goOffline == offline)
			return true;
		for (INetworkAware c : components) {
			if (!(goOffline ? c.offlineRequested() : c.onlineRequested())) {
				for (INetworkAware d : components)
					if (goOffline) d.offlineRequestCancelled(); else d.onlineRequestCancelled();
				return false;
			}
		}
		offline = goOffline;
		for (INetworkAware c : components) {
			if (goOffline) c.goOffline(); else c.goOnline();
			c.offlineStateChanged();
		}
		return true;
	}
}
