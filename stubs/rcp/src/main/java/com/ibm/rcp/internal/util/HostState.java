// Stand-in helper: the desktop host's state folder (accounts, policy file), which the host launcher
// sets as the instance area; the system property rcp.state.folder overrides it.
package com.ibm.rcp.internal.util;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class HostState {
	public static File folder() {
		String dir = System.getProperty("rcp.state.folder");
		if (dir == null) {
			Location l = Platform.isRunning() ? Platform.getInstanceLocation() : null;
			dir = l != null && l.getURL() != null ? l.getURL().getPath()
					: System.getProperty("user.home") + "/.lconn-desktop";
		}
		File f = new File(dir);
		f.mkdirs();
		return f;
	}
}
