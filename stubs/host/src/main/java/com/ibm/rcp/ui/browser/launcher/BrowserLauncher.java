// Stand-in for the desktop host's browser launcher: opens a URL in the host's browser view (embedded;
// also the host's default) or in the system's browser (external: the command line in the system
// property rcp.browser.command with the URL added as its last argument, else the desktop's handler for
// URLs).
package com.ibm.rcp.ui.browser.launcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class BrowserLauncher {
	private static final BrowserLauncher launcher = new BrowserLauncher();

	public static BrowserLauncher getLauncher() {
		return launcher;
	}

	public void launchURLasDefault(String url) {
		launchURLasEmbedded(url, null, null);
	}

	public void launchURLasExternal(String url) {
		String command = System.getProperty("rcp.browser.command");
		if (command != null) {
			List<String> line = new ArrayList<>(List.of(command.trim().split("\\s+")));
			line.add(url);
			try {
				new ProcessBuilder(line).inheritIO().start();
			} catch (IOException e) {
				log("cannot run the browser " + command, e);
			}
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			if (!Program.launch(url))
				log("no browser of the system opens " + url, null);
		});
	}

	/** Shows the URL in the host's browser view: the one of the id (null: the shared one), titled name. */
	public void launchURLasEmbedded(String url, String id, String name) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			try {
				BrowserView view = (BrowserView) window.getActivePage().showView(BrowserView.ID, id, IWorkbenchPage.VIEW_ACTIVATE);
				view.open(url, name);
			} catch (PartInitException | RuntimeException e) {
				log("cannot show " + url, e);
			}
		});
	}

	static void log(String message, Throwable t) {
		ILog.of(Platform.getBundle("stubs.host")).warn(message, t);
	}
}
