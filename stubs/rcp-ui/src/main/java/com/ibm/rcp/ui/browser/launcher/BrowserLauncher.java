// Stand-in for the desktop host's external browser launcher: opens a URL with the system's
// program for it (SWT Program) and remembers the URLs it was asked to open.
package com.ibm.rcp.ui.browser.launcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.PlatformUI;

public class BrowserLauncher {
	private static final BrowserLauncher launcher = new BrowserLauncher();
	private final List<String> launched = new CopyOnWriteArrayList<>();

	public static BrowserLauncher getLauncher() {
		return launcher;
	}

	public void launchURLasExternal(String url) {
		if (url == null || url.isEmpty())
			throw new IllegalArgumentException("no URL");
		launched.add(url);
		Logger.getLogger(BrowserLauncher.class.getName()).info("open in the external browser: " + url);
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> Program.launch(url));
	}

	/** The URLs opened so far, oldest first. */
	public List<String> getLaunched() {
		return launched;
	}
}
