// Example, not a stand-in: the part of the desktop host's other plug-ins (not in this project) that
// calls 006_service's facade LCDelegate. Its menu item Host > Services Example... opens a window that
// takes a profile search and a bookmark's title and URL and, for the saved Connections account, shows
// what each call of the facade gave, or the error it threw. A cloud account (auth type SmartCloud)
// logs in through 007_smartcloud's login chain.
package stubs.servicesexample;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.service.LCDelegate;
import com.ibm.lconn.client.service.data.FileSizeConfig;
import com.ibm.lconn.client.service.data.VCard;
import com.ibm.lconn.client.service.helper.ActivitiesAccountsHelper;
import com.ibm.lconn.client.service.internal.ServiceBase;
import com.ibm.rcp.accounts.DefaultCookieHandler;
import com.ibm.rcp.security.auth.HttpCookie;

import java.net.URI;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.handlers.HandlerUtil;

public class ServicesExample extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		new Window(HandlerUtil.getActiveShell(event)).open();
		return null;
	}

	/** Calls the facade for the saved account; one line per call: its result or its error. */
	public static String report(String query, String title, String url) {
		LCDelegate d = LCDelegate.getInstance();
		StringBuilder out = new StringBuilder();
		line(out, "loginForConnectivity()", d::loginForConnectivity);
		line(out, "relogin()", () -> { d.relogin(); return "done"; });
		// the session the login left: the host's cookies for the server (a cloud login's tokens among them)
		line(out, "the host's cookies for the server", () -> {
			TreeSet<String> names = new TreeSet<>();
			for (HttpCookie c : DefaultCookieHandler.getInstance().getCookieStore().get(new URI(AccountsHelper.getDefault().getServerName())))
				names.add(c.getName());
			return names;
		});
		line(out, "reloadServiceUrls()", () -> { d.reloadServiceUrls(); return "done"; });
		// the activities accounts read again from the accounts just saved; the first is the current one
		ActivitiesAccountsHelper.reset(false);
		for (int i = 0; i < ActivitiesAccountsHelper.getTagsCount(); i++) {
			int tag = i;
			line(out, "activities account \"" + ActivitiesAccountsHelper.getTagByIndex(i) + "\"", () -> ActivitiesAccountsHelper
					.getServerNameByTagIndex(tag) + ", user " + ActivitiesAccountsHelper.getUserNameByTagIndex(tag));
		}
		line(out, "current activities server", ActivitiesAccountsHelper::getCurrentActivitiesUrl);
		String user = AccountsHelper.getDefault().getUserName();
		for (ServiceBase s : new ServiceBase[] { d.getActivityService(), d.getBlogService(), d.getCommunitiesService(),
				d.getDogearService(), d.getProfileService() }) {
			line(out, s.getClass().getSimpleName() + ".getBaseUrl()", s::getBaseUrl);
			line(out, s.getClass().getSimpleName() + ".getPersonalizedWebUrl(" + user + ")", () -> s.getPersonalizedWebUrl(user));
		}
		line(out, "persistFileSizeConfigFromServer(), getFileSizeConfig()", () -> {
			LCDelegate.persistFileSizeConfigFromServer();
			for (Job j : Job.getJobManager().find(null))
				if ("File Size Config".equals(j.getName()))
					j.join();
			FileSizeConfig c = LCDelegate.getFileSizeConfig();
			return "limit " + c.getFileSizeLimit() + " bytes, extensions " + c.getExtensions();
		});
		line(out, "searchProfiles(\"" + query + "\", 1)", () -> {
			StringBuilder people = new StringBuilder();
			for (VCard v : d.getProfileService().searchProfiles(query, 1))
				people.append("\n    ").append(v.getName()).append(" <").append(v.getEmail()).append(">, ")
						.append(v.getTitle()).append(", ").append(v.getOrg());
			return people.length() == 0 ? "nobody" : people;
		});
		line(out, "addBookmark(\"" + title + "\", \"" + url + "\", ...)", () -> {
			d.getDogearService().addBookmark(title, url, null, "", false);
			return "done (the Bookmarks dialog tells how it went)";
		});
		return out.toString();
	}

	private static void line(StringBuilder out, String call, Callable<Object> result) {
		Object r;
		try {
			r = result.call();
		} catch (Throwable e) {
			r = "failed: " + e;
		}
		out.append(call).append(": ").append(r).append('\n');
	}

	/** The example's window: the user's input, Run, and the report. */
	static class Window extends Dialog {
		private Text query, title, url, report;

		Window(Shell parent) {
			super(parent);
			// modeless: a cloud login's browser window takes input while it is open
			setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
			setBlockOnOpen(false);
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Services Example");
		}

		protected Control createDialogArea(Composite parent) {
			Composite c = (Composite) super.createDialogArea(parent);
			c.setLayout(new GridLayout(2, false));
			query = field(c, "Search profiles for:");
			title = field(c, "Bookmark title:");
			url = field(c, "Bookmark URL:");
			report = new Text(c, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
			GridData g = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			g.widthHint = 800;
			g.heightHint = 450;
			report.setLayoutData(g);
			return c;
		}

		private static Text field(Composite c, String label) {
			new Label(c, SWT.NONE).setText(label);
			Text t = new Text(c, SWT.BORDER);
			t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			return t;
		}

		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, "&Run", true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		}

		/** Runs the calls off the UI thread (a login may show a window) and shows the report. */
		protected void okPressed() {
			String q = query.getText(), t = title.getText(), u = url.getText();
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			report.setText("Running...");
			new Thread(() -> {
				String r = report(q, t, u);
				report.getDisplay().asyncExec(() -> {
					if (!report.isDisposed()) {
						report.setText(r);
						getButton(IDialogConstants.OK_ID).setEnabled(true);
					}
				});
			}, "Services Example").start();
		}
	}
}
