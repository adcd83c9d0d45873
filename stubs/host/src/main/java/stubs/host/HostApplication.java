// Stand-in for the desktop host's application: sets the host's login context up, opens one workbench
// window (menus File, Window with the preferences and views, Host with the host's login and offline
// switches) and logs the host user in once the window is open, as the host does after its start.
//
// System property host.open.preferences: a preference page id to open once the window shows.
package stubs.host;

import com.ibm.rcp.net.http.internal.AccountAuthenticator;
import com.ibm.rcp.offline.internal.OfflineManager;
import com.ibm.rcp.security.auth.internal.LoginContextServiceImpl;
import com.ibm.rcp.ui.launcher.LauncherManager;

import java.net.Authenticator;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class HostApplication implements IApplication {

	/** Set to "true" once the workbench window is open (InHost waits for it). */
	public static final String READY = "stubs.host.ready";

	public Object start(IApplicationContext context) throws Exception {
		LoginContextServiceImpl.getDefault().setEnabled(true);
		Authenticator.setDefault(new AccountAuthenticator());
		registerTrustService();
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new Advisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			System.clearProperty(READY);
			display.dispose();
		}
	}

	/** The host's certificate validation service (an OSGi X509TrustManager): the JVM's default trust. */
	private static void registerTrustService() throws java.security.GeneralSecurityException {
		javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((java.security.KeyStore) null);
		for (javax.net.ssl.TrustManager tm : tmf.getTrustManagers())
			if (tm instanceof javax.net.ssl.X509TrustManager) {
				org.osgi.framework.FrameworkUtil.getBundle(HostApplication.class).getBundleContext()
						.registerService(javax.net.ssl.X509TrustManager.class, (javax.net.ssl.X509TrustManager) tm, null);
				return;
			}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			if (!display.isDisposed())
				PlatformUI.getWorkbench().close();
		});
	}

	static class Advisor extends WorkbenchAdvisor {
		public String getInitialWindowPerspectiveId() {
			return HostPerspective.ID;
		}

		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				public void preWindowOpen() {
					configurer.setInitialSize(new org.eclipse.swt.graphics.Point(1024, 700));
					configurer.setTitle("Desktop host (stand-in)");
					configurer.setShowMenuBar(true);
					configurer.setShowStatusLine(true);
				}

				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer abc) {
					return new Menus(abc);
				}

				public void postWindowOpen() {
					LoginContextServiceImpl.getDefault().login(System.getProperty("user.name"), null);
					System.setProperty(READY, "true");
					String page = System.getProperty("host.open.preferences");
					if (page != null)
						Display.getCurrent().asyncExec(() -> PreferencesUtil.createPreferenceDialogOn(
								configurer.getWindow().getShell(), page, null, null).open());
				}
			};
		}
	}

	static class Menus extends ActionBarAdvisor {
		private IWorkbenchWindow window;

		Menus(IActionBarConfigurer configurer) {
			super(configurer);
		}

		protected void makeActions(IWorkbenchWindow window) {
			this.window = window;
			register(ActionFactory.QUIT.create(window));
			register(ActionFactory.PREFERENCES.create(window));
		}

		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager file = new MenuManager("&File", "file");
			file.add(getAction(ActionFactory.QUIT.getId()));
			MenuManager win = new MenuManager("&Window", "window");
			MenuManager views = new MenuManager("Show &View", "showView");
			views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
			win.add(views);
			win.add(getAction(ActionFactory.PREFERENCES.getId()));
			MenuManager host = new MenuManager("&Host", "host");
			host.add(new Action("Work &Offline", Action.AS_CHECK_BOX) {
				public void run() {
					if (!OfflineManager.getDefault().setOffline(isChecked()))
						setChecked(!isChecked());
				}
			});
			host.add(new Action("Log &In Again") {
				public void run() {
					LoginContextServiceImpl.getDefault().login(System.getProperty("user.name"), null);
				}
			});
			host.add(new Action("Log O&ut") {
				public void run() {
					LoginContextServiceImpl.getDefault().logout();
				}
			});
			menuBar.add(file);
			menuBar.add(win);
			menuBar.add(host);
			menuBar.add(LauncherManager.getInstance().getMenu(window));
		}
	}
}
