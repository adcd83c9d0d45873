// Stand-in for the desktop host's browser launcher: opens a URL with the system's program for it
// (SWT Program; external) and remembers the URLs it was asked to open that way, or in the host's
// browser view (BrowserView; embedded, which is also the host's default).
package com.ibm.rcp.ui.browser.launcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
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

	public void launchURLasDefault(String url) {
		launchURLasEmbedded(url, null, null);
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
				Logger.getLogger(BrowserLauncher.class.getName()).warning("cannot show " + url + ": " + e);
			}
		});
	}

	/** The URLs opened in the external browser so far, oldest first. */
	public List<String> getLaunched() {
		return launched;
	}
}
