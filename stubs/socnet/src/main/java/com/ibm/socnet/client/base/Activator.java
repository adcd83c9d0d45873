// Stand-in for the desktop host's social-network client base plug-in: its preferences ("server")
// and INIT_EXEC, set once the plug-in has started.
package com.ibm.socnet.client.base;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.socnet.client.base";
	public static boolean INIT_EXEC = false;

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		INIT_EXEC = true;
	}

	public static Activator getDefault() {
		return plugin;
	}
}
