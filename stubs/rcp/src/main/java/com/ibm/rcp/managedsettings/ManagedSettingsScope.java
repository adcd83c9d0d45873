// Stand-in for the desktop host's managed settings (the administrator's policy): read-only
// preference nodes filled from the policy file, lines "<node id>/<key>=<value>" in
// <state folder>/policy.properties or the file named by the system property rcp.managedsettings.file.
package com.ibm.rcp.managedsettings;

import com.ibm.rcp.internal.util.HostState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public class ManagedSettingsScope implements IScopeContext {
	public static final String SCOPE = "managedsettings";

	public String getName() {
		return SCOPE;
	}

	public IPath getLocation() {
		return null;
	}

	/** The policy's node for the id, read from the policy file again on every call. */
	public IEclipsePreferences getNode(String id) {
		IEclipsePreferences node = (IEclipsePreferences) Platform.getPreferencesService().getRootNode().node(SCOPE).node(id);
		synchronized (ManagedSettingsScope.class) {
			try {
				node.clear();
			} catch (BackingStoreException e) {
				// an in-memory node does not fail
			}
			String prefix = id + "/";
			for (String k : policy().stringPropertyNames())
				if (k.startsWith(prefix))
					node.put(k.substring(prefix.length()), policy.getProperty(k));
		}
		return node;
	}

	private static Properties policy;

	private static Properties policy() {
		String name = System.getProperty("rcp.managedsettings.file");
		File f = name != null ? new File(name) : new File(HostState.folder(), "policy.properties");
		Properties p = new Properties();
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				// an unreadable policy file is no policy
			}
		}
		policy = p;
		return p;
	}
}
