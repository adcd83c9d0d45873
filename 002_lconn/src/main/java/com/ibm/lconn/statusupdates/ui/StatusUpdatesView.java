/*
 * Runs the sidebar's status updates view: a set-status row above an embedded browser that shows
 * either an Atom feed turned into HTML by a bundled XSL (servers below version 4) or OpenSocial
 * content filled in by scripts (version 4 and up). Background jobs find the server version, fetch
 * feeds, poll at the preference rate and rebuild the view menu, while UI jobs carry every widget
 * and browser change back to the UI thread. Clicks on links in the page go through
 * locationChanging, which turns the view's own link schemes into feed switches, comment posts and
 * external launches. Shared mutable state ties these paths together: the current feed and URL, the
 * History stack, the getFeedJob/inProcess pair and the activator's server version. A DOM context
 * menu reads entry data back out of the rendered page.
 */
package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.common.platform.PreferenceHelper;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.CursorUtil;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrExtension;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import com.ibm.lconn.statusupdates.opensocial.model.Author;
import com.ibm.lconn.statusupdates.ui.communities.AddCommunityAction;
import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.html.HTMLDocument;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.statusupdates.opensocial.helper.OpenSocialStatusUpdateHelper;
import com.ibm.rcp.browser.service.DocumentCompleteEvent;
import com.ibm.rcp.browser.service.DocumentCompleteListener;
import com.ibm.rcp.browser.service.LocationEvent;
import com.ibm.rcp.browser.service.LocationListener;
import com.ibm.rcp.browser.service.SecuritySettings;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLElement;
import com.ibm.lconn.statusupdates.ui.communities.CommunityEntry;
import com.ibm.socnet.client.base.atom.FeedException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import com.ibm.lconn.client.bizcard.service.MemberProfile;
import com.ibm.lconn.statusupdates.opensocial.helper.FileHelper;
import com.ibm.lconn.statusupdates.opensocial.network.CommunityStub;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicReference;
import org.eclipse.swt.program.Program;
import com.ibm.lconn.client.base.exception.AuthorizationException;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;
import org.eclipse.jface.action.ActionContributionItem;
import com.ibm.lconn.statusupdates.Utilities;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.w3c.dom.NamedNodeMap;
import com.ibm.lconn.statusupdates.ImageHelper;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import com.ibm.lconn.client.base.common.platform.ConnectionsAccountLoginListener;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;

/**
 * Sidebar view that shows the user's status and the status updates feed.
 */
/**
 * @see org.eclipse.ui.part.ViewPart
 */
@SuppressWarnings("restriction")
public class StatusUpdatesView extends ViewPart 
{

	/* History provider */
	public enum History {
		/**
		 * The single constant gives one navigation stack for every caller, and the list is static,
		 * so all state lives in _history and goes away only through clearHistory. The top entry is
		 * the page to return to: getFeedContent passes it to the XSL as backUrl, and getFeed and
		 * fetchSocialFeed pop it on a back step.
		 */
		INSTANCE;
		private static ArrayList<String> _history;

		static {
			_history = new ArrayList<String>();
		}

		/* Clear History */
		public void clearHistory() {
			_history.clear();
		}

		/* Add item to History */
		public void addToHistory(String url) {
			// Logs the list before each add. The early branches stop the stack from growing with
			// repeats and seed an empty stack with a feed name instead of a URL. For example, with
			// an empty history, both addToHistory("") and a URL containing "userid=back" store
			// getCurrentFeedName(), and a later back step in fetchSocialFeed reads that first
			// entry as a feed name.
			printHistory();

			// A URL equal to the current top is dropped, so repeated clicks on one link push it
			// only once; equal entries lower in the stack are still allowed.
			if (_history.size() > 0 && _history.get(_history.size() - 1).equals(url)) { /* DO NOT ADD */
				return;
			} else if ((url.equals("") || url.trim().equals(""))
					&& _history.size() == 0) { /* Add Current Feed */
				_history.add(StatusUpdatesView.instance.getCurrentFeedName());
				return;
			} else if (_history.size() == 0 && url.contains("userid=back")) { /* ADD Current Feed - Back */
				_history.add(StatusUpdatesView.instance.getCurrentFeedName());
				return;
			}

			_history.add(url);
		}

		/* Print All items in History */
		public void printHistory() {
			// Writes the size and every entry through printthis, and at FINEST also to the plugin
			// logger; it changes nothing.
			StatusUpdatesActivator.printthis("SIZE :: " + this.getSize());
			Logger outerlog=StatusUpdatesActivator.getLogger();
			for (String _url : _history) {
				StatusUpdatesActivator.printthis("URL -->" + _url);
				if(outerlog.isLoggable(Level.FINEST)){
				outerlog.log(java.util.logging.Level.FINEST, "URL -->" + _url);
					}
			}
		}

		/* Get Last item from History */
		public String getLastUrlFromHistory() {
			// Returns the top entry, or "" when the stack is empty: get(-1) throws, and the catch
			// turns any failure into the empty string.
			String url = "";
			try {
				url = _history.get(this.getSize() - 1);
			} catch (Exception _e) {
				url = "";
			}
			return url;
		}
		/* Get History size */
		public int getSize() {
			return _history.size();
		}

		/* Get particular item from history */
		public String get(int i) {
			// No bounds check here; callers guard with getSize first, as getFeed and
			// fetchSocialFeed do before they read the top or second-to-top entry.
			return _history.get(i);
		}

		/* Remove particular item */
		public void remove(int i) {
			// Index-based removal with no bounds check; callers remove the top by passing
			// getSize() - 1 after checking that the stack is non-empty.
			_history.remove(i);
		}
	}

	/**
	 * When true, getFeedContent copies each feed into memory, rebuilds the transformer on every
	 * call and prints the XSL parameters and the transformed HTML to standard output; setText also
	 * prints the text it shows.
	 */
	static boolean debugEnabled =false;

	/**
	 * Feed chosen from the menu, or null when the view shows a location held in currfeedurl
	 * instead. getCurrentFeed prefers it over currfeedurl, and refreshContent uses its server
	 * version to pick the Atom or the OpenSocial path.
	 */
	private StatusUpdatrFeedr currentFeed = null; /*
	 * Currently selected feed. Start with user information
	 * as default.
	 */
	private Action showPreferences;

	/*
	 * Polling thread
	 */
	private Job pollingJob;
	/**
	 * The most recent content-loading job. getFeed, fetchFeed, fetchSocialFeed and refreshContent
	 * cancel it before they schedule a replacement, and getFeed's job clears inProcess only while
	 * it is still the job held here.
	 */
	private Job getFeedJob;
	/**
	 * Checked at the start of each polling run. cancelPolling and any explicit navigation set it,
	 * so a run that has already been picked up does no work; update clears it when it reschedules.
	 */
	private boolean pollingCancelled = false;
	/**
	 * Guard shared by the Atom feed jobs: a job does its work only if it can switch this from
	 * false to true, and a caller that cancels getFeedJob resets it first so the replacement can
	 * start. Results are shown only while it is still true, so a superseded job that finishes late
	 * does not overwrite newer content.
	 */
	private boolean inProcess = false;

	/*
	 * Controls
	 */
	private static StatusUpdatesView instance;
	/**
	 * Created in createPartControl. Code reached from the constructor's jobs checks it for null
	 * because those jobs can run before the part control exists.
	 */
	private SetStatusComposite setStatus;
	private Object browser;
	private Method setText = null;
	/**
	 * Compiled XSL, cached on the first getFeedContent call and reused while debugEnabled is
	 * false, so the stylesheet chosen from the font flags on that first call stays in effect.
	 */
	private Transformer transformer = null;

	/**
	 * Set once in the constructor from now, which is also fixed at construction, so the timestamp
	 * parameter handed to the XSL stays the same for the life of the view.
	 */
	private static Calendar nowCal = Calendar.getInstance(Locale.getDefault());
	Date now = new Date();
	/**
	 * Loaded from the activator by createMenuActions and updateMenuActions. It stays null until
	 * the extensions are available, which is why every feed lookup below checks it first.
	 */
	private StatusUpdatrExtension[] extensions;
	/**
	 * Location of the page shown when it is not a menu feed. The empty string marks the default
	 * OpenSocial page and null means no location is known. Many paths write it, and
	 * fetchSocialFeed and the polling job read it to reload.
	 */
	private String currfeedurl = null;

	/*
	 * Booleans
	 */
	private boolean createdActions = false;

	/**
	 * Top row holding the set-status composite; it uses a FormLayout while the part's parent uses
	 * a GridLayout.
	 */
	private Composite toolBarComposite = null;
	/**
	 * Subclass that only passes its constructor arguments on to WebBrowser; the view creates its
	 * one browser through it.
	 */
	protected class TokenCompatibleWebBrowser
			extends WebBrowser {
		@SuppressWarnings({ "static-access" })
		TokenCompatibleWebBrowser(Composite parent, int style, String url) {
			super(parent, style, url);
		}
	}

	TokenCompatibleWebBrowser webBrowser = null;
	/**
	 * Static copy of webBrowser, assigned at the end of createPartControl so that other classes
	 * can reach the browser.
	 */
	public static TokenCompatibleWebBrowser _webBrowser = null;
	// Holds current document if set
	HTMLDocument document = null;

	/**
	 * The font in the updates header
	 */
	private Font updatesHeaderFont = null;

	/* Resource strings (translatable) that are used multiple times in the code */
	/*
	 * Localized strings
	 */
	private String openInBrowserMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.openbrowser");
	private String forwardEntryMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.forwardentry");
	private String deleteMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.Delete");
	private String refreshMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.refresh");
	private String addCommentMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.addcomment");
	private String retrieveStatusMessages = StatusUpdatesActivator.getResourceString("str.su.client.retrieve.status.messages");
	private String dialogboxTitle = StatusUpdatesActivator.getResourceString("str.su.client.shelf.title");
	private String deleteOtherUserMessage = StatusUpdatesActivator.getResourceString("error.su.client.delete.other.users.entry");
	private String viewBusinessCardMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.viewbusinesscard");
	private String confirmDeleteEntrydialogboxTitle = StatusUpdatesActivator.getResourceString("str.su.client.confirm.delete.posting.title");
	private String confirmDeleteEntryMessage = StatusUpdatesActivator.getResourceString("str.su.client.confirm.delete.posting.message");
	private String confirmDeleteCommentdialogboxTitle = StatusUpdatesActivator.getResourceString("str.su.client.confirm.delete.comment.title");
	private String confirmDeleteCommentMessage = StatusUpdatesActivator.getResourceString("str.su.client.confirm.delete.comment.message");
	// localized strings handed to the xsl
	private String moreLinkXSLString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.more");
	private String backLinkXSLString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.button.back");
	private String commentLinkXSLString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.one.comment.counter");
	private String commentsLinkXSLString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.comments.counter");
	private String addCommentXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.addcomment");
	private String writeSthXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.writesomething");
	private String commentsOnXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.commentson");
	private String postCommentOnXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.button.postcomment");
	private String networkBoardForXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.title.network.board.for");
	private String theBoardForXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.title.user.board.for");
	private String mynetworkDropDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mynetwork");
	private String myupdatesDrowDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.myupdates");
	private String peopleIAmFollowingForXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow.for");
	private String peopleIAmFollowingDrowDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow");
	/**
	 * Holds one of the three board-title fields by reference, not an equal copy. refreshContent
	 * and setText compare it with == to decide which board to reload, so it must only ever be
	 * assigned one of those fields. The default is the network board.
	 */
	private String boardTitle = networkBoardForXSLLinkString;
	/**
	 * Passed to the XSL unchanged as the titleParseForString parameter.
	 */
	private String titleParseForString = new String("for");
	private String enterCommentString = StatusUpdatesActivator.getResourceString("str.su.client.accessibility.enter.comment");
	private String commentsonString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.commentson");
	private String couldNotConnectToServerTitle = StatusUpdatesActivator.getResourceString("error.su.client.could.not.connect.to.server.title");
	private String couldNotConnectToServerURL = StatusUpdatesActivator.getResourceString("error.su.client.could.not.connect.to.server.url");
	private String checkURL = StatusUpdatesActivator.getResourceString("error.su.client.check.url");
	private String checkURLFirewall = StatusUpdatesActivator.getResourceString("error.su.client.check.url.firewall");
	private String couldNotConnectToServerUsernamePassword = StatusUpdatesActivator.getResourceString("error.su.client.could.not.connect.to.server.username.password");
	private String updateServerSettings = StatusUpdatesActivator.getResourceString("error.su.client.update.server.settings");
	private String updateServerSettingsPreferences = StatusUpdatesActivator.getResourceString("error.su.client.update.server.settings.preferences");
	private String showPreferencesLink = StatusUpdatesActivator.getResourceString("str.su.client.link.show.preferences");
 // default is the network board
	private String errorIconTooltip = StatusUpdatesActivator.getResourceString("str.su.client.accessibility.error.icon.tooltip");
	private String navigateBackWarning = StatusUpdatesActivator.getResourceString("str.su.client.navigate.back.warning");
	private String couldNotPerformAction = StatusUpdatesActivator.getResourceString("error.su.client.authorization.community.error");
	private String jobNameServerConfig = StatusUpdatesActivator.getResourceString("str.su.job.name.getversion");
	private String jobNameUpdateMenu = StatusUpdatesActivator.getResourceString("str.su.job.name.updatemenu");
	private String jobNamePostComment = StatusUpdatesActivator.getResourceString("str.su.job.name.postcomment");
	private String jobNameGetOpenSocialFeed = StatusUpdatesActivator.getResourceString("str.su.job.name.getopensocial");
	private String jobNameUpdateBoard = StatusUpdatesActivator.getResourceString("str.su.job.name.updateboard");
	private String jobNameReconnect = StatusUpdatesActivator.getResourceString("str.su.job.name.reconnect");
	private String jobNameGetConnections = StatusUpdatesActivator.getResourceString("str.su.job.name.getcommunities");
	private String jobNameStartTasks = StatusUpdatesActivator.getResourceString("str.su.job.name.starttasks");
	private String jobNameDeleteEntry = StatusUpdatesActivator.getResourceString("str.su.job.name.deleteentry");

	/*
	 * Accessibility settings
	 */
	public boolean useHighContrastBlack = false;
	/**
	 * These flags are set in createPartControl from the system font height. getFeedContent, the
	 * placeholder and the error pages test them in a fixed order with high contrast first, so the
	 * earliest true flag wins.
	 */
	public boolean useHighContrastBlackLarge = false;
	public boolean useHighContrastBlackExtraLarge = false;
	public boolean useLargeFont = false;
	public boolean useExtraLargeFont = false;
	/**
	 * Position of the highlighted entry for arrow-key navigation. A mousedown sets it from the
	 * clicked entry's id, the arrow keys move it by one, and uncheckOthers resets it to 0 when the
	 * feed changes.
	 */
	private int keyboardUpDownIndex = 0;
	/**
	 * Version string such as "3.0.1" or "4.0.0" set by the version job and replaced by
	 * updateMenuActions. createMenuActions and updateMenuActions compare it with exact strings to
	 * decide whether the people-I-follow action is offered.
	 */
	String serverVersion = null;
	/**
	 * Last string produced by translateTimestamp, kept so
	 * getParentEntryFeedAndNotifyCommentUsingEmail can read it later.
	 */
	static String TransformeddateTime = null;
	/**
	 * Last location seen by locationChanging. It is static, and fetchSocialFeed also rewrites it
	 * when it restores a page from the history.
	 */
	private static String _location = "";
	private StatusUpdatrFeedr[] feeds = null;
    // Keep the logged in user info
	private static Author loggedinUser = new Author(false);
	/**
	 * Shown in the status row while refreshContent loads, before the real status arrives.
	 */
	private String defaultStatusMessage = StatusUpdatesActivator.getResourceString("str.su.client.default.status.message");
	/**
	 * Status-row text shown while a specific user's board is displayed; the next field is the same
	 * for a community board.
	 */
	private final String userspecificstatusmessage = StatusUpdatesActivator.getResourceString("str.su.client.user.status.message");
	private final String communityspecificstatusmessage = StatusUpdatesActivator.getResourceString("str.su.client.comm.status.message");
	/** Feed menu actions created for the current server version. */
	ArrayList actionMenus = new ArrayList<>(10);
	boolean isCommentPage = false;
	// right-to-left orientation (bidi)
	/** True when the default window orientation is right to left (SWT.RIGHT_TO_LEFT). */
	// Is the Locale right to left
	public static final boolean isRTL = Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT;
	/**
	 * Menu manager saved by setMenuManager, so that preference listeners running later can rebuild
	 * the menu through getMenuManager.
	 */
	IMenuManager appMenuManager = null;
	/**
	 * Set once updateMenuActions has built the actions on its below-version-3 path; the connection
	 * listener and reconnectSidebar reset it so the next run builds them again.
	 */
	private boolean updatedActions = false;

	/**
	 * Runs before createPartControl, so the jobs scheduled here can finish while setStatus and the
	 * browser are still null. Registering the static instance first lets History and other classes
	 * reach this view from any thread.
	 */
	public StatusUpdatesView() {
		StatusUpdatesView.instance = this;
		
		Logger logger=StatusUpdatesActivator.getLogger();
		
		if(logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, "constructor StatusUpdatesView rtl view is "+isRTL);

		// Resolves the server version once the account allows network calls. A managed
		// "force.uimode" of v3 or v4 overrides detection. Otherwise a version of 851 or lower from
		// PreferenceHelper means "3.0.1", and higher values read the server config with "4.0.0" as
		// the default.
		_versionjob=new Job(jobNameServerConfig) {
			// determines the server version and the initial feed url
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// With no enabled account, or after the user cancelled login, the job ends without
				// touching the version, so every version check keeps the value it had.
				if(issueNetworkCalls() == false)
					return Status.OK_STATUS;

				// Read from the managed settings node of this plugin; a missing key reads as
				// "default", which leaves detection to the branch below.
				String uimode = new ManagedSettingsScope().getNode("com.ibm.lconn.statusupdates").get("force.uimode","default");
				
				if (uimode!=null && !uimode.equals("default")) {
					if(uimode.equals("v3")) {
						serverVersion="3.0.1";
					} else if (uimode.equals("v4")) {
						serverVersion="4.0.0";
					}
				} else { 
					int ver=PreferenceHelper.getNotesVersion();
					if(ver<=851) {
						serverVersion="3.0.1";
					}
					else{
						serverVersion=ProfileStatusNew.getServerVersionFromConfig();
						if(serverVersion==null)
							serverVersion="4.0.0";
					}
				}
				// The major number is the text before the first dot: "3.0.1" gives 3 and "4.0.0"
				// gives 4. The activator keeps it, and every version check in this class reads it
				// there.
				String vermajor=serverVersion.substring(0,serverVersion.indexOf("."));
				StatusUpdatesActivator._serverVersion.set(Integer.parseInt(vermajor));

				// On version 4 and up the start page is the all-status-updates feed. If that
				// lookup throws, the job first waits for checkIfAccountUpgradeRequired and then
				// asks once more, letting a second failure propagate out of the job.
				if(StatusUpdatesActivator._serverVersion.get() >= 4)
				{
					try {
						currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
					} catch (Exception e) {
						checkIfAccountUpgradeRequired();
						currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
					}
					// setStatus is null when this runs before createPartControl; createMenuActions
					// enables the OpenSocial UI again later for that case.
					if(setStatus!=null)
						setStatus.enableOpenSocialUI();
				}
				else
				{
					if(setStatus!=null)
						setStatus.disableOpenSocialUI();
					// Below version 4 the start page is the my-network feed, and only when a
					// member profile could be loaded.
					if(ProfileStatusNew.getMember()!=null) {
						currfeedurl = ProfileStatus.getMyNetworkUrl();
					}
				}
				return Status.OK_STATUS;
			}};
			_versionjob.setPriority(Job.INTERACTIVE);
			_versionjob.schedule();
			
			// Loads the recent communities for the Recent Communities submenu. The list is read
			// only when that submenu opens, so a late finish just leaves the submenu empty until
			// then.
			_communityJob=new Job(jobNameGetConnections) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if(issueNetworkCalls() == false)
						return Status.OK_STATUS;
					// The action is built with a null argument only to call getListofCommunities.
					AddCommunityAction ad= new AddCommunityAction(null);
					recentCommunities= ad.getListofCommunities();
					return Status.OK_STATUS;
				}
			};
			_communityJob.setPriority(Job.INTERACTIVE);
			_communityJob.schedule();
					
		// get time
		nowCal.setTime(now);
		// prop is already set at this point, because field initializers run before the constructor
		// body; it reloads the user when this plugin's user or profiles preference changes.
		StatusUpdatesActivator.getDefault().getPluginPreferences()
				.addPropertyChangeListener(prop);
		addPropertyChangeListener();

		// Loads the logged-in user's id and name in the background; the delete handler compares
		// entry owners against them.
		refreshUserInformation();

		if(logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, "isRTL was "+isRTL);
			logger.log(Level.INFO, "server version was "+StatusUpdatesActivator._serverVersion.get());
		}
	}

	/* Add Property Listener */
	private void addPropertyChangeListener() 
	{
		// Hooks three other plugins' preferences. Each listener is kept in a field and added only
		// while that field is null, so startuptasks can call this method again without registering
		// twice, and dispose removes them through the same fields.
		Plugin people = Platform.getPlugin("com.ibm.collaboration.realtime.people");
		if( people != null && peopleListener == null)
		{
			people.getPluginPreferences().addPropertyChangeListener(peopleListener = new Preferences.IPropertyChangeListener() {
				public void propertyChange(org.eclipse.core.runtime.Preferences.PropertyChangeEvent event) {
					// A person refresh from the people plugin drops the selected feed, goes back
					// to the my-network URL, then reloads the photo, the content and the user
					// information.
					if (event.getProperty().equals("refreshPerson")) {

						currfeedurl = ProfileStatus.getMyNetworkUrl();
						currentFeed = null;
						updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());
						refreshUserInformation();
					}
				}
			});
		}

			AbstractUIPlugin socnetPlugin = null;
			Plugin socnet = Platform.getPlugin("com.ibm.socnet.client.base");
			// Only an AbstractUIPlugin exposes the preference store used here; any other plugin
			// type leaves this listener unregistered.
			if (socnet instanceof AbstractUIPlugin) {
				socnetPlugin = (AbstractUIPlugin) socnet;
			}

			if (socnetPlugin != null && socnetListener == null) {
				socnetPlugin.getPreferenceStore().addPropertyChangeListener(socnetListener = new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						if (event.getProperty().equals("server.preference.changed")) {
							// The new value is cast to Boolean; only true resets the view, in the
							// same way as the person refresh above.
							boolean isChanged = ((Boolean) event.getNewValue()).booleanValue();
							if (isChanged) {
								currfeedurl = ProfileStatus.getMyNetworkUrl();
								currentFeed = null;
								updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());
								refreshUserInformation();
							}
						}
					}
				});
			}				

			AbstractUIPlugin openactplugin = null;
			Plugin openact= Platform.getPlugin("com.ibm.openactivities.client.common");
			if (openact instanceof AbstractUIPlugin) {
				openactplugin = (AbstractUIPlugin) openact;
			}

			if (openactplugin != null) {
				if (openactListener == null)
				openactplugin.getPreferenceStore().addPropertyChangeListener(openactListener = new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						// A connection setting change reruns the startup work and rebuilds the
						// menu. Setting __changingpreferences here makes fetchSocialFeed skip its
						// work; it becomes false again only when addPropertyChangeListener runs
						// next, which the startup job below does through startuptasks.
						if (event.getProperty().equals("Activity.connect_prop")) {	
							_menuupdated=false;
							// Version before the change. It is compared later with the version the
							// rerun version job produces, to choose between refreshing the user
							// data and rebuilding the menu.
							final int oldversion=StatusUpdatesActivator._serverVersion.get();
							__changingpreferences.set(true);

							Logger outerlog=StatusUpdatesActivator.getLogger();
							if(outerlog.isLoggable(Level.FINER))
							{
								outerlog.log(Level.FINER,"StatusUpdatesView.propertyChange(): event = ", event.getProperty());
								outerlog.log(Level.FINER,"StatusUpdatesView.propertyChange(): __changingpreferences = true");
							}
							// Runs startuptasks off the UI thread: version job, community job,
							// history reset and listener setup.
							Job startuptasks=new Job(jobNameStartTasks) {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									startuptasks();
									return Status.OK_STATUS;
								}
							};
							startuptasks.schedule();																	
							currentFeed = null;
							updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());
							// Read right away, the activator's version usually still holds the old
							// value, because the startup job has only been scheduled; the UI job
							// below reads it again after the version job ends.
							if(currfeedurl != null || (oldversion < 4 && StatusUpdatesActivator._serverVersion.get() < 4 ) )
							{
								updatedActions=false;
								// Two three-second delays, then the UI job checks every three
								// seconds while the version job is running, so the menu is rebuilt
								// only once the new version is known.
								Job j=new Job("jobNameUpdateMenu") {
									@Override
									protected IStatus run(IProgressMonitor monitor) {
										UIJob uijob=new UIJob("updateMenuActions") {
											@Override
											public IStatus runInUIThread(IProgressMonitor monitor) {
												// wait until the server version is known
												if(_versionjob.getState() == Job.RUNNING)
												{
													schedule(3000);
													return Status.OK_STATUS;
												}
												if(oldversion < 4 && StatusUpdatesActivator._serverVersion.get() < 4)
												{
													refreshUserInformation();
												}
												else
												{
													// _menuupdated is static and reset at the top of
													// this listener, so the menu is rebuilt at most once
													// per connection change even if this UI job runs
													// again.
													if(_menuupdated == false)
													{
														updateMenuActions(getMenuManager());
														refreshUserInformation();
													}
													_menuupdated=true;
												}
												// On version 4 and up the feed whose name matches
												// the str.statusupdates resource becomes current and
												// currfeedurl points at the all-updates URL; if
												// several feeds match, the last one wins.
												if(StatusUpdatesActivator._serverVersion.get() >= 4 && extensions != null)
												{
													for(int i=0; i < extensions.length; i++)
													{
														StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
														if(feedrs == null) continue;
														for(int k=0; k < feedrs.length; k++)
														{
															if(feedrs[k].getFeedName().equalsIgnoreCase(
																	Activator.getResourceString("str.statusupdates")))
																{
																currentFeed = feedrs[k];
																currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
																}
														}
													}
												}
												return Status.OK_STATUS;
											}
										};
										uijob.schedule(3000);
										return Status.OK_STATUS;
									}};
									j.schedule(3000);

							}
														
						}
					}
				});
				// Runs at the end of every call to this method, not each time the listener
				// fires.
				__changingpreferences.set(false);
				Logger outerlog=StatusUpdatesActivator.getLogger();
				if(outerlog.isLoggable(Level.FINER))
				{
					outerlog.log(Level.FINER,"StatusUpdatesView.propertyChange(): __changingpreferences = false");
				}
			}	

	}

	/**
	 * Listener on this plugin's preferences: a new "user" string value is used directly, while a
	 * "profiles" change reads the configured profiles user again; other keys are ignored.
	 */
	private Preferences.IPropertyChangeListener prop = new Preferences.IPropertyChangeListener() {
		@Override
		public void propertyChange(Preferences.PropertyChangeEvent event) {
			StatusUpdatesActivator.printthis("properties changed ^^^^^^^%%%%%%%%%%^^^^^^^^^^^^%%%%%%%%%%%%^^^^^^^^^^%%%%%%%");
			if ("user".equals(event
					.getProperty())
					&& event.getNewValue() instanceof String) {
				updateUser((String) event.getNewValue());
			} else if ("profiles".equals(event
					.getProperty())) {
				 updateUser(StatusUpdatesActivator.getDefault()
							.getProfilesUser());
			}
		}

	};

	/**
	 * Whether the last updateMenuActions run found a people-I-follow action; it decides whether
	 * that entry is inserted or removed.
	 */
	private boolean peopleIamFollowingIsAvailable = false;
	private Preferences.IPropertyChangeListener peopleListener = null;
	private IPropertyChangeListener socnetListener = null;
	private IPropertyChangeListener openactListener = null;
	/**
	 * Created in the constructor. The menu UI jobs poll its state and wait while it is RUNNING.
	 */
	private Job _versionjob=null;
	private  Job _communityJob=null;
	/**
	 * List of CommunityEntry objects from _communityJob; while it is null the Recent Communities
	 * submenu opens empty.
	 */
	public ArrayList recentCommunities = null;
	/**
	 * True while a connection change is being handled; fetchSocialFeed returns at once while it is
	 * set.
	 */
	private AtomicBoolean __changingpreferences=new AtomicBoolean(false);	
	private MenuManager _communitymenu = null;
	/**
	 * Static, so it is shared by every instance of the view.
	 */
	static boolean _menuupdated = false;
	//status updates, cursor
	private static CursorUtil cursor = null;

	/*
	 * Menu ids
	 */
	private final String IdForFollowing = "PplIFollowMenuID";
	private final String IdForSU = "StatusUpMenuId";
	private final String IDForComm = "RecentCommMenuId";
	private final String IDForDiscover = "DiscoverMenuId";


	@Override
	public void dispose() {
		// Stops polling and unregisters each listener that was added, looking each plugin up
		// again; a plugin that is gone or is not an AbstractUIPlugin is skipped.
		cancelPolling();
		StatusUpdatesActivator.getDefault().getPluginPreferences()
				.removePropertyChangeListener(prop);
		Plugin people = Platform.getPlugin("com.ibm.collaboration.realtime.people");
		if (people != null && peopleListener != null)
			people.getPluginPreferences().removePropertyChangeListener(peopleListener);
		Plugin socnet = Platform.getPlugin("com.ibm.socnet.client.base");
		if (socnet instanceof AbstractUIPlugin && socnetListener != null)
			((AbstractUIPlugin) socnet).getPreferenceStore().removePropertyChangeListener(socnetListener);
		Plugin openact = Platform.getPlugin("com.ibm.openactivities.client.common");
		if (openact instanceof AbstractUIPlugin && openactListener != null)
			((AbstractUIPlugin) openact).getPreferenceStore().removePropertyChangeListener(openactListener);
		super.dispose();
	}

	
	public void cancelPolling() {
		// The flag is set before cancel so a run that has already started skips its work; the job
		// is then dropped so the next update creates a new one.
		if (pollingJob != null) {
			pollingCancelled  = true;				
			pollingJob.cancel();		
			pollingJob = null;
		}
	}

	
	/**
	 * start or restart polling.  this update cycle is specified by the
	 * time passed since startTime and endTime
	 *  
	 * @param startTime
	 * @param endTime
	 */
	public void startPolling(long startTime, long endTime) {
		// Works in whole minutes through integer division. For example startTime 0 and endTime
		// 900000 give 15 minutes; with a 10-minute rate (600000 ms, so 10) 15 >= 10 and the feed
		// refreshes now, while 5 elapsed minutes would only arm the timer.
		long timeLasted = (endTime - startTime) / 60000;

		long pollingRate = getRefreshRate() / 60000;
		// A rate of less than one minute, including 0, disables polling altogether.
		boolean polling = (pollingRate < 1) ? false : true;
		if (polling) {
			if (timeLasted >= pollingRate) {
				// the time since this.startTime has passed over the polling
				// rate, so kick off now
				startPollingWithInitialRefresh();
			} else {
				// need to wait for a while
				startPollingWithNoInitialRefresh();
			}
		}
	}


	private void startPollingWithInitialRefresh() {
		// Refreshes at once; the Atom path of refreshContent ends in update, which arms the next
		// poll.
		pollingCancelled = false;
		refreshContent();
	}


	private void startPollingWithNoInitialRefresh() {
		// Only arms the timer; the first poll comes one full refresh interval later.
		pollingCancelled = false;
		update();
	}

	public static StatusUpdatesView getInstance() {
		return instance;
	}



	public void updateUser(String userId) {
		// Fetches the photo in a background job, forces a profile refresh, then reloads the feed.
		// userId only selects the photo; the content reload uses the current feed state.
		updateUserProfilePhoto(userId);	
		ProfileStatusNew.refresh(true);
		refreshContent();
	}

	public CursorUtil getCursor() {
		return cursor;
	}


	public void setCursor(CursorUtil cursor) {
		// The cursor field is static, so this sets the one wait cursor shared by every path;
		// callers clear it with setCursor(null) after cancelWaitCursor.
		this.cursor = cursor;
	}

	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		// <start> cursor stuff

		// for showing the progress during initial login 
		if (getCursor()==null) {
			// Only the first creation shows a wait cursor; getFeedContent and the error pages
			// cancel it and clear the field once content or an error page is ready.
			setCursor(new CursorUtil(parent));
			getCursor().showWaitCursor();
		}
		// <end> cursor stuff
		FontData[] fontData = Display.getCurrent().getSystemFont().getFontData();
		// Derives the accessibility flags from the system font height in points. Under high
		// contrast, 8 selects the black theme, 16 or 18 the large one and 23 the extra-large one.
		// Independently, 10 sets useLargeFont and 12 sets useExtraLargeFont. Other heights leave
		// every flag false, and the default stylesheet is used.
		if(Display.getCurrent().getHighContrast()){
			if(fontData[0].getHeight() == 8){
				useHighContrastBlack = true;
			}else if(fontData[0].getHeight() == 18||fontData[0].getHeight() == 16){
				useHighContrastBlackLarge = true;
			}else if(fontData[0].getHeight() == 23){
				useHighContrastBlackExtraLarge = true;
			}
		}
		if(fontData[0].getHeight() == 10){
			useLargeFont = true;
		}
		if(fontData[0].getHeight() == 12){
			useExtraLargeFont = true;
		}
		
		parent.setLayout(new GridLayout());
		parent.setBackground(parent.getBackground());

		// Toolbar row that holds the status composite, laid out across the full width of the part
		// below.
		toolBarComposite = new Composite(parent, 4);

		FormLayout layout = new FormLayout();

		toolBarComposite.setLayout(layout);
		
		// Return is consumed with no action; Tab in either direction is let through, so focus can
		// leave the toolbar row.
		toolBarComposite.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e){
				if (e.detail == SWT.TRAVERSE_RETURN){
					
				}else if (e.detail == SWT.TRAVERSE_TAB_NEXT 
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS){
					//after traversed, the control's focus is set  
					e.doit = true;
				}
			}
		});
		// Built before its layout data is set; the resize listener below packs it again whenever
		// the part changes size.
		setStatus = new SetStatusComposite(toolBarComposite, SWT.NONE);
		
		 toolBarComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)); 
		
		//resize layout after the View is resized
		parent.addControlListener(new ControlListener(){
			public void controlMoved(ControlEvent e)
			{}			
			// Repacks the status row on every resize so its header label and controls fit the new
			// width.
			public void controlResized(ControlEvent e)
			{
				setStatus.pack();
				setStatus.getParent().layout();
			}
		});

		new FormData();
		FormData fdata = new FormData();

		// Pins the status composite 5 pixels from the top and 2 from the left, stretched to the
		// right edge of the toolbar.
		fdata.top = new FormAttachment(0, 5);
		fdata.left = new FormAttachment(0, 2);
		fdata.right = new FormAttachment(100, 0);
		setStatus.setLayoutData(fdata);

		// In a right-to-left locale the browser gets SWT.RIGHT_TO_LEFT; the document listener also
		// sets dir="rtl" on the body of every loaded page.
		if(isRTL)
			webBrowser = new TokenCompatibleWebBrowser(parent, SWT.RIGHT_TO_LEFT, "xulrunner");
		else
			webBrowser = new TokenCompatibleWebBrowser(parent, SWT.NONE,
													"xulrunner");
	    // Starts from a blank page; content arrives later through setText, setUrl or execute.
	    webBrowser.setUrl("about:blank"); 
	    
	    // make sure that the javascript in web browser is enable
	    SecuritySettings overrideSecurity = webBrowser.getSecuritySettings();
	    overrideSecurity.setScriptsPolicy(1);
		overrideSecurity.setEnablePopups(true);
	    
		IContextService contextService = (IContextService) getSite()
				.getService(IContextService.class);
		// Activates the view's key-binding context for this part.
		contextService.activateContext("com.ibm.lconn.statusupdates.context");
		
		//register a part listener
		StatusViewPartListener pl = new StatusViewPartListener();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow()
		.getPartService().addPartListener(pl);
				
		//context menu		
		final CustomizedContextMenuListener listener = new CustomizedContextMenuListener();
		if (webBrowser != null ){
			 // Every navigation the page starts passes through locationChanging; its return value
			 // decides whether the browser follows the link (true) or the view handles it itself
			 // (false).
			 webBrowser.addLocationListener(new LocationListener()
			  	{
			  		public void changed (LocationEvent e) {};
			  		/* here we add the location change filter functionality
			  		 * which is centralized in the locationChanging method */
			  		public void changing (LocationEvent e)
			  		{
			  			e.setDoit(locationChanging(e.getLocation()));
			  		}
			});			
		// remembers the index of the entry that was clicked, for keyboard navigation
		final EventListener mouseListener = new EventListener(){
			// Reads the clicked element's parent attributes and stores the numeric value of "id"
			// (below version 4) or "entrynavid" (version 4 and up) as the keyboard position, so
			// the arrow keys continue from the clicked entry. A non-numeric value is logged and
			// the old index kept.
			public void handleEvent(Event event) {
				HTMLElement elt = (HTMLElement) event.getTarget();
				Node node = elt.getParentNode();
				boolean hasAttribute = false;
				try{
					if (node == null) {
						hasAttribute = false;
					} else {
						hasAttribute = node.hasAttributes();
					}
				}catch(Exception ae){ae.printStackTrace();}
				if(hasAttribute) {	
					try{
						String _key ="id";
				    	if(StatusUpdatesActivator._serverVersion.get()>=4){
				    		_key = "entrynavid";
				    	}
					    for(int i=0; i<node.getAttributes().getLength(); i++){
					    	org.w3c.dom.Node attribute = node.getAttributes().item(i);
					    	if (attribute.getNodeName().equalsIgnoreCase(_key)){
					    		try{
					    		keyboardUpDownIndex = Integer.parseInt(node.getAttributes().item(i).getNodeValue());
					    		}catch(java.lang.NumberFormatException ne){
					    			Logger logger = StatusUpdatesActivator.getLogger();
					    			if (logger.isLoggable(Level.SEVERE)) {
										logger.log(Level.SEVERE, "err.generic", ne); //$NON-NLS-1$
									}
					    		}
					    	}
					    }
						
					}catch(Exception ae){
						StatusUpdatesActivator.printthis("some exception");
					}
			    }
		    	
			}
       };

       
       // Each load first detaches both DOM listeners from the previous document and releases it,
       // so listeners are never left on a replaced page. Only a final completion captures the new
       // document; earlier events leave document null and nothing is attached until the final one.
       DocumentCompleteListener documentListener = new DocumentCompleteListener() {
		public void changed(DocumentCompleteEvent event) {
			//remove listener from previous document
			if(document!=null && document instanceof EventTarget){
				EventTarget t = (EventTarget)document;		
				t.removeEventListener("contextmenu",listener,false);
				t.removeEventListener("mousedown",mouseListener,false);
				webBrowser.releaseDocument(t);
				document = null;
			} 
			  if(event.isFinalComplete()){
				document=event.getDocument();
				HTMLElement body = (HTMLElement) document.getBody();
				// A final document without a body returns before listeners are attached, leaving
				// that page without a context menu until the next load.
				if (body == null) return;
				if(isRTL)
					body.setDir("rtl"); 
			}
				if(document!=null&&document instanceof EventTarget){
					EventTarget t = (EventTarget)document;
				    t.addEventListener("contextmenu",listener,false);
				    t.addEventListener("mousedown",mouseListener,false);
				}		
			}
		}; 
		webBrowser.addDocumentCompleteListener(documentListener);

		// When the browser widget is disposed the same detach and release run, so the DOM document
		// is not held past the widget.
		webBrowser.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e){
				if(document!=null&&document instanceof EventTarget){
					EventTarget t = (EventTarget)document;
					
					t.removeEventListener("contextmenu",listener,false);
					t.removeEventListener("mousedown",mouseListener,false);
					webBrowser.releaseDocument(t);
					document  = null;
				}
			}
		});
		
		
		//focus handle on the browser to support the JAWS.
		webBrowser.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			 // Screen readers get the text of the first element named "title"; if there is none,
			 // or the document is null, the exception falls back to the helper's header title.
			 public void getName (AccessibleEvent e) {
				 try{
				 e.result = document.getElementsByName("title").item(0).getChildNodes().item(0).getNodeValue();
				 }catch(Exception ae){e.result= OpenSocialStatusUpdateHelper._headertitle;}

			};
			
		});
		
		webBrowser.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
			public void getRole(AccessibleControlEvent ae) {
				ae.detail = 41;
			}
		});		
		
		//accessible name and role for the browser composite
		webBrowser.getBrowserComposite().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				try{
				e.result = document.getElementsByName("title").item(0).getChildNodes().item(0).getNodeValue();
				}catch(Exception ae){e.result= OpenSocialStatusUpdateHelper._headertitle;}
			}
		});

		webBrowser.getBrowserComposite().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getRole(AccessibleControlEvent ae) {
				ae.detail = 41;
			}
		});
		
		 // Arrow keys move the highlight over the feed entries. Version 4 pages get highlight
		 // scripts from OpenSocialStatusUpdateHelper; older pages get inline scripts that swap the
		 // blue_background and white_background classes on the elements whose id is the index.
		 // Each script runs in a UIJob scheduled after the index has been updated.
		 webBrowser.getBrowserComposite().addKeyListener(new KeyAdapter() {
		    	public void keyPressed(KeyEvent e) {
				    	if (e.keyCode == SWT.ARROW_UP) {
				    		// Up: for example index 3 targets element 2, and after the job is
				    		// scheduled the index becomes 2.
				    		int pre_currentIndex = keyboardUpDownIndex-1;
				    		String scrollIntoView = "";
				    		
				    		if(StatusUpdatesActivator._serverVersion.get()>=4){
				    			// At index 0 on version 4 nothing happens, so the highlight cannot
				    			// move above the first entry.
				    			if(keyboardUpDownIndex == 0)return;

				    			final String preentryscript2 =OpenSocialStatusUpdateHelper.highlightentry(pre_currentIndex);
				    			final String scrollIntoView2 = new String(new StringBuilder("document.getElementById(").append(pre_currentIndex)
										.append(").scrollIntoView();").append("\n").toString());
								keyboardUpDownIndex = pre_currentIndex;
								UIJob pre_job = new UIJob(
										"createPartControl: highlight previous") {

									public IStatus runInUIThread(
											IProgressMonitor monitor) {
										webBrowser.execute(preentryscript2.concat(preentryscript2.concat(scrollIntoView2)));
										return Status.OK_STATUS;
									}

								};
								pre_job.schedule();  
				    			
				    		}else{
				    		String preentryscript = new String(new StringBuilder("document.getElementById(").append(pre_currentIndex)
							.append(").className='blue_background';").toString());
							String prelstentryscript = new String(new StringBuilder("document.getElementById(").append(keyboardUpDownIndex)
							.append(").className='white_background';").toString());
							
							scrollIntoView = new String(new StringBuilder("document.getElementById(").append(pre_currentIndex)
							.append(").scrollIntoView();").append("\n").toString());
							
							// Below version 4 at index 0, only the highlight and scroll script
							// runs, the current entry's class is not reset, and the index stays at
							// 0.
							if(keyboardUpDownIndex == 0)
							{
								pre_currentIndex = 0;
								final String preentryscript2 = preentryscript;
								final String scrollIntoView2= scrollIntoView;
								
								UIJob pre_job = new UIJob(
										"createPartControl: highlight previous") {

									public IStatus runInUIThread(
											IProgressMonitor monitor) {
										webBrowser.execute(preentryscript2.concat(scrollIntoView2));
										return Status.OK_STATUS;
									}

								};
								pre_job.schedule();
							}else
							{	
								final String preentryscript2 = preentryscript;
								final String prelstentryscript2 = prelstentryscript;
								final String scrollIntoView2= scrollIntoView;
							
								UIJob pre_job = new UIJob(
										"createPartControl: highlight previous") {

									public IStatus runInUIThread(
											IProgressMonitor monitor) {
										webBrowser.execute(preentryscript2.concat(prelstentryscript2.concat(scrollIntoView2)));
										return Status.OK_STATUS;
									}

								};
								pre_job.schedule();   						
							
							}
							
							keyboardUpDownIndex = pre_currentIndex; 
				    	}
					}
				    	
				    	if (e.keyCode == SWT.ARROW_DOWN) {
							// Down: the number of elements named "entries" bounds the movement on
							// older pages only; the version 4 branch below has no upper check.
							NodeList nl = document.getElementsByName("entries");
				    		int cur_currentIndex = keyboardUpDownIndex+1;
				    		String scrollIntoView2 = "";

				    		if(StatusUpdatesActivator._serverVersion.get()>=4){
				    			// Version 4: highlights the next entry, scrolls the element with
				    			// that id into view, and moves the index by one.
				    			final String entryscript = OpenSocialStatusUpdateHelper.highlightentry(cur_currentIndex);
				    			final String scrollIntoView3 = new String(new StringBuilder("document.getElementById(").append(cur_currentIndex)
										.append(").scrollIntoView();").append("\n").toString());
				    			
				    			keyboardUpDownIndex = cur_currentIndex;
								UIJob c_job = new UIJob(
										"createPartControl: highlight previous") {

									public IStatus runInUIThread(
											IProgressMonitor monitor) {
										webBrowser.execute(entryscript.concat(scrollIntoView3));
										return Status.OK_STATUS;
									}
								};
								c_job.schedule();

				    		}else{
							String entryscript = new String(new StringBuilder("document.getElementById(").append(cur_currentIndex)
							.append(").className='blue_background';").toString());
							String lstentryscript = new String(new StringBuilder("document.getElementById(").append(keyboardUpDownIndex)
							.append(").className='white_background';").toString());   						
							scrollIntoView2 = new String(new StringBuilder("document.getElementById(").append(cur_currentIndex)
							.append(").scrollIntoView();").append("\n").toString());
								// When the index already equals that count it does not advance and
								// only the highlight script runs; otherwise the next entry turns
								// blue, the old one white, and the index moves by one.
								if(keyboardUpDownIndex == nl.getLength())
								{
									cur_currentIndex = keyboardUpDownIndex;
									
									final String entryscript2 = entryscript;
									final String scrollIntoView3= scrollIntoView2;
									
									UIJob c_job = new UIJob(
											"createPartControl: highlight next") {

										public IStatus runInUIThread(
												IProgressMonitor monitor) {
											webBrowser.execute(entryscript2.concat(scrollIntoView3));
											return Status.OK_STATUS;
										}

									};
									c_job.schedule();
								}else
								{
									final String lstentryscript2 = lstentryscript;
									final String entryscript2 = entryscript;
									final String scrollIntoView3= scrollIntoView2;
									
									UIJob c_job = new UIJob(
											"createPartControl: highlight next") {

										public IStatus runInUIThread(
												IProgressMonitor monitor) {
											webBrowser.execute(entryscript2.concat(lstentryscript2.concat(scrollIntoView3)));
											return Status.OK_STATUS;
										}

									};
									c_job.schedule();   						
								}
								keyboardUpDownIndex = cur_currentIndex;   				
				    		}	
				    	}
			    };
			});
			 
		}
	
        ((Control)webBrowser).setLayoutData(new GridData(GridData.FILL_BOTH)); 
        	
		// Shows the loading placeholder until the first feed arrives.
		retrieveStatusMessages();
        /*
         * Waits until the version job has finished, then adds the view menu
         * on the UI thread.
         */
        Job updateMenu = new Job (jobNameUpdateMenu){
         	// The menu is added in two six-second steps: this job waits six seconds, then
         	// schedules a UI job another six seconds out, which checks again every two seconds
         	// while the version job runs. So the menu appears no sooner than about twelve seconds
         	// after the part is created, with the version already known.
         	protected IStatus run(IProgressMonitor monitor) 
			{ 
         		UIJob addmenujob = new UIJob(jobNameUpdateMenu ) {
         			@SuppressWarnings("deprecation")
					public IStatus runInUIThread(IProgressMonitor m) {
         				StatusUpdatesActivator.printthis("versionjob status was .. "+_versionjob.getState());

         				//if the version job still running
         				if(_versionjob.getState()==UIJob.RUNNING)
         					this.schedule(2000);
         				else{
         						// Also starts the first content load or shows an error page,
         						// depending on the stored credentials.
         						addSwitchMenu();
         				}
         				return Status.OK_STATUS;
         			}
         		};
         		//delay much longer
         	    addmenujob.schedule(6000);
                return Status.OK_STATUS;

         	}
         };
         //delay for 6 seconds
         updateMenu.schedule(6000);
		// Published only after every listener has been attached.
		_webBrowser = webBrowser;
	}


	/**
	 * Builds the view menu for the current server version and starts the first content load. Below
	 * version 4 the feed actions and a Preferences action are inserted flat; version 4 and up
	 * hands over to addOpenSocialSwitchMenu. Both paths decide between loading content and showing
	 * a credentials or server error page.
	 */
	private void addSwitchMenu() {
        
        if (StatusUpdatesActivator._serverVersion.get()<4){

		// Stored so the connection listeners can later rebuild this menu through getMenuManager.
		IMenuManager mgr = getViewSite().getActionBars().getMenuManager();
		setMenuManager(mgr);
		createMenuActions(mgr);	
	
		String preferenceString = StatusUpdatesActivator
				.getResourceString("str.su.client.menu.preferences");

		// Opens the preferences dialog; the "connpref" id lets the remove methods find and remove
		// it again.
		showPreferences = new Action(preferenceString, Action.AS_PUSH_BUTTON) {
			public void run() {
				SetStatusShell.openPrefs();
			}
		};		
		showPreferences.setId("connpref");

		
		// enable ends up true only when no single sign-on, SPNEGO or OAuth is in use and the
		// stored password is missing or empty. For example OAuth with no password gives false, so
		// no credentials error is shown for it.
		boolean enable = StatusUpdatesActivator.getDefault().isDominoSSO() || StatusUpdatesActivator.getDefault().isSpnegoAuth() || AccountsHelper.isOAuth() ;
		boolean enable1 =  (StatusUpdatesActivator.getDefault().getProfilesPass()==null || StatusUpdatesActivator.getDefault().getProfilesPass().length==0 );
		// a missing password only matters when no single sign-on is used
		if (!enable)
			enable = enable1;
		else
			enable = false;
		// With a user name and usable credentials, content loads only when a profiles server is
		// also set; a missing server shows the server-connection page, and a missing user or
		// password the credentials page.
		if ((StatusUpdatesActivator.getDefault().getProfilesUser()!=null && StatusUpdatesActivator.getDefault().getProfilesUser().length()!=0) && enable!=true){
			if ((StatusUpdatesActivator.getDefault().getProfilesServer()!=null && StatusUpdatesActivator.getDefault().getProfilesServer().length()!=0)){
				updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());
 		}else
 			setText(getErrorMessageDueToServerConnection(), false, true);
		}else{
			setText(getErrorMessageDueToUsernamePassword(), false, true);
		}

		boolean lastAction = false;
		// Finds whether the menu holds the FLOAT_ACTION item, which picks the insertion anchor
		// below.
		for (int i=0;i<mgr.getItems().length;i++){
			if (mgr.getItems()[i].getId()!=null && mgr.getItems()[i].getId().equals("FLOAT_ACTION")){
				lastAction =  true;
				break;
			}else
				lastAction =  false;
		}
		
		try{	
		   StatusUpdatesActivator.printthis("creating menus ............ ");
			if (lastAction){
				// Each insertBefore places an item just above the anchor, so the actions keep
				// their list order and are followed by Preferences and then the separator.
				for(int i =0;i<actionMenus.size();i++)
					mgr.insertBefore("FLOAT_ACTION", (Action)actionMenus.get(i));

				mgr.insertBefore("FLOAT_ACTION", showPreferences);		
				mgr.insertBefore("FLOAT_ACTION", new Separator("conseperator"));						
			}else{
				for(int i =0;i<actionMenus.size();i++)
					mgr.insertBefore("RESTORE_MINIMIZE_ACTION", (Action)actionMenus.get(i));

				mgr.insertBefore("RESTORE_MINIMIZE_ACTION", showPreferences);		
				mgr.insertBefore("RESTORE_MINIMIZE_ACTION", new Separator("conseperator"));
			}
		}catch(IllegalArgumentException ie){
			// insertBefore throws IllegalArgumentException when the anchor id is not in the menu;
			// the items are then appended at the end after a plain separator.
			mgr.add(new Separator());			
			for(int i =0;i<actionMenus.size();i++)
				mgr.add((Action)actionMenus.get(i));	
			
			mgr.add(showPreferences);			
		}
        
        }else        
		addOpenSocialSwitchMenu();
		// the view is shown already: the workbench draws the view menu only when told
		getViewSite().getActionBars().updateActionBars();
	}


	
	
	public void addOpenSocialSwitchMenu() { 
	
		// add the switch menu
		IMenuManager viewMenu = getViewSite().getActionBars().getMenuManager();
		setMenuManager(viewMenu);
		createMenuActions(viewMenu);
		
		String s = StatusUpdatesActivator.getResourceString("str.su.client.menu.preferences");
		showPreferences = new Action(s,IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				SetStatusShell.openPrefs();
			}
		};
		showPreferences.setId("connpref");
		//add dynamic recent communities menu:
	    MenuManager mmComms = new MenuManager  (StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities"), "RecentCommMenuId");
	    final Action actionbleComms = new Action("i am invisible bcaz of next line") {
	   // placeholder action: the submenu needs one entry before it is filled dynamically
	    };
	  	mmComms.add(actionbleComms);
	  	mmComms.setRemoveAllWhenShown(true);// the placeholder is removed and the entries are rebuilt each time the menu is shown
	  	mmComms.addMenuListener(new IMenuListener(){
	  		public void menuAboutToShow(IMenuManager manager2) {
	  		// Built from recentCommunities each time the submenu opens; with a null list it opens
	  		// empty.
	  		if (recentCommunities!=null) {
	  			for (final CommunityEntry community : (ArrayList<CommunityEntry>) recentCommunities) {
					
	  				final String commName = community.getName();
	  				String commNameDisplay = commName;
					// A name containing @ gets one more @ appended, because JFace reads the text
					// after the last @ as accelerator text; each & is doubled because JFace reads
					// a single & as a mnemonic marker.
					if (commName.contains("@")){
						commNameDisplay = commNameDisplay + "@";
					}
	  				Action myAction = new Action(commNameDisplay.replace("&", "&&"))  {
	  					public void run() {
	  							try{
	  								// Choosing a community clears the history, so back navigation
	  								// starts again from that community.
	  								History history = History.INSTANCE;
	  					        	history.clearHistory(); //force user to refresh communities view, since they requested it
	  								String rawCommUID= community.getUrl();
	  								URL url = new URL(rawCommUID);
	  								String query = url.getQuery();
	  								// Takes everything after "communityUuid=" in the query to its
	  								// end, then appends "_" and the URL-encoded name. For example
	  								// query "communityUuid=abc" and name "Team A" give
	  								// "abc_Team+A", which switchtoCommunitiesView prefixes with
	  								// the community location.
	  								String param1Name = "communityUuid=";
	  								int param1Start = query.indexOf(param1Name);
	  								int param1Loc = param1Start+param1Name.length();
	  								String comUID = query.substring(param1Loc);
	  								String encodedName = "";
	  								
									try {
										encodedName = URLEncoder.encode(community.getName(),"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
	  								comUID = comUID+"_"+encodedName;
	  								StatusUpdatesActivator.printthis("community uid selected was .. "+comUID);
	  								Logger logger = StatusUpdatesActivator.getLogger();
	  								if (logger.isLoggable(Level.FINEST)) {
	  									logger.log(Level.FINEST,"community uid selected was"+comUID);
	  								}
	  								// Makes the communities feed current and loads the community
	  								// page in the browser.
	  								switchtoCommunitiesView(comUID);
	  							}
	  							catch(MalformedURLException MalFormedURL){
	  								MalFormedURL.printStackTrace();
	  							}
	  						}
	  				};
	  				manager2.add(myAction);
				}
	  		}
	  		}
	    });
        //now add to "people I follow" submenu 
	    MenuManager mm = new MenuManager  (StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.ImFollowing"), "PplIFollowMenuID");
        
        //now add to shelf submenu 
	    MenuManager mmShelfMenu = new MenuManager  (StatusUpdatesActivator.getResourceString("str.su.client.shelf.title"), "StatusUpMenuId");
        
        // discover menu
        MenuManager mmDiscoverMenu = new MenuManager  (StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover"), "DiscoverMenuId");
        	
        //collect the proper menu info
        boolean dominoSSO = StatusUpdatesActivator.getDefault().isDominoSSO();
        boolean spnegoAuth = StatusUpdatesActivator.getDefault().isSpnegoAuth();
        boolean oauth = AccountsHelper.isOAuth();
        // A null or blank user name counts as bad configuration whatever the authentication mode.
        boolean missingPass = StatusUpdatesActivator.getDefault().getProfilesPass()==null ||StatusUpdatesActivator.getDefault().getProfilesPass().length == 0 ;
        boolean badUserConfig =  (StatusUpdatesActivator.getDefault().getProfilesUser()==  null ||  
        		StatusUpdatesActivator.getDefault().getProfilesUser().length() == 0 ||
        		(missingPass && !dominoSSO && !spnegoAuth && !oauth));
        if (badUserConfig) { // a missing password only counts when no single sign-on or OAuth is used
        			setText(getErrorMessageDueToUsernamePassword(),false, true);
        } else {
        	// Credentials are fine here; a missing profiles server shows the server-connection
        	// page, otherwise content loads through updateUser.
        	if (StatusUpdatesActivator.getDefault().getProfilesServer()==null||  StatusUpdatesActivator.getDefault().getProfilesServer().length() == 0 ) {
        		setText(getErrorMessageDueToServerConnection(),false, true);
        	} else {
        		
        		// both user and server are set at this point
        		updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());
			}
        	}

		// find floating status menus from the view menu.  
		boolean inMenu =false;
		// Only items with an id are compared, and the loop stops at the first FLOAT_ACTION.
		for (int i = 0 ; i < viewMenu.getItems().length; i++){
			if (viewMenu.getItems()[i].getId() != null){
				if (viewMenu.getItems()[i].getId().equals("FLOAT_ACTION")){
					inMenu = true;
					break; // break out of the for loop
				}
				else 
					inMenu= false;
			}
		}
		// Actions are sorted into submenus by comparing each action's parent menu key with the
		// localized submenu titles; an action whose key matches none, including the empty key of a
		// feed without a parent menu, goes into no submenu.
		for (int i=0; i<actionMenus.size(); i++){
			SwitchFeedAction act = (SwitchFeedAction)actionMenus.get(i);
			String parentMenuKey = act.getParentMenu();
			if (parentMenuKey.equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.ImFollowing")))
					mm.add((Action) actionMenus.get(i));
			else if(parentMenuKey.equals(StatusUpdatesActivator.getResourceString("str.su.client.shelf.title")))
				mmShelfMenu.add((Action) actionMenus.get(i));
			else if (parentMenuKey.equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")))
				mmDiscoverMenu.add((Action) actionMenus.get(i));
		}
			
			try {
				// Each item is inserted just above the anchor, so the submenus appear in this
				// order, followed by Preferences and the conseperator separator.
				if (inMenu){
					viewMenu.insertBefore("FLOAT_ACTION",mm);
		        	viewMenu.insertBefore("FLOAT_ACTION",mmShelfMenu);
		        	viewMenu.insertBefore("FLOAT_ACTION",mmDiscoverMenu);
		        	viewMenu.insertBefore("FLOAT_ACTION",mmComms);
		        	viewMenu.insertBefore("FLOAT_ACTION",showPreferences);
					viewMenu.insertBefore("FLOAT_ACTION", new Separator("conseperator")); 
				}
				else {
					viewMenu.insertBefore("RESTORE_MINIMIZE_ACTION",mm);
		        	viewMenu.insertBefore("RESTORE_MINIMIZE_ACTION",mmShelfMenu);
		        	viewMenu.insertBefore("RESTORE_MINIMIZE_ACTION",mmDiscoverMenu);
		        	viewMenu.insertBefore("RESTORE_MINIMIZE_ACTION",mmComms);
		        	viewMenu.insertBefore("RESTORE_MINIMIZE_ACTION",showPreferences);
					viewMenu.insertBefore("RESTORE_MINIMIZE_ACTION", new Separator("conseperator")); 
				}
				
			} catch (IllegalArgumentException iae){
				// Eclipse removes all the menu items shown when the view is shown as a 'fast view'
				// when one of its menu items is selected.  So we need to add in the switch menu again.
				IContributionItem[] items = viewMenu.getItems();
				// Rebuild order: the four submenus, Preferences, then the items that were in the
				// menu before, appended after a separator.
				viewMenu.removeAll();
				viewMenu.add(mm);
	        	viewMenu.add(mmShelfMenu);
	        	viewMenu.add(mmDiscoverMenu);
	        	viewMenu.add(mmComms);
	        	viewMenu.add(new Separator());
	        	viewMenu.add(showPreferences);
				viewMenu.add(new Separator());
				for (int i = 0; i < items.length; i++) {
					viewMenu.add(items[i]);
				}
			}					
	}

	
	
	
	public Control getControl() {
		return (Control) browser;
	}

		    
	@Override
	public void setFocus() {
		
	}


		
	
	
	
	/**
	 * Turns an Atom feed stream into HTML with the bundled XSL, or returns null on failure. Before
	 * transforming it checks the profiles server with an HTTP request: 200 passes the server URL
	 * to the XSL, 301 or 302 passes the redirect target instead, and any other status is logged
	 * and null returned. The input stream is closed in every case.
	 */
	private String getFeedContent(InputStream inputStream, boolean more) 
	{
		
		try 
		{
			InputStream inputStream2 = null;		
			// In debug mode the feed is first copied into memory, and dumpInputStream closes the
			// original; the copy is what gets transformed.
			if (debugEnabled)
				inputStream2 = dumpInputStream(inputStream);
			else
				inputStream2 = inputStream;
			
			// The stylesheet follows the accessibility flags in order: black high contrast, large
			// high contrast, extra-large high contrast, large font, extra-large font, then the
			// default; the first true flag wins.
			if (debugEnabled || transformer == null)
			{
				InputStream is = null;
				
				if (useHighContrastBlack)
					is = FileLocator.openStream(StatusUpdatesActivator.getDefault().getBundle(), new Path("/xsl/buzzHighContrastBlackFont.xsl"), false);
				else if (useHighContrastBlackLarge)
					is = FileLocator.openStream(StatusUpdatesActivator.getDefault().getBundle(), new Path("/xsl/buzzHighContrastBlackLargeFont.xsl"), false);
				else if (useHighContrastBlackExtraLarge)
					is = FileLocator.openStream(StatusUpdatesActivator.getDefault().getBundle(), new Path("/xsl/buzzHighContrast.xsl"), false);
				else if (useLargeFont)
					is = FileLocator.openStream(StatusUpdatesActivator.getDefault().getBundle(), new Path("/xsl/buzzLargeFont.xsl"), false);
				else if (useExtraLargeFont)
					is = FileLocator.openStream(StatusUpdatesActivator.getDefault().getBundle(), new Path("/xsl/buzzExtraLargeFont.xsl"), false);
				else 
					is = FileLocator.openStream(StatusUpdatesActivator.getDefault().getBundle(), new Path("/xsl/buzz.xsl"), false);
				TransformerFactory factory = TransformerFactory.newInstance();
				try {
					// keep external DTDs and entities of the fetched feed from being resolved
					factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				} catch (IllegalArgumentException e) {
					// processor does not support the attribute
				}
				// Reads the stylesheet as UTF-8 and compiles it once; the resource stream is
				// closed straight after.
				transformer = factory.newTransformer(new StreamSource(new InputStreamReader(is, "UTF-8")));
				is.close();
			}
	
			
			// Parameters are set again on every call, since the transformer is reused across
			// feeds.
			transformer.setParameter("timestamp", Long.toString(now.getTime()));
			// With history, the top entry becomes the Back target; with none, earlier parameters
			// are cleared first so no stale backUrl remains. Everything set after this applies in
			// both cases.
			if (History.INSTANCE.getSize() > 0)
			{
				String backUrl = History.INSTANCE.get(History.INSTANCE.getSize()-1);
				if (backUrl != null)
					transformer.setParameter("backUrl", backUrl);
			}
			else
			{
				transformer.clearParameters();				
			}
			// Page size comes from the pageSize preference as text; for example 20 becomes "20".
			transformer.setParameter("pageSize", (new StringBuilder()).append(StatusUpdatesActivator.getDefault().getPluginPreferences().getInt("pageSize")).toString());
			String rooturl = StatusUpdatesActivator.getDefault().getProfilesServer();		

			if (more)
				transformer.setParameter("getMore", new String("true"));
			else
				transformer.setParameter("getMore", new String("false"));
			
			if (isRTL)
				transformer.setParameter("isRTL", new String("true"));
			else
				transformer.setParameter("isRTL", new String("false"));
			
			// Chinese, Japanese and Korean locales get switchTitleOrder "true"; the XSL decides
			// what that changes.
			if (( Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))||(Locale.getDefault().getLanguage().equalsIgnoreCase("ja"))||(Locale.getDefault().getLanguage().equalsIgnoreCase("ko")))
			{
				transformer.setParameter("switchTitleOrder", new String("true"));
				
			}
			else
				transformer.setParameter("switchTitleOrder", new String("false"));
				
			// localized xsl strings
			transformer.setParameter("moreLinkXSLString", moreLinkXSLString);
			transformer.setParameter("backLinkXSLString", backLinkXSLString);
			transformer.setParameter("commentLinkXSLString", commentLinkXSLString);
			transformer.setParameter("commentsLinkXSLString", commentsLinkXSLString);
			transformer.setParameter("addCommentXSLLinkString", addCommentXSLLinkString);
			transformer.setParameter("writeSthXSLLinkString", writeSthXSLLinkString);
			transformer.setParameter("commentsOnXSLLinkString", commentsOnXSLLinkString);
			transformer.setParameter("postCommentOnXSLLinkString", postCommentOnXSLLinkString);
			transformer.setParameter("boardTitle", boardTitle);
			transformer.setParameter("titleParseForString", titleParseForString);
			transformer.setParameter("enterCommentString", enterCommentString);
			transformer.setParameter("navigateBackWarning", navigateBackWarning);
			
			// check the server; on a redirect the redirected location is passed to the xsl as server
			HttpURLConnection conn2 = null;
			try{
				// Connects to the profiles server root. HttpURLConnection returns a 301 or 302 to
				// the caller when it does not follow the redirect itself, and that case is handled
				// by hand below.
				URL obj = new URL(rooturl);
				conn2 = (HttpURLConnection) obj.openConnection();
				conn2.connect();
			    int code = conn2.getResponseCode();
			    if(code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM){
			    	{ 
			    		String redirectedUrl = conn2.getHeaderField("Location");
			    		String trimmedUrl = null;
			    		if (redirectedUrl.endsWith("/"))
							trimmedUrl = redirectedUrl.substring(0,redirectedUrl.length()-1 );
			    		else
			    			trimmedUrl = redirectedUrl;
						
				   		if(trimmedUrl == null)
				   			return null;
				   		transformer.setParameter("server", trimmedUrl);
				   		
				   		if (debugEnabled){
				   			String[] parameters = {"timestamp","backUrl","pageSize","arrowImage","scriptUrl","server","getMore"};
				   			for (int n = 0 ;  n<parameters.length ; n++) {
			            		System.out.println(parameters[n]+" parameter = "+transformer.getParameter(parameters[n])); 
								
				   			}
				   		}	
						// The transform uses the redirect target as the server parameter; this
						// path returns without releasing the wait cursor.
						return getTransformedContent(inputStream2);
			    	}
			    }
			    else if (code == HttpURLConnection.HTTP_FORBIDDEN){
			        try {
			            // A 403, or any other status than 200, throws a FeedException that is
			            // caught on the spot and printed; control then runs past the finally
			            // blocks to the null return at the end.
			            throw new FeedException("UserDoesNotExist");
			        } catch (Exception ex) {
			            ex.printStackTrace();
			        }
			    }
			    else if(code != HttpURLConnection.HTTP_OK){
			        try {
			            throw new FeedException("ErrorCodeReturned");
			        } catch (Exception ex) {
			            ex.printStackTrace();
			        }
			   }
			    else {
			    	transformer.setParameter("server", rooturl);
			    	if (debugEnabled){
			    		String[] parameters = {"timestamp","backUrl","pageSize","arrowImage","scriptUrl","server","getMore"};
			    		for (int n = 0 ;  n<parameters.length ; n++) {
			    			System.out.println(parameters[n]+" parameter = "+transformer.getParameter(parameters[n])); 

			    		}
			    	}
		            // Content is about to be ready, so the shared wait cursor is released and
		            // cleared.
		            if (getCursor()!=null){
			   				getCursor().cancelWaitCursor();
			    			setCursor(null);
			    	}
		            return getTransformedContent(inputStream2);
			    }  	

			}
			catch (Exception e){
				e.printStackTrace();
			}
			finally {
				// The connection is closed whether the check succeeded or failed.
				if (conn2 != null)
					conn2.disconnect();
			}


		} catch (Exception e) {
			e.printStackTrace();
			Logger logger = StatusUpdatesActivator.getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, StatusUpdatesActivator.getResourceString("error.su.client.get.feed.content"), e);
			}			
		} finally {
			try {
				// Closing here covers every return above, including the successful transforms,
				// which have finished reading by then.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// release the wait cursor on every failure path
		if (getCursor()!=null){
		getCursor().cancelWaitCursor();
		setCursor(null);
		}
		return null;
	}

	
	/**
	 * Runs the cached transformer into a string. A transform error is printed and whatever was
	 * written before it, possibly nothing, is returned instead of null.
	 */
	String getTransformedContent(InputStream inputStream2){
		StringWriter buffer = null;
		StreamResult result = null;;		
		buffer = new StringWriter();
		result = new StreamResult(buffer);
		try {
			transformer.transform(new StreamSource(inputStream2), result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String transformedContent = buffer.getBuffer().toString();
			if (debugEnabled)
				System.out.println("Transformed Content:\n"+transformedContent); 
			
			return transformedContent;
	}

	
	/**
	 * Reads the whole stream line by line in the platform charset, appending "\n" after each line,
	 * closes the source and returns the text as a StringBufferInputStream, which takes only the
	 * low eight bits of each char. Used only when debugEnabled is set.
	 */
	private InputStream dumpInputStream(InputStream is) 
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer content = new StringBuffer();
		String inputLine; 
		try
		{

			while ((inputLine = in.readLine()) != null) 
				content.append(inputLine+"\n");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		String buff = content.toString();
		return new StringBufferInputStream(buff);
    }

	
	/**
	 * Loads an Atom feed by URL in a background job and shows it, keeping History in step. A
	 * "back:" prefix pops the top of the stack and loads the rest of the URL; a main menu feed
	 * clears the stack; any other URL pushes the page being left. A null URL is ignored.
	 */
	public void getFeed(final String url, final boolean getMore)
	{
		StatusUpdatesActivator.printthis("getfeed called with url "+url);
		if (url == null)
			return; 
		// Cancelling the previous job and clearing inProcess lets the new job claim the guard even
		// if the old one is still running.
		if (getFeedJob != null) {
			inProcess = false;
			getFeedJob.cancel();
		}
		
		checkProfilePreferences();

		getFeedJob = new Job(StatusUpdatesActivator.getResourceString("str.su.job.name.getfeedreplacecontent")) 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				if (!inProcess)
				{
					inProcess = true;
					try
					{
						String localUrl = url;
						boolean gomain = false;
						
						if (localUrl.indexOf("back:") == 0)
						{
							localUrl = localUrl.substring(5);
							if (History.INSTANCE.getSize() > 0)
								History.INSTANCE.remove(History.INSTANCE.getSize()-1);
							gomain = isMainFeed(localUrl);
						}
						else
						{
						    gomain = isMainFeed(localUrl);
						    if (!gomain)
						    {
								// Pushes the page being left: the menu feed's URL when one is
								// selected and differs, otherwise currfeedurl. It is skipped when
								// already on top, so going from A to B to C stacks A then B.
								if (currentFeed != null && currentFeed.getFeedUrl() != null && !localUrl.equals(currentFeed.getFeedUrl()))
								{
									if ( History.INSTANCE.getSize() == 0 || !currentFeed.getFeedUrl().equals(History.INSTANCE.get(History.INSTANCE.getSize()-1)))
										History.INSTANCE.addToHistory(currentFeed.getFeedUrl());
								}
								else if ((currfeedurl != null && !localUrl.equals(currfeedurl)) && (  History.INSTANCE.getSize() == 0 || !currfeedurl.equals(History.INSTANCE.get(History.INSTANCE.getSize()-1))))
									History.INSTANCE.addToHistory(currfeedurl);
						    }
						}
						
						// Opening a main menu feed starts navigation over with an empty stack.
						if (gomain) {
							History history = History.INSTANCE;
				        	history.clearHistory();
						}
						
						InputStream inputStream = null;
						if (localUrl != null)
							inputStream = ProfileStatus.getFeed(localUrl);
						else
						    inputStream = getCurrentFeed();					
						if (inputStream != null)
						{
							String content = getFeedContent(inputStream, getMore); 
				
							// Only a successful transform changes state: currfeedurl takes the
							// loaded URL and the menu feed is cleared. If a newer call cleared
							// inProcess meanwhile, the content is dropped.
							if (content != null)
							{
								currfeedurl = localUrl;
								currentFeed = null;
								if (inProcess)
									setText(content, getMore, false);
							}
						}

						// Coming back to a main feed restarts polling.
						if (gomain)
							update();							
						
					} 
				catch (Throwable t)
					{
						t.printStackTrace();
					}
				// When getFeedJob no longer refers to this job, a newer job has taken over the
				// guard and the flag is left to it.
				if (getFeedJob == this)
					inProcess = false;
				}				
				return Status.OK_STATUS;				
			}
		};
		getFeedJob.schedule();
	
	}

	
	
	public void refreshContent()

	{
		// Reloads with no stream and an empty location, which on the OpenSocial path means the
		// default page.
		refreshContent(null);

	}
	
	
	public void refreshContent(InputStream inputStream)

	{
		refreshContent(inputStream,"");

	}




	/**
	 * Reloads the feed shown in the view, either from the given stream or from
	 * the current feed / board, and refreshes the user's status.
	 * 
	 * @param is
	 *            the feed content to show, or null to fetch it
	 * @param urlFeed
	 *            the feed location passed on to the social feed fetch
	 */
	public void refreshContent(final InputStream is, final String urlFeed) {
		

		StatusUpdatesActivator.printthis("refresh content called .." + urlFeed);
		
		// Uses the status composite as the cursor's widget, since this can run after the first
		// cursor has been released.
		if (getCursor() == null) {
			setCursor(new CursorUtil(getStatus()));
			getCursor().showWaitCursor();
		}

		// Shows the default status text at once; on the Atom path a UI job fills in the real
		// status later.
		ProfileStatusNew.refresh(false);
		setStatus.setStatusTextAndTime(defaultStatusMessage, null);

		// OpenSocial when the selected feed is a version 4 feed, or when no feed is selected and
		// the server is version 4 or newer; otherwise the Atom path below runs in a job.
		if (((currentFeed != null) && belongsToJsonFeedFamily(currentFeed)) || 
				((currentFeed == null) && (StatusUpdatesActivator._serverVersion.get() >= 4))) {
			fetchSocialFeed(urlFeed);

		} else {

			Job job = new Job(
					StatusUpdatesActivator
							.getResourceString("str.su.job.name.getfeedreplacecontent")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Get the feed content
					InputStream content = is;
					if (content == null) {
						if (currentFeed == null) {

							// With no menu feed, a comments page URL (containing "comments.do"
							// after its first character) is reloaded as it is; otherwise the board
							// matching boardTitle is fetched, which is why boardTitle must hold
							// one of the three fields by reference.
							if((currfeedurl != null) &&
									(currfeedurl.length() > 0) &&
									(currfeedurl.indexOf("comments.do") > 0)) {

								content = ProfileStatus.getFeed(currfeedurl);

							} else {
							
								try {
									// Pick the feed that belongs to the selected board
									if (boardTitle == networkBoardForXSLLinkString) {
										content = ProfileStatus.getMyNetwork();
									} else if (boardTitle == theBoardForXSLLinkString) {
										content = ProfileStatus.getBuzz();
									} else if (boardTitle == peopleIAmFollowingForXSLLinkString) {
										content = ProfileStatus.getPeopleIAmFollowing();
									}
								} catch(NullPointerException e) {						
									// A null pointer from the board fetch shows the
									// server-connection page; content stays null, so the check
									// below shows that page again and cancels.
									String errMessage = getErrorMessageDueToServerConnection();
									setText(errMessage, false, true);								
								}
							}
						} else {
							content = currentFeed.getFeedAsInputStream();
						}

						// Status text and time are fetched here on the job thread, and the widget
						// update is posted as a UI job because SWT widgets may only be touched on
						// the UI thread.
						final String status = ProfileStatus.getMyStatusUpdate();
						final String statusTime = ProfileStatus
								.getMyStatusUpdateTimestamp();

						// When done references to timestamp widget must be in
						// UI thread due to SWT thread constraints
						UIJob statustime = new UIJob("statustime") {
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								setStatus.setStatusTextAndTime(status, statusTime);
								return Status.OK_STATUS;
							}
						};
						statustime.schedule();
					}

					// Covers a failed fetch from any source; the job ends with CANCEL_STATUS and
					// no transform runs.
					if (content == null) {
						String errMessage = getErrorMessageDueToServerConnection();
						setText(errMessage, false, true);
						return Status.CANCEL_STATUS;
					}

					// Stops polling while the new content loads; the nested job calls update,
					// which clears the flag and schedules polling again.
					if (pollingJob != null) {
						pollingCancelled = true;
						pollingJob.cancel();
					}

					if (getFeedJob != null) {
						inProcess = false;
						getFeedJob.cancel();
					}

					final InputStream is = content;

					// Transforms and shows the content, then arms polling. It works only if it can
					// claim inProcess, and shows the HTML only while no later call has cleared it.
					getFeedJob = new Job("getFeedContent") {

						@Override
						protected IStatus run(IProgressMonitor monitor) {

							if (inProcess == false) {
								inProcess = true;
								if (is != null) {
									String html = getFeedContent(is, false);
									if (inProcess == true) {
										setText(html, false, false);
									}
								}

								update(); // generate a refresh call...
								inProcess = false;
							}
							return Status.OK_STATUS;
						}
					};
					// A system job, so it stays out of the progress view.
					getFeedJob.setSystem(true);
					getFeedJob.schedule();
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}


		/**
		 * Stream for what the view shows now: the menu feed when one is selected, else the feed at
		 * currfeedurl, else null.
		 */
		private InputStream getCurrentFeed() {

		
			StatusUpdatesActivator.printthis("getcurrent feed called ..");
			if (currentFeed != null)
				return currentFeed.getFeedAsInputStream();
			else if (currfeedurl != null)
				return ProfileStatus.getFeed(currfeedurl);
			else
				return null;

		
	}


	/**
	 * Converts the preference from minutes to milliseconds: 5 minutes gives 5 * 60 * 1000 =
	 * 300000. A zero preference yields 0, which update and startPolling treat as polling off.
	 */
	private int getRefreshRate() {
		int intervalInMinutes = StatusUpdatesActivator.getDefault()
				.getRefreshRateInMinutes().intValue();
		int intervalInMilli = intervalInMinutes * 60 * 1000;
		return intervalInMilli;
	}


	/**
	 * Generates an update to the page with the passed feed
	 */
	private void update() {

		StatusUpdatesActivator.printthis("UPDATING ... REFRESH HIT.... ");

		// No polling when no refresh rate is set
		final int refreshRate = getRefreshRate();
		if (refreshRate < 1) {
			return;
		}
		
		// Every call also refreshes the user's photo.
		updateUserProfilePhoto(StatusUpdatesActivator.getDefault().getProfilesUser());

		// One polling job is created and reused; cancelPolling clears it so the next call builds a
		// new one.
		if (pollingJob == null) {
			pollingJob = new Job("Periodically checking for new updates") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (!pollingCancelled) {
						// Version 4 feeds reload through fetchSocialFeed with the current
						// location, an empty currfeedurl meaning the default page, and also queue
						// a community list refresh one interval later; Atom feeds are transformed
						// and replaced here.
						if (( currentFeed != null) && belongsToJsonFeedFamily(currentFeed)) {
							StatusUpdatesActivator.printthis("fetching social feed .. ");
							if (currfeedurl.equalsIgnoreCase("")) {
								fetchSocialFeed("");
							} else {
								fetchSocialFeed(currfeedurl);
							}
							
							_communityJob.setPriority(10);
							_communityJob.schedule(refreshRate);							

						} else

						{
							// Get the feed content
							InputStream is = getCurrentFeed();
							if (is != null) {
								String html = getFeedContent(is, false);
								setText(html, false, false);
							}
						}

						// The job reschedules itself, so polling goes on every interval until
						// cancelled.
						if (refreshRate > 0) {
							schedule(refreshRate);
						}
					}
					return Status.OK_STATUS;
				}
			};
			pollingJob.setSystem(true);
		}
		// Clears any flag a cancel has set and starts the first run one interval from now.
		pollingCancelled = false;
		pollingJob.schedule(refreshRate);
	}


	/**
	 * Handles a location change in the feed page. Returns true when the page
	 * may load the location itself.
	 */
	protected boolean locationChanging(String location) {

		// Checks run in order and the first match decides, so a location that fits several rules
		// is handled by the earliest: local files, open-file links, like toggles, OpenSocial
		// links, the StatusUpdate page, preference and retry links, mapped feed and back links,
		// profile and community links on version 4, other external schemes, and finally getmore
		// links.
		StatusUpdatesActivator
				.printthis("location change event ::************ .. .location was "
						+ location);

		// Ignore local file links other than the feed pages
		if (location.startsWith("file://") && !location.contains("StatusUpdate.html")
				&& !location.contains("Comments.html")) {
			return false;
		}

		//log msg
		Logger logger = StatusUpdatesActivator
				.getLogger();
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "location change event LOCATION was "
					+ location);
		}

		// Recorded before dispatch; several branches below pass it on as the location to load.
		_location = location;

			if (location.startsWith("http://openfile=")) {
				
				final String openFileLocation = location;
				Job openFileJob = new Job("") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					
					String OPEN_FILE_STRING = "http://openfile=";
					String FILE_LOCATION_STRING = "?fileurl=";

					int nPos = OPEN_FILE_STRING.length();
					int nPos2 = openFileLocation.indexOf("?");
					String filename = openFileLocation.substring(nPos, nPos2);

					StatusUpdatesActivator.printthis("filename was " + filename);

					nPos = openFileLocation.indexOf(FILE_LOCATION_STRING) + FILE_LOCATION_STRING.length();
					String fileurl = openFileLocation.substring(nPos);

					FileHelper filehelper = new FileHelper();
					filehelper.OpenFile(filename, fileurl);				
				
					return Status.OK_STATUS;
				}
			};
			openFileJob.schedule();
			return false;
		}
				
		// Like toggles are passed straight to refreshContent, which on the OpenSocial path runs
		// the like-information script for the entry.
		if (location.contains("javascript:toggle")) {
			currfeedurl = location;
			refreshContent(null, _location);
			return false;
		}
		// OpenSocial links are loaded by the view instead of the browser. A more link leaves
		// currfeedurl unchanged, so polling stays on the current page; every other one becomes the
		// current location.
		if (location.startsWith(OpenSocialStatusUpdateHelper._userSpecificUrl)
				|| location
						.startsWith(OpenSocialStatusUpdateHelper._communitySpecificUrl)
				|| location
						.startsWith(OpenSocialStatusUpdateHelper._openSocialMoreUrl)
				|| location.startsWith(OpenSocialStatusUpdateHelper._recommend)
				|| location.startsWith(OpenSocialStatusUpdateHelper._unrecommend)
				|| location.startsWith("http://commentforentryid=")
				|| location.startsWith("http://postcomment=")
		) {

			if (location
					.startsWith(OpenSocialStatusUpdateHelper._openSocialMoreUrl)) {

				refreshContent(null, location);
				return false;
			}
			currfeedurl = location;
			refreshContent(null, _location);
			return false;
		}

		// The bundled page itself may load; currfeedurl "" marks the default OpenSocial view.
		if (location.contains("StatusUpdate.html")) {
			currfeedurl = "";
			return true;
		}
		
		if (location == null) {
			return true;
		}
		
		// The openprefs: and retryconnectivity: links come from the error pages built further
		// down.
		if (location.startsWith("openprefs:")) {
			SetStatusShell.openPrefs();
			return false;
		}
		
		if (location.startsWith("retryconnectivity")) {
			reconnectSidebar();
			return false;
		}

		// getFeedUrl maps a location to a feed URL when it knows one, and back: links load without
		// their prefix; getmore: is kept out here and handled at the end with getMore true.
		String url = StatusUpdatesActivator.getDefault().getFeedUrl(location);

		if (((url != null) || location.startsWith("back:"))
				&& !location.startsWith("getmore:")) {
			if (pollingJob != null) {
				pollingCancelled = true;
				pollingJob.cancel();
			}

			if (url == null) {
				// Drops the five-character "back:" prefix.
				url = location.substring(5);
			}
			
			// Loads the feed in a job, posting a comment first when the link carries one.
			fetchFeed(url, false);			
			return false;

		} else if(location.contains("html/profileView.do?userid=") && (StatusUpdatesActivator._serverVersion.get() >= 4)) {
			// Profile links open in the sidebar only on version 4, only when they use an external
			// scheme, and only when they point at the configured profiles server; links to other
			// servers go to the system handler.
			String profServr = ProfileStatusNew.getProfilesServer() + "/";
			if (!isExternalLink(location)) {
				return false;
			}

			if(!location.startsWith(profServr+ "html/profileView.do?userid")) {				
				Program.launch(location);
				return false;
			}
			String openSearchMarker = "?userid=";
			// The user id is everything after "?userid=": ".../profileView.do?userid=abc" gives
			// "abc".
			final String userid = location.substring(location.indexOf(openSearchMarker)
					+ openSearchMarker.length(), location.length());
			// Sync fetch of full name and relaunch of feed from this link
			final AtomicReference<String> username = new AtomicReference<String>();
			Job jobGetBasicMember = new Job("jobGetMember") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {

					MemberProfile member = ProfileStatusNew.getMember(userid);
					if (member != null) {
						username.set(member.getTitle());
					}
					return Status.OK_STATUS;
				}			
			};
			jobGetBasicMember.schedule();
			// Wait for the member lookup
			try {
				// Waits for the lookup job, blocking the caller until the member name is known, so
				// that the user location can include it.
				jobGetBasicMember.join();
			} catch (InterruptedException e) {
			}
			setdefaultfeed();
			// Builds the user location as prefix + id + "_" + name, makes it current and loads it.
			String tempstr = OpenSocialStatusUpdateHelper._userSpecificUrl + 
					userid + "_" + username.get();
			_location = tempstr;
			currfeedurl = _location;
			refreshContent(null, _location);
			return false;
		} else if (location.contains("service/html/communityview?communityUuid=") && 
				(StatusUpdatesActivator._serverVersion.get() >= 4)) {
			String comServr = ProfileStatusNew.getCommunitiesUrl() + "/";
			if (!isExternalLink(location)) {
				return false;
			}

			if(!location.startsWith(comServr + "service/html/communityview?communityUuid")) {		
				Program.launch(location);
				return false;
			}

			// Community links that name a full-page widget go to the system handler.
			if(location.contains("fullpageWidgetId")) {
				
				Program.launch(location);
				return false;
			}			
			String openSearchMarker = "?communityUuid=";
			final String comid = location.substring(location.indexOf(openSearchMarker)
					+ openSearchMarker.length(), location.length());
			// Sync fetch of the community name and relaunch of feed from this link
			final AtomicReference<String> commName = new AtomicReference<String>();
			// syncExec called from the UI thread runs the runnable at once, so the community name
			// is available on the next line.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					
					String result = CommunityStub.getCommunityName(comid);
					commName.set(result);
				}
			});

			String encodedCommName = "";
			
			try {
				encodedCommName = URLEncoder.encode(commName.get(),
						"UTF-8");
				// URLEncoder writes spaces as "+", which are turned into "%20": "Team A" becomes
				// "Team%20A".
				encodedCommName = encodedCommName.replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String tempstr = OpenSocialStatusUpdateHelper._communitySpecificUrl + 
					comid + "_" + encodedCommName;
			_location = tempstr;
			currfeedurl = _location;
			refreshContent(null, _location);
			return false;
		} else if (location.startsWith("http://")
				|| location.startsWith("https://")
				|| location.startsWith("notes://")
				|| location.startsWith("Notes://")
				|| location.startsWith("mailto:")) {
			// Let the web or Notes client deal with it
			Program.launch(location);
			return false;
		} else {		

		// getmore: links carry the feed URL after the eight-character prefix, and the next page is
		// appended to the current one.
		if(location.startsWith("getmore:")) {                          
				if (pollingJob != null) {
					pollingCancelled = true;
					pollingJob.cancel();
				}

				fetchFeed(location.substring(8), true);			  
				return false;
			} else {
			// Anything left, such as about: pages, loads in the browser.
			return true;
		}
		}
	}


	/**
	 * Recognizes the five schemes the view hands to the system instead of loading them in the
	 * sidebar.
	 */
	private static boolean isExternalLink(String location) {
		return location.startsWith("http://")
				|| location.startsWith("https://")
				|| location.startsWith("notes://")
				|| location.startsWith("Notes://")
				|| location.startsWith("mailto:");
	}


	private void fetchFeed(final String loc, final boolean getMore) {
		

		if (getFeedJob != null) {
			inProcess = false;
			getFeedJob.cancel();
		}
		checkProfilePreferences();

		Job refreshJob = new Job("jobNamePostComment") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (inProcess == false) {
					inProcess = true;
					
					String url = loc;
					
					int nPos = url.indexOf("comment=");
					
					if(nPos > -1) {
						// Post a comment!
						String commentURL = url.substring(0, nPos-1);
						// nPos - 1 also drops the separator before "comment=", and the text after
						// the eight-character key is URL-decoded as UTF-8; a decoding error is
						// logged and the raw text is posted.
						String commentString = url.substring(nPos + 8);
						try {
							commentString = URLDecoder.decode(commentString, "UTF-8");
						} catch (Exception e) {
							Logger logger = StatusUpdatesActivator
									.getLogger();
							if (logger.isLoggable(Level.SEVERE)) {
								logger.log(
										Level.SEVERE,
										StatusUpdatesActivator
												.getResourceString("error.su.client.fetch.feed"),
										e);
							}
						}

						if(ProfileStatus.postComment(commentURL, commentString))
							url = commentURL;
					}
					
					// Releases the guard before getFeed, whose own job must be able to claim it.
					inProcess = false;
					getFeed(url, getMore);
				}
				return Status.OK_STATUS;
			}
		};
		refreshJob.schedule();
	}


    /**
     * Loads version 4 content in a job. The location decides which bundled page the browser shows
     * and which script from OpenSocialStatusUpdateHelper fills it, and History is pushed, popped
     * or reset to match. Page loads and script runs are posted as separate UI jobs. Nothing
     * happens while a connection change is in progress.
     */
    public void fetchSocialFeed(final String location) {
        if (__changingpreferences.get()) {
            Logger logger = StatusUpdatesActivator.getLogger();
            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, "StatusUpdatesView.fetchSocialFeed(): __changingpreferences = true, RETURN");
            return;
        }

        Logger logger = StatusUpdatesActivator.getLogger();
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, "StatusUpdatesView.fetchSocialFeed(): getting feed");

        StatusUpdatesActivator.printthis("USERID :::: " + location);

        // Replaces any running feed job; the new job does not use inProcess.
        if (getFeedJob != null) {
            inProcess = false;
            getFeedJob.cancel();
        }

        // For the default location with a menu feed selected, the header becomes "Parent > Feed"
        // with HTML entities decoded, and that text is stored for showcommentmenu.
        UIJob j = new UIJob("Reset the header title") {
            public IStatus runInUIThread(IProgressMonitor monitor) {

                if (location == null || location.equals("")) {
                    if (currentFeed != null) {
                        String selectedMenuItem = StatusUpdatesView.getInstance().getCurrentFeedParentMenu();
                        String messageString4 = StringEscapeUtils.unescapeHtml(currentFeed.getFeedName());

                        if (!messageString4.equals("") && !selectedMenuItem.equals("")) {
                            if (location.equals("")) {
                                messageString4 = StringEscapeUtils.unescapeHtml(selectedMenuItem + " > " + currentFeed.getFeedName());
                            }
                        }
                        if (setStatus != null) {
                            if (setStatus.headerlabel != null)
                                setStatus.headerlabel.setText(messageString4);
                            setStatus.pack();
                            setStatus.getParent().layout();
                            OpenSocialStatusUpdateHelper._headerDisplayed = messageString4;
                        }
                    }
                }
                return Status.OK_STATUS;
            }
        };

        j.schedule();
        getFeedJob = new Job(jobNameGetOpenSocialFeed) {
            public IStatus run(IProgressMonitor monitor) {

                try {

                    StatusUpdatesActivator.printthis("switching browser url " + location);
                    History h = History.INSTANCE;
                    h.printHistory();

                    String finalJsFn = "";

                    // The page's Back link (userid=back) is a back request. This check runs
                    // before every prefix test, so it takes priority over them.
                    if (location.contains("userid=back")) {
                        History.INSTANCE.printHistory();
                        // With more than two entries, the second from the top is the page to
                        // return to and is rendered by kind (comments, community or user), then
                        // the top is popped. For example [Feed, userA, userB] renders userA and
                        // leaves [Feed, userA].
                        if (History.INSTANCE.getSize() > 2) {

                            String prevPage = History.INSTANCE.get(History.INSTANCE.getSize() - 2);
                            if (prevPage.contains("commentforentryid")) {
                                String entryid = "";
                                entryid = prevPage.substring("http://commentforentryid=".length());

                                UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        try {
                                            webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());
                                        } catch (IOException e) {
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                j.schedule();
                                finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(entryid, History.INSTANCE.getSize());

                                flipToSocialComposite(finalJsFn);
                                setStatus.setStatusTextAndTime(null, null);

                            } else if (prevPage.contains("communityid")) {
                                String commurl = "";
                                commurl = prevPage;

                                setcurrentfeedtoCommunities();

                                UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        try {
                                            webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                        } catch (IOException e) {
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                j.schedule();
                                finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedCommunity(commurl, History.INSTANCE.getSize());

                                flipToSocialComposite(finalJsFn);
                                setStatus.setStatusTextAndTime(communityspecificstatusmessage, null);

                            } else {

                                UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        try {
                                            webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                        } catch (IOException e) {
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                j.schedule();

                                finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedUser(prevPage, History.INSTANCE.getSize());

                                flipToSocialComposite(finalJsFn);
                                setStatus.setStatusTextAndTime(userspecificstatusmessage, null);
                            }

                            // Pops only the page being left; the page now shown stays on top.
                            History.INSTANCE.remove(History.INSTANCE.getSize() - 1); // remove the last

                        } else {
                            // With two or fewer entries the first one is the starting point: a
                            // community location is reopened and the stack reset to it; otherwise
                            // it is the feed name stored by addToHistory, which becomes the
                            // current feed before the default page loads.
                            String firstLoc = History.INSTANCE.get(0);
                            if (firstLoc.contains("communityid")) {

                                String tempLoc = History.INSTANCE.get(0);
                                switchtoCommunitiesView(History.INSTANCE.get(0));
                                History.INSTANCE.clearHistory();
                                History.INSTANCE.addToHistory(tempLoc);
                            } else {
                                switchtospecificfeed(History.INSTANCE.get(0));
                                History.INSTANCE.clearHistory();
                                // After clearing, addToHistory on an empty stack stores the feed
                                // name instead of a blank _location, which keeps the bottom entry
                                // a feed name.
                                History.INSTANCE.addToHistory(_location);
                                UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        try {
                                            webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                        } catch (IOException e) {
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                j.schedule();

                                finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContent();

                                flipToSocialComposite(finalJsFn);
                                setStatus.setStatusTextAndTime(null, null);
                            }
                        }
                    } else if (location.startsWith(OpenSocialStatusUpdateHelper._openSocialMoreUrl)) {

                        // A more link asks the helper for the next page of the current location
                        // and runs the script on the page already shown.
                        finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForMoreLink(location);

                        flipToSocialComposite(finalJsFn);

                    } else if (location.equals("")) {
                        // Default location. Under the communities feed, the top history entry is
                        // reopened as a community unless it is the bare community prefix, with at
                        // most one extra character, in which case the default page loads instead.
                        try {
                            if (currentFeed != null)
                                if (currentFeed.getFeedName().equals(Activator.getResourceString("str.communities"))) {

                                    History.INSTANCE.printHistory();
                                    String lastLoc = "";

                                    if (History.INSTANCE.getSize() > 0) {
                                        lastLoc = History.INSTANCE.get(History.INSTANCE.getSize() - 1);
                                    }
                                    _location = lastLoc;
                                    boolean redir = false;
                                    if (lastLoc.contains(OpenSocialStatusUpdateHelper._communitySpecificUrl)) {
                                        if (lastLoc.length() == OpenSocialStatusUpdateHelper._communitySpecificUrl.length()
                                                || lastLoc.length() == OpenSocialStatusUpdateHelper._communitySpecificUrl.length() + 1) {
                                            redir = true;
                                        }
                                    } else
                                        redir = false;

                                    if (!redir) {
                                        // Redirect to community view, menu item
                                        // Communities is selected
                                        switchtoCommunitiesView(lastLoc);
                                        setStatus.setStatusTextAndTime(communityspecificstatusmessage, null);
                                        // Returns before the header job at the end is scheduled.
                                        return Status.OK_STATUS;
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Loads the bundled page and writes the loading text into its displayDiv,
                        // sized by the same font flags as retrieveStatusMessages.
                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {

                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());

                                    String processText = "";

                                    if (useHighContrastBlack) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:12px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else if (useHighContrastBlackLarge) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:24px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else if (useHighContrastBlackExtraLarge) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:32px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else if (useLargeFont) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:16px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else if (useExtraLargeFont) {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:20px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    } else {
                                        processText = "<div style='font-family:arial,helvetica,lucida grande;font-size:11px;'>"
                                                + retrieveStatusMessages + "</div>";
                                    }

                                    String _source = new String("var recommendations = document.getElementById('displayDiv');\n");
                                    String _newdata = new String("recommendations.innerHTML = \"" + processText + "\";" + "\n");
                                    String finalrecomendations = _source + _newdata;
                                    executeScript(finalrecomendations);

                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();
                        String specificUrl = "";

                        // The top history entry decides what the default page shows: a user board,
                        // a comments page, or the general content, which also resets the stack to
                        // its base entry.
                        if (History.INSTANCE.getSize() > 0) {
                            specificUrl = History.INSTANCE.get(History.INSTANCE.getSize() - 1);
                        } else
                            specificUrl = "";

                        if (specificUrl.startsWith(OpenSocialStatusUpdateHelper._userSpecificUrl)) {
                            finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedUser(specificUrl, History.INSTANCE.getSize());

                            flipToSocialComposite(finalJsFn);
                            setStatus.setStatusTextAndTime(userspecificstatusmessage, null);

                        } else if (specificUrl.startsWith("http://commentforentryid=")) {

                            j = new UIJob("Set url for browser for StatusUpdates") {
                                public IStatus runInUIThread(IProgressMonitor monitor) {
                                    try {
                                        webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());
                                    } catch (IOException e) {
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            j.schedule();
                            String entryid = specificUrl.substring("http://commentforentryid=".length());
                            finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(entryid, History.INSTANCE.getSize());

                            flipToSocialComposite(finalJsFn);
                            setStatus.setStatusTextAndTime(null, null);

                        } else {
                            finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContent();

                            flipToSocialComposite(finalJsFn);
                            setStatus.setStatusTextAndTime(null, null);
                            History.INSTANCE.clearHistory();
                            History.INSTANCE.addToHistory(location);
                        }

                    } else if (location.startsWith(OpenSocialStatusUpdateHelper._userSpecificUrl)) {
                        StatusUpdatesActivator.printthis("specific user ..");
                        Logger logger = StatusUpdatesActivator.getLogger();
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, "specific user ..");

                        // Pushes the user location and makes the "all" feed current before the
                        // board loads.
                        History.INSTANCE.addToHistory(location);
                        setdefaultfeed();

                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {
                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();
                        finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedUser(location, History.INSTANCE.getSize());

                        flipToSocialComposite(finalJsFn);
                        setStatus.setStatusTextAndTime(userspecificstatusmessage, null);

                    } else if (location.startsWith(OpenSocialStatusUpdateHelper._communitySpecificUrl)) {
                        StatusUpdatesActivator.printthis("specific community .." + History.INSTANCE.getSize());
                        Logger logger = StatusUpdatesActivator.getLogger();
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, "specific COMMUNITY ..");

                        // Pushes the community location and makes the communities feed current
                        // before the board loads.
                        History.INSTANCE.addToHistory(location);
                        setcurrentfeedtoCommunities();

                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {
                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("StatusUpdate.html").toString());
                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();
                        finalJsFn = new OpenSocialStatusUpdateHelper().getJsonContentForSelectedCommunity(location, History.INSTANCE.getSize());

                        flipToSocialComposite(finalJsFn);
                        setStatus.setStatusTextAndTime(communityspecificstatusmessage, null);

                    } else if (location.startsWith(OpenSocialStatusUpdateHelper._recommend)
                            || location.startsWith(OpenSocialStatusUpdateHelper._unrecommend)) {

                        String entryId = "";
                        if (location.startsWith(OpenSocialStatusUpdateHelper._recommend)) {

                            StatusUpdatesActivator.printthis("recommending an entry ..");
                            Logger logger = StatusUpdatesActivator.getLogger();
                            if (logger.isLoggable(Level.FINEST))
                                logger.log(Level.FINEST, "RECOMMEND ENTRY ..");

                            // Recommend links carry the entry id after the prefix. An
                            // authorization failure shows an error dialog and ends the job; for
                            // unrecommend the dialog is shown but the comments page still loads.
                            entryId = location.substring(OpenSocialStatusUpdateHelper._recommend.length());
                            try {
                                ProfileStatusNew.postJsonRecommend(entryId, true);
                            } catch (AuthorizationException e){
                            	new UIJob("Cannot like posts in this community") {
							         public IStatus runInUIThread(IProgressMonitor monitor) {	
							        	MessageDialog.openError(Display.getCurrent().getActiveShell(),
												dialogboxTitle,couldNotPerformAction);
							        	return Status.OK_STATUS;
							         }
							       }.schedule();
                            	return Status.OK_STATUS;
                            }

                        } else {

                            entryId = location.substring(OpenSocialStatusUpdateHelper._unrecommend.length());
                            try {
                            	ProfileStatusNew.postJsonRecommend(entryId, false);
                            } catch (AuthorizationException e){
                            	new UIJob("Cannot like posts in this community") {
							         public IStatus runInUIThread(IProgressMonitor monitor) {	
							        	MessageDialog.openError(Display.getCurrent().getActiveShell(),
												dialogboxTitle,couldNotPerformAction);
							        	return Status.OK_STATUS;
							         }
							       }.schedule();
                            }
                        }

                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {
                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());

                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();

                        finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(entryId, History.INSTANCE.getSize());

                        flipToSocialComposite(finalJsFn);

                    } else if (location.startsWith("javascript:toggle")) {

                        String finalRec = "";
                        // The entry id is the text after the last colon of the toggle link.
                        String entryId = location.substring(location.lastIndexOf(":") + 1);
                        finalRec = OpenSocialStatusUpdateHelper.getLikeInformationForEntryId(entryId);
                        executeScript(finalRec);

                    } else if (location.startsWith("http://commentforentryid=")) {

                        String entryid = location.substring("http://commentforentryid=".length());
                        // If the id part still holds "entry=", only the text after it is kept.
                        if (entryid.contains("entry="))
                            entryid = entryid.split("entry=")[1];

                        Logger logger = StatusUpdatesActivator.getLogger();
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, "COMMENTS VIEW ..");

                        History.INSTANCE.addToHistory(location);
                        UIJob j = new UIJob("Set url for browser for StatusUpdates") {
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                try {
                                    webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());
                                } catch (IOException e) {
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        j.schedule();
                        finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(entryid, History.INSTANCE.getSize());

                        flipToSocialComposite(finalJsFn);
                        setStatus.setStatusTextAndTime(null, null);

                    } else if (location.startsWith("http://postcomment=")) {

                        Logger logger = StatusUpdatesActivator.getLogger();
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, "POST COMMENT ..");

                        String st = URLDecoder.decode(location, "UTF-8");
                        // Need to get the entry id and content
                        StringBuilder sb = new StringBuilder();
                        String onlyentryid = "";
                        String details = st.substring("http://postcomment=".length());
                        onlyentryid = details.substring(0, details.indexOf("?"));
                        StatusUpdatesActivator.printthis("ENTRY ID FOR POST " + onlyentryid);
                        String whatdata = st.substring(st.indexOf("?") + 1, st.length());
                        String cmtmsg = new String("description=");

                        String commentcontent = whatdata.substring(whatdata.indexOf("description=") + cmtmsg.length());
                        String newdata = StringEscapeUtils.escapeJava(commentcontent);
                        sb.append("{\"summary\":\"").append(newdata).append("\"}");
                        StatusUpdatesActivator.printthis("comment was " + sb.toString());

                        try {
                            ProfileStatusNew.postjsoncomments(sb.toString(), onlyentryid);

                            UIJob k = new UIJob("Set url for browser for StatusUpdates") {
                                public IStatus runInUIThread(IProgressMonitor monitor) {
                                    try {
                                        webBrowser.setUrl(StatusUpdatesActivator.getDefault().getWebResource("Comments.html").toString());
                                    } catch (IOException e) {
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            k.schedule();
                            finalJsFn = new OpenSocialStatusUpdateHelper().getCommentsScript(onlyentryid, History.INSTANCE.getSize());

                            flipToSocialComposite(finalJsFn);
                        } catch (AuthorizationException e) {
                        	new UIJob("Cannot post comment to community") {
						         public IStatus runInUIThread(IProgressMonitor monitor) {	
						        	MessageDialog.openError(Display.getCurrent().getActiveShell(),
											dialogboxTitle,couldNotPerformAction);
						        	return Status.OK_STATUS;
						         }
						       }.schedule();
                        }
                    }

                    // Header update for every path that did not return early: the helper's title
                    // with & doubled for the label, prefixed with the parent menu on root
                    // locations while the stack holds at most one entry.
                    UIJob t = new UIJob("Reset the header title") {
                        public IStatus runInUIThread(IProgressMonitor monitor) {

                            String selectedMenuItem = StatusUpdatesView.getInstance().getCurrentFeedParentMenu();
                            String messageString4 = StringEscapeUtils.unescapeHtml(OpenSocialStatusUpdateHelper._headertitle).replace("&", "&&");

                            if (!messageString4.equals("")) {
                                if ((location.equals("") || location.contains("userid=back") || location.contains("opensocialgetmore:") || location.equals("http://communityid=/"))
                                        && History.INSTANCE.getSize() <= 1) {
                                    messageString4 = selectedMenuItem + " > " + OpenSocialStatusUpdateHelper._headertitle;
                                }
                            }
                            setStatus.headerlabel.setText(messageString4);
                            setStatus.pack();
                            setStatus.getParent().layout();
                            return Status.OK_STATUS;
                        }
                    };
                    t.schedule();

                }

                catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return Status.OK_STATUS;
            }

        };

        getFeedJob.schedule();
    }


	/**
	 * Returns true if the URL belongs to one of the feeds of the installed extensions.
	 * @param feedUrl
	 * @return True if one of the extension feeds has this URL
	 */
	private boolean isMainFeed(String feedUrl){
		// True when the URL equals the feed URL of any extension feed; getFeed uses it to reset
		// History when a menu feed is opened.
		if(feedUrl == null || extensions == null)
			return false;
		for(int i=0; i<extensions.length; i++){
			StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
			if(feedrs != null){
				for(int j=0; j<feedrs.length; j++){
					if(feedUrl.equals(feedrs[j].getFeedUrl()))
						return true;
				}
			}
		}
		return false;
	}

	   
    /**
     * Formats a server timestamp for display in local time. The date is the text before "T"; the
     * time runs to the ".", else to the "+", else eight characters after "T". So
     * "2012-03-05T14:07:09.000Z" yields "2012-03-05" and "14:07:09". A string without "T" returns
     * "".
     */
    public static String translateTimestamp(String date_time) {
    	String dateOnly;
    	
    	try {
    	    dateOnly = date_time.substring(0, date_time.indexOf("T"));
    	}
    	catch (Exception e) {
    		return "";
    	}
	
    	String timeOnly = "";
    	if (date_time.indexOf(".") > -1)
    		timeOnly = date_time.substring(date_time.indexOf("T") + 1, date_time.indexOf("."));
    	else if (date_time.indexOf("+") > -1)
    		timeOnly = date_time.substring(date_time.indexOf("T") + 1, date_time.indexOf("+"));
    	else
    		timeOnly = date_time.substring(date_time.indexOf("T") + 1, date_time.indexOf("T") + 8 + 1);
    	
   
       try {
           
        	java.text.SimpleDateFormat df1 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parsed in the local zone and then shifted by the local zone and DST offsets, which
            // turns a UTC time into local time.
            java.util.Date date = df1.parse(dateOnly + " " + timeOnly);
       
            // needs to be converted to the local time zone.
            java.util.Calendar localCal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
            int tzoffset = localCal.get(java.util.Calendar.ZONE_OFFSET)
            + localCal.get(java.util.Calendar.DST_OFFSET);
    
            date.setTime(date.getTime() + tzoffset);
            localCal.setTime(date);

            
            // Swedish locales get the fixed yyyy-MM-dd HH:mm:ss format; right-to-left locales skip
            // the today and yesterday labels and get the full date and time.
            if (!java.util.Locale.getDefault().getLanguage().equalsIgnoreCase("sv") 
            	&& !java.util.Locale.getDefault().getLanguage().equalsIgnoreCase("se")) {	                     	
	            // Year and day of year are combined, so posts a year apart never match. Yesterday is
	            // matched against the day before the current date.
	            java.util.Calendar todayCal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
	            // For example 5 March 2012 is day 65 of a leap year, which gives 2012 * 1000 + 65
	            // = 2012065.
	            int todayDate = todayCal.get(java.util.Calendar.YEAR) * 1000 + todayCal.get(java.util.Calendar.DAY_OF_YEAR);
	            todayCal.add(java.util.Calendar.DATE, -1);
	            int yesterdayDate = todayCal.get(java.util.Calendar.YEAR) * 1000 + todayCal.get(java.util.Calendar.DAY_OF_YEAR);
	            int postedDate = localCal.get(java.util.Calendar.YEAR) * 1000 + localCal.get(java.util.Calendar.DAY_OF_YEAR);
	
            // Each labelled result is also stored through setTransformedDateTime before it is
            // returned.
            if (( StatusUpdatesView.isRTL == false ) && (todayDate == postedDate) ){
            	StatusUpdatesView.setTransformedDateTime(StatusUpdatesActivator.getResourceString("str.su.client.label.today")
	                   	+ " " + java.text.DateFormat.getTimeInstance().format(date));
	            return StatusUpdatesActivator.getResourceString("str.su.client.label.today") + " "
	                + java.text.DateFormat.getTimeInstance().format(date);
            }
            
            if (( StatusUpdatesView.isRTL == false ) && (yesterdayDate == postedDate ) ){
            	StatusUpdatesView.setTransformedDateTime(StatusUpdatesActivator
	                      	.getResourceString("str.su.client.label.yesterday")
	                      	+ " " + java.text.DateFormat.getTimeInstance().format(date));
	            return StatusUpdatesActivator.getResourceString("str.su.client.label.yesterday")
	                + " " + java.text.DateFormat.getTimeInstance().format(date);
	
            }
       
           
            else {
            	// Spaces become non-breaking, so the date and time stay on one line in the page.
            	StatusUpdatesView.setTransformedDateTime(
                    	java.text.DateFormat.getDateTimeInstance().format(date).replaceAll(" ", "\u00a0"));
                   	return java.text.DateFormat.getDateTimeInstance().format(date).replaceAll(" ",
                    	"\u00a0");
            } }  else {
            	StatusUpdatesView.setTransformedDateTime(df1.format(date));
            	return df1.format(date);
            }
       
        }
        catch (Throwable t) {
            t.printStackTrace();
            
            // On a parse failure the raw date and time are joined by a non-breaking space.
            return dateOnly + "\u00a0" + timeOnly;
        }
    }


	
	/**
	 * Radio menu action that switches the view to the given feed.
	 */
    public class SwitchFeedAction extends Action{
		private StatusUpdatrFeedr feedr;
		
		public SwitchFeedAction(final StatusUpdatrFeedr feedr){
			super(feedr.getFeedName(), IAction.AS_RADIO_BUTTON);
			this.feedr = feedr;
		
		}
		
		/**
		 * The text always reflects the feed's current name, not the text given at construction.
		 */
		public String getText(){
			return feedr.getFeedName();
		}
		
		public void run(){
			// Radio actions also run when they become unchecked; only the newly checked one acts.
			if(isChecked()){

				retrieveStatusMessages();
					
				currentFeed = feedr;
				// A menu feed replaces any URL location.
				currfeedurl = null;               					
				Job updateBoardJob = new Job("jobNameUpdateBoard"){
					protected IStatus run(IProgressMonitor monitor) {
					    if (History.INSTANCE.getSize() > 0) {
						History.INSTANCE.clearHistory();
				            }
					
						// boardTitle is set to the shared title field for My Network, My Updates
						// or People I Follow, compared ignoring case; other feeds keep the
						// previous title.
						if (SwitchFeedAction.this.getText().equalsIgnoreCase(
								mynetworkDropDownMenu))
							boardTitle = networkBoardForXSLLinkString;
						else if (SwitchFeedAction.this.getText().equalsIgnoreCase(
								myupdatesDrowDownMenu))
							boardTitle = theBoardForXSLLinkString;
						else if (SwitchFeedAction.this.getText().equalsIgnoreCase(
								peopleIAmFollowingDrowDownMenu))
							boardTitle = peopleIAmFollowingForXSLLinkString;
						refreshContent();						
						
						return Status.OK_STATUS;
					}					
				};
				updateBoardJob.schedule();
				// Below version 4 the chosen feed URL is saved to the feedurl preference.
				if (StatusUpdatesActivator._serverVersion.get() < 4) {
					StatusUpdatesActivator.getDefault().getPluginPreferences().setValue("feedurl", feedr.getFeedUrl());
					StatusUpdatesActivator.getDefault().savePluginPreferences();	
				}
				// Leaves only this action checked among the top-level menu items.
				uncheckOthers(getText());
			}
		}
		
		public String getParentMenu(){
			// A null parent menu is returned as "", which matches no submenu in
			// addOpenSocialSwitchMenu.
			if(feedr.getParentMenu() == null)
				return "";
			return feedr.getParentMenu();
		}
	}

	/**
	 * This function unchecks all other radio buttons except the one with "feedname".
	 * This function ensures that only one radio button in the drop down menu is checked.
	 * @param feedname
	 */
	private void uncheckOthers(String feedname){
		// Only top-level action items are visited, so actions inside the version 4 submenus are
		// not unchecked here; matching is by text. The keyboard index is reset only when the menu
		// has items.
		IMenuManager mgr = this.getViewSite().getActionBars().getMenuManager();
		IContributionItem[] c = mgr.getItems();
		if(c != null){
			for(int i=0; i<c.length; i++ ){
				if(c[i] instanceof org.eclipse.jface.action.ActionContributionItem){
					ActionContributionItem ai = (ActionContributionItem) c[i];
					if(!feedname.equals(ai.getAction().getText()))
						ai.getAction().setChecked(false);
				}
			}
		}else
			return;

		keyboardUpDownIndex = 0;
	}

	private void createMenuActions(final IMenuManager mgr){
		// Builds SwitchFeedAction objects into actionMenus from the extension feeds, once per
		// createdActions cycle; remove30Menus and remove40Menus reset that flag. A feed is kept
		// only when its version equals the server major version capped at 4, so a version 5 server
		// uses the version 4 feeds.
		extensions = StatusUpdatesActivator.getDefault().getStatusUpdatrExtensions();
		// With no extensions yet the method calls itself again after 2000 ms in a system job,
		// which is hidden from the progress UI; once built, the actions stay.
		if(extensions != null && !createdActions){
			actionMenus.clear();
			for(int i=0; i<extensions.length; i++){
				StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
				if(feedrs != null && feedrs.length > 0){
					// Separators go straight into the menu, while the actions are only collected;
					// the callers insert actionMenus afterwards.
					if(!mgr.isEmpty())
						mgr.add(new Separator());
					for(int j=0; j<feedrs.length; j++){
						SwitchFeedAction a = new SwitchFeedAction(feedrs[j]);
						int serverVersionOfExtension = StatusUpdatesActivator._serverVersion.get();						
						if(serverVersionOfExtension > 4)
							serverVersionOfExtension = 4;
						// Only add entries to dropdown in which server version is equal to version of the feed
						if( serverVersionOfExtension == feedrs[j].getServerVersion()){
							if(serverVersion != null && (serverVersion == null || serverVersion.equals("3.0.1.0") || !serverVersion.equals("3.0.1.1"))){ 	//not 3.0.1.1
								actionMenus.add(a);
								a.setId(a.getText());
							} else {
								if( !a.getText().equals(peopleIAmFollowingDrowDownMenu) ){ //skip people I follow
									actionMenus.add(a);
									a.setId(a.getText());
								}
							}
						}
						// The action whose URL matches currfeedurl starts checked and sets the
						// board title used by the XSL.
						if(currfeedurl != null && currfeedurl.equals(feedrs[j].getFeedUrl())){
							a.setChecked(true);
							if (a.getText().equalsIgnoreCase(mynetworkDropDownMenu))
								boardTitle = networkBoardForXSLLinkString;
							else if (a.getText().equalsIgnoreCase(myupdatesDrowDownMenu))
								boardTitle = theBoardForXSLLinkString;
							else if (a.getText().equalsIgnoreCase(peopleIAmFollowingDrowDownMenu))
								boardTitle = peopleIAmFollowingForXSLLinkString;

						}
					}
					
				}
			}
			createdActions = true;
		}else if (extensions == null){
			Job checkForExtensions = new Job("checkForExtensions") {
				protected IStatus run(IProgressMonitor monitor) {
					createMenuActions(mgr);						
					return Status.OK_STATUS;
				}
			};
			checkForExtensions.setSystem(true);
			checkForExtensions.schedule(2000);	
		}
		// Enables the OpenSocial UI again for the case where the version job ran before setStatus
		// existed.
		if ( StatusUpdatesActivator._serverVersion.get() >= 4 ) {
			setStatus.enableOpenSocialUI();
		}
	
	}


    private void checkProfilePreferences() {
    }

    
    /**
     * Open the default browser to the profile page of the current profiles user
     */
    private void openInBrowser() {
        // Opens the current profiles user's page in the external browser; an invalid URL is only
        // logged.
        try {
            BrowserLauncher.getLauncher().launchURLasExternal(
                    ProfileStatus.getProfilesUrl(StatusUpdatesActivator
                        .getDefault().getProfilesUser()));
        }
        catch (IllegalArgumentException e) {
            Logger logger = StatusUpdatesActivator.getLogger();
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "err.generic", e);
            }
        }
    }


    /**
     * Open the default browser to the community updates, the updates page matching
     * the current header, or the profile of the given user
     * @param permalink The community URN or the user id
     */
    private void openInBrowser(String permalink) {
        // Picks the web page to open. A community URN opens that community's status updates;
        // otherwise the header label selects an updates page, where one trailing space marks a
        // Discover entry and two trailing spaces mark the All or Communities entries of other
        // menus. With no match the permalink is taken as a user id; an empty one does nothing.
        try {   	
            String headerText = 
            	setStatus.getHeaderText(); 

    		String profilesUrl = ProfileStatusNew.getHomeUrl();
    		
    		String imFollowingURL = "/web/updates/#imFollowing/";
    		String statusURL = "/web/updates/#statusUpdates/";
    		BrowserLauncher launcher = BrowserLauncher.getLauncher();
            if (permalink.startsWith("urn:lsid:lconn.ibm.com:communities.community:")) {//Community         
           		String communitiesService =  ProfileStatus.getCommunitiesUrl(); 
           		if (!communitiesService.endsWith("/")) {
           			communitiesService = communitiesService+"/";
           		}
           		
            		// The UUID is the text after the URN prefix; the page opens with
            		// filter=status.
            		final String rfc4122Uuid = permalink.substring("urn:lsid:lconn.ibm.com:communities.community:".length());
            	    launcher.launchURLasExternal(communitiesService+"service/html/community/updates?communityUuid=" + rfc4122Uuid + "&filter=status");

            } else if (headerText.equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates"))) { 
            	    launcher.launchURLasExternal(profilesUrl
                            + statusURL + "myUpdates");

            } else if (headerText.equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork"))) { 
            	   launcher.launchURLasExternal(profilesUrl
                           + statusURL + "myNetwork");

            } else if (headerText.equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow"))) { 
        	    launcher.launchURLasExternal(profilesUrl
                        + statusURL + "people");

            } else if (headerText.equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities"))) { 
        	    launcher.launchURLasExternal(profilesUrl
                        + statusURL + "communities");

            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.all") + " ")) {
            	   launcher.launchURLasExternal(profilesUrl
                           + "/web/updates/#discover/all");
            			
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.statusupdates") + " ")) {
        	    launcher.launchURLasExternal(profilesUrl
                        + "/web/updates/#discover/statusUpdates");

            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.activities") + " ")) {
        	   launcher.launchURLasExternal(profilesUrl
                        + "/web/updates/#discover/activities");
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.blogs") + " ")) {
            	   // For example a header equal to the str.blogs resource plus one space opens
            	   // "/web/updates/#discover/blogs", while the resource alone opens
            	   // "/web/updates/#imFollowing/blogs".
            	   launcher.launchURLasExternal(profilesUrl
                           + "/web/updates/#discover/blogs");
 
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.bookmarks") + " ")) {
            	  launcher.launchURLasExternal(profilesUrl
                          + "/web/updates/#discover/bookmarks");
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.communities") + " ")) {
               	  launcher.launchURLasExternal(profilesUrl
                         + "/web/updates/#discover/communities");
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.files") + " ")) {
              	  launcher.launchURLasExternal(profilesUrl
                         + "/web/updates/#discover/files");
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.forums") + " ")) {
              	  launcher.launchURLasExternal(profilesUrl
                        + "/web/updates/#discover/forums");
           } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.profiles") + " ")) {
              	  launcher.launchURLasExternal(profilesUrl
                        + "/web/updates/#discover/profiles");
           } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.wikis") + " ")) {
             	  launcher.launchURLasExternal(profilesUrl
                       + "/web/updates/#discover/wikis");                
           } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.statusupdates"))) {
        	    launcher.launchURLasExternal(profilesUrl
                        + imFollowingURL+"statusUpdates");
         
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.all") + "  ")) {
            	  launcher.launchURLasExternal(profilesUrl
                          + imFollowingURL+"all");
            			
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.activities"))) {
            	   launcher.launchURLasExternal(profilesUrl
                           + imFollowingURL+"activities");
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.blogs"))) {
            	  launcher.launchURLasExternal(profilesUrl
                         + imFollowingURL+"blogs");
  
             } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.bookmarks"))) {
            	  launcher.launchURLasExternal(profilesUrl
                        + imFollowingURL+"bookmarks");
             } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.communities"))) {
            	 launcher.launchURLasExternal(profilesUrl
                         + imFollowingURL+"communities");
             } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.files"))) {
            	 launcher.launchURLasExternal(profilesUrl
                         + imFollowingURL+"files");
             } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.forums"))) {
            	 launcher.launchURLasExternal(profilesUrl
                        + imFollowingURL+"forums");
          } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.people"))) {
             	  launcher.launchURLasExternal(profilesUrl
                       + imFollowingURL+"people");             
          } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.wikis"))) {
          	  launcher.launchURLasExternal(profilesUrl
                      + imFollowingURL+"wikis");
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.tags"))) {
          	  launcher.launchURLasExternal(profilesUrl
                      + imFollowingURL+"tags");

            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.mynetworkandpeople"))) {            	
         	    launcher.launchURLasExternal(profilesUrl
                        + statusURL+"networkAndFollow");	
            	
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.mynetwork"))) {            	
         	    launcher.launchURLasExternal(profilesUrl
                        + statusURL+"myNetwork");	
            	
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.peopleifollow"))) {
         	    launcher.launchURLasExternal(profilesUrl
                        + statusURL+"people");
            } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.myupdates"))) {
       	    	launcher.launchURLasExternal(profilesUrl
                        + statusURL+"myUpdates");
           } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.communities") + "  ")) {
        	    launcher.launchURLasExternal(profilesUrl
                        + statusURL+"communities");
           } else if (headerText.equalsIgnoreCase(Activator.getResourceString("str.all"))) {
             	  launcher.launchURLasExternal(profilesUrl
                      + statusURL+"all");
	  } else if (permalink == null || permalink.equals(""))	 {
            	return;
            } else {
            	// Fallback: the permalink is taken as a user id and that profile opens.
            	String userProfileUrl = ProfileStatus.getProfilesUrl(permalink);   
            	Logger logger = StatusUpdatesActivator.getLogger();
            	if (logger.isLoggable(Level.INFO)) {
            		logger.log(Level.INFO, "urltobelaunched" + userProfileUrl + "foruserid" + permalink);
            	}           
                launcher.launchURLasExternal(userProfileUrl);            	
            }
        }
        catch (IllegalArgumentException e) {
            Logger logger = StatusUpdatesActivator.getLogger();
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "err.generic", e);
            }
        }
    }


	/*
	 * Builds the context menu of the status updates web view and walks the DOM
	 * around the clicked element to find the data each menu action needs.
	 */
	class CustomizedContextMenuListener implements EventListener {
		
		@Override
		public void handleEvent(Event event) {
			// A new SWT menu is built on every contextmenu event over an HTML element. Each action
			// later walks the DOM from the clicked element, so it depends on the entry layout
			// produced by the XSL or the OpenSocial scripts.
			EventTarget target = event.getTarget();

			// only handle clicks on HTML elements
			if (target instanceof HTMLElement) {

				// Parented to the browser's shell and made visible before its items are added.
				Menu menu = new Menu( webBrowser.getParent().getShell() );
				menu.setEnabled(true);
				menu.setVisible(true);
				
				MenuItem openInBrowser = new MenuItem(menu, 0);
				openInBrowser.setText(openInBrowserMenu);
				openInBrowser.addSelectionListener(new SelectionListener()
				{
					public void widgetDefaultSelected(SelectionEvent evt)
					{
					}
						
					public void widgetSelected(SelectionEvent evt)
					{
						// Picks the node list that holds the entry's parts: for a link inside a
						// DIV entry, the children of the grandparent's parent; for another element
						// in a DIV, the grandparent's children; otherwise the parent's children.
						Node parentNode = (HTMLElement) ((HTMLElement) target).getParentNode();
						Node parentNodeText = ((HTMLElement) ((HTMLElement) target).getParentNode()).getParentNode();
						Node targetText = (HTMLElement) target;
						NodeList children1;
						if (parentNodeText.getNodeName().equalsIgnoreCase("DIV")){
							if (targetText.getNodeName().toLowerCase().equals("a")){
								children1 = parentNodeText.getParentNode().getChildNodes();
							}
							else{
								children1 = parentNodeText.getChildNodes();
							}
						}
						else{
							children1 = parentNode.getChildNodes();
						}
						for (int i = 0; i < children1.getLength(); i++){
							if (children1.item(i).hasChildNodes()){
								NodeList nodePropValues = children1.item(i).getChildNodes();
								if (nodePropValues.getLength() > 0){
									// String.valueOf turns a null text value into "null", so nodes
									// without text count as entries. Text starting with the
									// localized "comments on" marks a comment, whose parent entry
									// is opened instead.
									if (!String.valueOf(nodePropValues.item(0).getNodeValue()).startsWith(commentsonString)){
										String userId1 = parseUserId((HTMLElement)target);
										StatusUpdatesActivator.printthis("userid in open in browser .. " + userId1);
										String entryType = parseEntryType((HTMLElement)target);
										StatusUpdatesActivator.printthis("entryType in open in browser .. " + entryType);
										// Simple entries below version 4 open the logged-in
										// member's page; every other case uses the user id parsed
										// from the entry.
										if (entryType.equals("simpleEntry")){
											if (StatusUpdatesActivator._serverVersion.get() >= 4){
												openInBrowser(userId1);
											}
											else{
												openInBrowser(ProfileStatusNew.getMember().getMemberId());
											}
											return;
										}
										openInBrowser(userId1);
										return;
									}
									// a comment: open its parent entry
									NodeList children = children1.item(i).getChildNodes();
									for (int g = 0; g < children.getLength(); g++){
										boolean entryHasAttributes;
										try{
											entryHasAttributes = children.item(g).hasAttributes();
										}
										catch(Exception exception){
											exception.printStackTrace();
											entryHasAttributes = false;
										}
										if (entryHasAttributes){
											// Takes the parent entry link from the fourth child's
											// second attribute, as laid out by the page; the first
											// child with attributes triggers it, whatever its own
											// index.
											String parentEntryLink = children.item(3).getAttributes().item(1).getNodeValue();
											getParentEntryFeedAndOpenInBrowser(parentEntryLink);
											return;
										}
									}
								}
							}
						}
					}
				});	
				
				MenuItem forwardEntry = new MenuItem(menu, 0);
				forwardEntry.setText(forwardEntryMenu);
				forwardEntry.addSelectionListener(new SelectionListener()
				{
					public void widgetDefaultSelected(SelectionEvent evt)
					{
					}
						
					public void widgetSelected(SelectionEvent evt)
					{
						// Collects the author name, status text and time from the clicked entry by
						// class attribute, with right-to-left variants, and mails them through
						// Utilities; for a comment the parent entry is fetched first.
						String username = null;
						StringBuffer bodybuffer = new StringBuffer();
						String lastUpdated = null;
						Node parentNode = (HTMLElement) ((HTMLElement) target).getParentNode();
						Node parentNodeText = ((HTMLElement) ((HTMLElement) target).getParentNode()).getParentNode();
						Node targetText = (HTMLElement) target;
						NodeList nodeListofDIV = null;
						NodeList entryNodes = null;
						if (parentNodeText.getNodeName().equalsIgnoreCase("DIV")){
							if (targetText.getNodeName().toLowerCase().equals("a")){
								nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode().getParentNode()).getChildNodes();
								entryNodes = parentNodeText.getParentNode().getChildNodes();
							}
							else if (targetText.getNodeName().toLowerCase().equalsIgnoreCase("span")){
								nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode().getParentNode()).getChildNodes();
								entryNodes = parentNodeText.getParentNode().getChildNodes();
							}
							else if (targetText.getNodeName().toLowerCase().equalsIgnoreCase("img")){
								if (StatusUpdatesActivator._serverVersion.get() > 3){
									nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode().getParentNode()).getChildNodes();
									entryNodes = parentNodeText.getParentNode().getChildNodes();
								}
							}
							else{
								entryNodes = parentNodeText.getChildNodes();
								nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode()).getChildNodes();
							}
						}
						else{
							nodeListofDIV = ((HTMLElement) target).getChildNodes();
							entryNodes = parentNode.getChildNodes();
						}
						// User id from either the userid or the useridForLaunchingBrowser input;
						// the entry URL comes from the entryUrl input.
						String userId = parseUserIdForForwardingEnrty((HTMLElement)target);
						String entryType = parseEntryType((HTMLElement)target);
						String entryURL = parseEntryURL((HTMLElement)target);
						String nameClass = isRTL ? "nameRTL" : "name";
						String statusClass = isRTL ? "statusRTL" : "status";
						String lotusStatusClass = isRTL ? "lotusStatusRTL" : "lotusStatus";
						String timeClass = isRTL ? "timeRTL" : "time";

						for (int i = 0; i < nodeListofDIV.getLength(); i++){
							boolean entryHasAttributes;
							try{
								entryHasAttributes = nodeListofDIV.item(i).hasAttributes();
							}
							catch(Exception exception){
								exception.printStackTrace();
								entryHasAttributes = false;
							}
							if (entryHasAttributes){
								NamedNodeMap attributes = nodeListofDIV.item(i).getAttributes();
								for (int o = 0 ; o < attributes.getLength(); o++){
									StatusUpdatesActivator.printthis("username2 ::::");
									// the name of the user who created the status
									if (attributes.item(o).getNodeValue().equalsIgnoreCase(nameClass) && nodeListofDIV.item(i).hasChildNodes()){
										NodeList nameNodes = nodeListofDIV.item(i).getChildNodes();
										StatusUpdatesActivator.printthis("username3 ::::");
										for (int p = 0; p < nameNodes.getLength(); p++){
											if (nameNodes.item(p).hasChildNodes()){
												NodeList nodePropValues = nameNodes.item(p).getChildNodes();
												for (int q = 0 ; q < nodePropValues.getLength(); q++){
													// Each pass overwrites username with the first text
													// child of a name node, so the last such node wins.
													username = nodePropValues.item(0).getNodeValue();
													StatusUpdatesActivator.printthis("username ::::" + username);
												}
											}
										}
									}
									// The body is filled once, from the first element with one of
									// the two status classes, as the joined text of its children.
									if (bodybuffer.length() == 0 && (attributes.item(o).getNodeValue().equalsIgnoreCase(statusClass) || attributes.item(o).getNodeValue().equalsIgnoreCase(lotusStatusClass))){
										NodeList childListStatus = ((HTMLElement) nodeListofDIV.item(i)).getChildNodes();
										for (int y = 0 ; y < childListStatus.getLength();y++){
											bodybuffer.append(childListStatus.item(y).getTextContent());
										}
									}
									if (attributes.item(o).getNodeValue().equalsIgnoreCase(timeClass)){
										lastUpdated = nodeListofDIV.item(i).getChildNodes().item(0).getNodeValue();
									}
								}
							}
				    		/*
				    		 * once the status text is known, append the body of the status 
				    		 */
				    		if (bodybuffer.length() > 0){
				    			// Once a body exists, a nested status element adds a second part:
				    			// a trailing period is dropped and ":\n" appended, then each
				    			// child's text with tags stripped, vcard elements giving only
				    			// their first child. For example "Went home." becomes "Went
				    			// home:\n" followed by the nested text.
				    			NodeList nodeListProps = nodeListofDIV.item(i).getChildNodes();
				    			for (int p = 0; p < nodeListProps.getLength(); p++){	
				    				boolean propHasAttributes = false;
				    				try{
					    				propHasAttributes = nodeListProps.item(p).hasAttributes();
				    				}
				    				catch(Exception exception){
				    					exception.printStackTrace();
				    				}
				    				if (propHasAttributes){
				    					NamedNodeMap nodePropAttributes = nodeListProps.item(p).getAttributes();
				    					for (int o = 0 ; o < nodePropAttributes.getLength(); o++){
				    						if (nodePropAttributes.item(o).getNodeValue().equalsIgnoreCase(lotusStatusClass)){
				    							NodeList childnodes = nodeListProps.item(p).getChildNodes();
				    							if (bodybuffer.lastIndexOf(".") == bodybuffer.length()-1){
				    								bodybuffer = bodybuffer.deleteCharAt(bodybuffer.length()-1);
					    						}
					    						bodybuffer.append(":\n");
                                                for (int k = 0 ; k < childnodes.getLength(); k++){
                                              	   if (childnodes.item(k) instanceof HTMLElement){
                                                   	NamedNodeMap attrs = ((HTMLElement) childnodes.item(k)).getAttributes();
                                                   	if (attrs.getNamedItem("class") != null && attrs.getNamedItem("class").getNodeValue().equalsIgnoreCase("vcard")){
                                                   		bodybuffer.append(Utilities.nodeToString(((HTMLElement) childnodes.item(k)).getChildNodes().item(0)).replaceAll("\\<[^>]*>","")); 
                                                   	}
                                                   	else{
                                                   		bodybuffer.append(Utilities.nodeToString((HTMLElement) childnodes.item(k)).replaceAll("\\<[^>]*>","")); 
                                                   	}
                                              	   }else{
                                              		bodybuffer.append(childnodes.item(k).getNodeValue());
                                              	   }
                                                 }
				    							break;
				    						}
				    					}
				    				}
				    			}
				    		}
						}
						String body = bodybuffer.toString();

	                  	for (int i = 0; i < entryNodes.getLength(); i++){
	                  		if (entryNodes.item(i).hasChildNodes()){
	                  			NodeList nodePropValues = entryNodes.item(i).getChildNodes();
	                      	    if (nodePropValues.getLength() >0){
	                      	    	String firstChildNodeValue = nodePropValues.item(0).getNodeValue();
	                      	    	if (!String.valueOf(firstChildNodeValue).startsWith(commentsonString)){
		                                 if (entryType.equals("simpleEntry")){
		                                	 // An empty time is replaced by one space before
		                                	 // mailing.
		                                	 if (lastUpdated == null || lastUpdated.isEmpty())
			                            		 lastUpdated = " ";
		                                	 if (StatusUpdatesActivator._serverVersion.get() >= 4){
		                                		 Utilities.notifyEntryUsingEmail(username,body,lastUpdated,userId, entryURL);
		                                	 }
		                                	 else
		                                	 {
		                                		 Utilities.notifyEntryUsingEmail(username,body,lastUpdated,ProfileStatusNew.getMember().getMemberId(), entryURL);
		                                	 }
		                                 }
		                                 else{
		                                	 Utilities.notifyEntryUsingEmail(username,body,lastUpdated,userId,entryURL); 
		                                 }
			                        	return;
	                      	    	}
	                      	    	// a comment: notify with its parent entry
	                      	    	NodeList children = entryNodes.item(i).getChildNodes();
	                      	    	for (int g = 0; g < children.getLength(); g++){
	                      	    		boolean entryHasAttributes1;
	                      	    		try{
	                      	    			entryHasAttributes1 = children.item(g).hasAttributes();
	                      	    		}
	                      	    		catch(Exception exception){
	                      	    			exception.printStackTrace();
	                      	    			entryHasAttributes1 = false;
	                      	    		}
	                      	    		if (entryHasAttributes1){
	                      	    			// The same fixed position as in Open in browser
	                      	    			// supplies the parent entry link for a comment.
	                      	    			String commentLastUpdated = children.item(3).getAttributes().item(1).getNodeValue();
	                      	    			getParentEntryFeedAndNotifyCommentUsingEmail(commentLastUpdated, firstChildNodeValue,username,body, lastUpdated,entryURL);
	                      	    			return;
	                      	    		}
	                      	    	}
	                      	    }
	                  		}
	                  	}
					}
	            });
                MenuItem deleteEntry = new MenuItem(menu, 0);
                deleteEntry.setText(deleteMenu);
                deleteEntry.addSelectionListener(new SelectionListener(){
					public void widgetDefaultSelected(SelectionEvent e) {
					}
					public void widgetSelected(SelectionEvent e) {
						// Finds the entry's inputs, refuses entries whose userid input differs
						// from the logged-in user, and asks for confirmation before deleting by
						// the value of the selflink input.
						Node parentNodeText = ((HTMLElement) ((HTMLElement) target).getParentNode()).getParentNode();
						((HTMLElement) target).getParentNode();
						Node targetText = (HTMLElement) target;
						NodeList nodeListofDIV = null;

						/* if the user clicks on the timestamp of the latest entry */
						if (parentNodeText.getNodeName().equalsIgnoreCase("DIV")){
							if(targetText.getNodeName().toLowerCase().equals("a")){
								/* the a tag has a parent of DIV hence its parent has a parent*/
								if (StatusUpdatesActivator._serverVersion.get() > 3){
			                    	/* check whether this view is contained in a system defined widget. If this is true then the link is an additional DIV */
			                    	if (isViewSystemDefined()){
			                    		nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode().getParentNode().getParentNode()).getChildNodes(); //<DIV> message... </DIV>
			                    	}
			                    	else{
			                    		nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode().getParentNode()).getChildNodes(); //<DIV> message... </DIV>
			                    	}
			                    }
			                    else{
			                    	nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode().getParentNode()).getChildNodes(); //<DIV> message... </DIV>
			                    }
							}
							else if(targetText.getNodeName().toLowerCase().equalsIgnoreCase("span")){
								nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode().getParentNode()).getChildNodes(); //<DIV> message... </DIV>
							}
							else if(targetText.getNodeName().toLowerCase().equalsIgnoreCase("img")){
								/* only check the following if the serverversion is greater than 3 */
								if (StatusUpdatesActivator._serverVersion.get() > 3){
								    nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode().getParentNode()).getChildNodes(); //<DIV> message... </DIV>
								}
							}
							else{
								nodeListofDIV = ((HTMLElement) ((HTMLElement) target).getParentNode()).getChildNodes();
							}
						}
						else{
							nodeListofDIV = ((HTMLElement) target).getChildNodes();
						}
						
						for (int i = 0; i < nodeListofDIV.getLength(); i++)
							{
								if (nodeListofDIV.item(i).hasChildNodes())
								{
									NodeList children = nodeListofDIV.item(i).getChildNodes();
			                        for (int g = 0; g < children.getLength(); g++)
			                        {	
			                  	        boolean entryHasAttributes;
			                  	        try{
			                	            entryHasAttributes = children.item(g).hasAttributes();
			                            }
			                            catch(Exception exception){
			                      	        exception.printStackTrace();
			                      	        entryHasAttributes = false;
			                            }
			                          if (entryHasAttributes)
			                          {
			                    	      NamedNodeMap nodePropValues = children.item(g).getAttributes();
			        	                  for (int o = 0 ; o < nodePropValues.getLength(); o++)
			        	                  {
			        		                  if (nodePropValues.item(o).getNodeName().equalsIgnoreCase("name") && nodePropValues.item(o).getNodeValue().equalsIgnoreCase("userid")){
			        		                	  // The user id is the value attribute of that input.
			        		                	  String userSelected = ((Element) children.item(g)).getAttribute("value");
			        		                	  // An empty or missing userid is not treated as
			        		                	  // another user's entry; a different id shows an
			        		                	  // error dialog and nothing is deleted.
			        		                	  if (loggedinUser != null && userSelected != null && !userSelected.equals(new String("")) && loggedinUser.getUserId().equalsIgnoreCase(userSelected) == false){
			        		                		  UIJob job = new UIJob( "Cannot delete other people's status updates message."){
				        		                			public IStatus runInUIThread(IProgressMonitor arg0) {
				        		                				MessageDialog.openError(Display.getCurrent().getActiveShell(), dialogboxTitle, deleteOtherUserMessage);
			        		                					return Status.OK_STATUS;
			        		                			}
			                		        			};
			                		        			job.schedule();
			        		                		  return;
			        		                	  }
			        		                  }
			        		                  int nodeCheck = 0;
			        		                  // The selflink input is named selflink1 on
			        		                  // right-to-left pages.
			        		                  if (isRTL == true){
			        		                	  nodeCheck = (nodePropValues.item(o).getNodeName().equalsIgnoreCase("name") && nodePropValues.item(o).getNodeValue().equalsIgnoreCase("selflink1"))?1:0;
			        		                  }
			        		                  else{
			        		                	  nodeCheck = (nodePropValues.item(o).getNodeName().equalsIgnoreCase("name") && nodePropValues.item(o).getNodeValue().equalsIgnoreCase("selflink"))?1:0;
			        		                  }
			        		                  
			        		                  if (nodeCheck != 0)
			        		                  {
			        		                	  // The confirm dialog runs on the UI thread that
			        		                	  // delivered the menu selection, and a cancel returns
			        		                	  // without deleting.
			        		                	  if(MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), confirmDeleteEntrydialogboxTitle,
			            		                		  confirmDeleteEntryMessage)){
			        		                		  // As with the user id, the selflink is the value
			        		                		  // attribute of that input.
			        		                		  String selflink = ((Element) children.item(g)).getAttribute("value");
			            		                	  // The entry is removed from the page at once; the
			            		                	  // server delete and the refresh follow in a
			            		                	  // background job and then a UI job.
			            		                	  Node b = ((HTMLElement) target).getParentNode();
				        		                	  if (((HTMLElement) target).getParentNode().getParentNode() != null )
				        		                	  ((HTMLElement) target).getParentNode().getParentNode().removeChild(b);
					            		              
					            		              Job job = new Job(jobNameDeleteEntry){
					            		            	  
														protected IStatus run(
																IProgressMonitor monitor) {
													          ProfileStatus.deleteStatusMessage(selflink);
													          
													          UIJob job2 = new UIJob("refreshContent after deleteStatusMessage"){
												                	public IStatus runInUIThread(IProgressMonitor monitor){
												                		refreshContent();
															            return Status.OK_STATUS;						            	
												                	}
												                };
												                job2.schedule();		
												                return Status.OK_STATUS;
														}
					            		              };
					            		              job.schedule();
													return;
			        		                	  }
			        		                	  else{
			        		                		  return;
			        		                	  }
			        		                  }
			        	                  }
			        	              }
			                  	}
							}
						}
					}
                });

                MenuItem refresh = new MenuItem(menu, 0);
                refresh.setText(refreshMenu);
                refresh.addSelectionListener(new SelectionListener() {
    				public void widgetDefaultSelected(SelectionEvent e) {
    				}
    				public void widgetSelected(SelectionEvent e) {
    					// Reloads the current feed or page the same way as a poll.
    					refreshContent();
    				}
                });
                
                // Add Comment appears only when showcommentmenu allows it.
                if (showcommentmenu()){
                   new MenuItem(menu, SWT.SEPARATOR); 
                   MenuItem addComment = new MenuItem(menu, 0);
                   addComment.setText(addCommentMenu);
                   addComment.addSelectionListener(new SelectionListener(){
						public void widgetDefaultSelected(SelectionEvent e) {
						}
						public void widgetSelected(SelectionEvent e) {
		                    NodeList children2 = null;
							Node parentNode1 = ((HTMLElement) ((HTMLElement) target).getParentNode()).getParentNode();
		                    
							if (parentNode1.getNodeName().equalsIgnoreCase("DIV")){
		                        children2 = ((HTMLElement) ((HTMLElement) target).getParentNode()).getChildNodes();
		                    }
		                    else{
		                    	children2 = ((HTMLElement) target).getChildNodes();
		                    }
							
		                  	for (int i = 0; i < children2.getLength(); i++)
		                  	{
		                  	    boolean entryHasAttributes1;
		                  	    try{
		                	        entryHasAttributes1 = children2.item(i).hasAttributes();
	                            }
	                            catch(Exception exception){
	                      	    exception.printStackTrace();
	                      	    entryHasAttributes1 = false;
	                            }
		                        if (entryHasAttributes1)
		                        {
		                    	    NamedNodeMap nodePropValues = children2.item(i).getAttributes();
		        	                for (int o = 0 ; o < nodePropValues.getLength(); o++)
		        	                {
		        	                	StatusUpdatesActivator.printthis("node name :" + nodePropValues.item(o).getNodeValue());
		        		                // The element whose attribute value is "comments" holds
		        		                // the comment link as the first attribute of its children
		        		                // that have attributes.
		        		                if (nodePropValues.item(o).getNodeValue().equalsIgnoreCase("comments")){
		    		                    	NodeList commentNodeChildren = children2.item(i).getChildNodes();

			    		                    for (int f = 0; f < commentNodeChildren.getLength(); f++)
			    		                    {
			    		                  	    boolean entryHasAttributes2;
			    		                  	    try{
			    		                	        entryHasAttributes2 = commentNodeChildren.item(f).hasAttributes();
		    		                            }
		    		                            catch(Exception exception){
		    		                      	    exception.printStackTrace();
		    		                      	    entryHasAttributes2 = false;
		    		                            }
			    		                        if (entryHasAttributes2)
			    		                        {
			    		                    	    NamedNodeMap nodePropValues1 = commentNodeChildren.item(f).getAttributes();
			    		        	                for (int q = 0 ; q < nodePropValues1.getLength(); q++)
			    		        	                {
   		        	               	                	String selflink1 = nodePropValues1.item(0).getNodeValue();
			               	                            // Version 4 loads the comment URL straight into the
			               	                            // browser; older versions load it as an Atom feed
			               	                            // through getFeed.
			               	                            if (StatusUpdatesActivator._serverVersion.get() >= 4){
		                                 		            StatusUpdatesActivator.printthis("version found was to be 4 ... set the comment url");
		                                 		            webBrowser.setUrl(selflink1);
		                                 		            return;
			               	                            }
                				                      	getFeed(selflink1,false);
		    		                              }
		    		                          }
		    		                      }
		        		                }
		        	                }
		                        }
		                    }
						}
                   });
                }

			}
		}
		
	}

	
		/**
		 * Scans the INPUT children of the entry's nodes. On version 4 the
		 * useridForLaunchingBrowser value is used, and an empty one makes the method return the
		 * header text instead; below version 4 the userid value is used. The last match wins, and
		 * "" comes back when none is found.
		 */
		private String parseUserId(HTMLElement listItem) {
		NodeList  linkElements=null;
		
			
		linkElements = this.getFirstChildNodes(listItem);		
	
			
		String useridVal="";	
	
		for(int count=0; count<linkElements.getLength(); count++)
			{
		
			boolean hasAttributes=false;
				NodeList childNodes=linkElements.item(count).getChildNodes();
						
				
			for(int alen=0;alen<childNodes.getLength();alen++)
			{
				int tempid=0; 
				Node currnnode	=childNodes.item(alen);			
			
				String nodeName_1=currnnode.getNodeName();	
				                
				if(nodeName_1.equalsIgnoreCase("INPUT"))	{
					
					try{
						hasAttributes =	currnnode.hasAttributes();
						}						
					catch (Exception ie)	{							
							ie.printStackTrace();
							hasAttributes = false;	}
							
				if(hasAttributes)
					{
					NamedNodeMap Attrs= currnnode.getAttributes();
					Node name= Attrs.getNamedItem("name");
					if(	StatusUpdatesActivator._serverVersion.get()>=4)
					{
							if(name.getNodeValue().equals("useridForLaunchingBrowser")){					
									useridVal = Attrs.getNamedItem("value").getNodeValue() ;						
									if((useridVal==null) || (useridVal.equals("")))
										return fetchCorrectViewToOpen();
							}	
					}
					
					else
					{if(name.getNodeValue().equals("userid"))					
						useridVal = Attrs.getNamedItem("value").getNodeValue();
					}
									
				}
				
				}
			}
				
			}
			
			return useridVal;
			}

		
	
	
	/**
	 * Like parseUserId but accepts either input name on every version and has no header fallback;
	 * the last match wins.
	 */
	private String parseUserIdForForwardingEnrty(HTMLElement listItem) {
		NodeList  linkElements=null;
		
			
		linkElements = getFirstChildNodes(listItem);		
	
			
		String useridVal="";
		
			
		for(int count=0; count<linkElements.getLength(); count++)
			{
		
			boolean hasAttributes=false;
				NodeList childNodes=linkElements.item(count).getChildNodes();
						
				
			for(int alen=0;alen<childNodes.getLength();alen++)
			{
				int tempid=0; 
				Node currnnode	=childNodes.item(alen);			
			
				String nodeName_1=currnnode.getNodeName();	
				                
				if(nodeName_1.equalsIgnoreCase("INPUT"))	{
					
					try{
						hasAttributes =	currnnode.hasAttributes();
						}						
					catch (Exception ie)	{							
							ie.printStackTrace();
							hasAttributes = false;	}
							
				if(hasAttributes)
					{
					NamedNodeMap Attrs= currnnode.getAttributes();
					Node name= Attrs.getNamedItem("name");
					if(name.getNodeValue().equals("userid"))					
						useridVal = Attrs.getNamedItem("value").getNodeValue();
					if(name.getNodeValue().equals("useridForLaunchingBrowser"))					
						useridVal = Attrs.getNamedItem("value").getNodeValue();
				}
				
				}
			}
				
			}
			
			return useridVal;
			}

	
	
	/**
	 * Returns the value of the INPUT named entryType, the last match winning, or "simpleEntry"
	 * when there is none.
	 */
	private static String parseEntryType(HTMLElement listItem) {
		NodeList  linkElements=null;
		
			
		linkElements = getFirstChildNodes(listItem);		
	
			
		String entryType ="";
		for(int count=0; count<linkElements.getLength(); count++)
			{
		
			boolean hasAttributes=false;
				NodeList childNodes=linkElements.item(count).getChildNodes();
						
				
			for(int alen=0;alen<childNodes.getLength();alen++)
			{
				int tempid=0; 
				Node currnnode	=childNodes.item(alen);			
			
				String nodeName_1=currnnode.getNodeName();	
				                
				if(nodeName_1.equalsIgnoreCase("INPUT"))	{
					
					try{
						hasAttributes =	currnnode.hasAttributes();
						}						
					catch (Exception ie)	{							
							ie.printStackTrace();
							hasAttributes = false;	}
							
				if(hasAttributes)
					{
					NamedNodeMap Attrs= currnnode.getAttributes();
					Node name= Attrs.getNamedItem("name");
					if(name.getNodeValue().equals("entryType"))
						entryType = Attrs.getNamedItem("value").getNodeValue();
					}
				
				}
			}
		
		}//end of all nodes of the div (for loop ends)
			
		
		if(entryType.equals(""))
		entryType = "simpleEntry";
			
				
		
		
		return entryType;
	}

	  
	
	/**
	 * Node list shared by the parsers: when the grandparent is a DIV, a clicked link uses the
	 * grandparent's children and any other element its parent's children; otherwise the element's
	 * own children.
	 */
	private static  NodeList  getFirstChildNodes(HTMLElement listItem)
	 {
	 	NodeList  linkElements;
		Node pnode=((HTMLElement)listItem.getParentNode()).getParentNode();
	 	String pname=pnode.getNodeName();
	 	Node thisnode=listItem;
	 	
	
	 	if(pname.equalsIgnoreCase("DIV"))
	 	{
	 	String thisname=thisnode.getNodeName().toLowerCase();
	 	if(thisname.equals("a"))
	 		linkElements=((HTMLElement)listItem.getParentNode().getParentNode()).getChildNodes();
	 	else
	 		linkElements=((HTMLElement)listItem.getParentNode()).getChildNodes();
	 	  	
	 	}else
	 	  	{
	 			linkElements=listItem.getChildNodes();
	 	  	}
	 
		
		return linkElements;
	 }

	 	
	 	/**
	 	 * Same split and UTC-to-local shift as translateTimestamp, but always formats with the
	 	 * default date-time style and never uses labels. For example "2012-03-05T14:07:09+01:00"
	 	 * is read as "2012-03-05 14:07:09", and the offset in the string is not applied. On a
	 	 * parse failure the "date time" text is returned.
	 	 */
	 	public static String translateOriginalTimestamp(String recdate)
		{
		
			recdate = recdate.substring(0,recdate.indexOf("T"))+
			" "+recdate.substring(recdate.indexOf("T")+1,(recdate.indexOf(".")>-1?recdate.indexOf("."):
			(recdate.indexOf("+")>-1?recdate.indexOf("+"):recdate.indexOf("T")+9)));
	
			Date date;
			try
			{
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(recdate);
			
				Calendar cal = Calendar.getInstance(Locale.getDefault());
				int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
				date.setTime(date.getTime()+offset);
				
				cal.setTime(date);
				DateFormat localDateFormat = DateFormat.getDateTimeInstance();
				String timestamp = localDateFormat.format(date);
				
				return timestamp;
				
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		
			return recdate;
		
		}

	
	/**
	 * Prepares text for a single-quoted JavaScript literal: quotes and backslashes gain a
	 * backslash, while $ and % become the HTML references &#36; and &#37;. For example it's 5%
	 * becomes it\'s 5&#37;.
	 */
	private String escape(String s)
	{
		char[] ch; 
		StringBuffer buff = new StringBuffer();
		ch = s.toCharArray();

		for (int i=0; i<ch.length; i++) 
		{
			switch (ch[i]) 
			{
				case '\'':
					buff.append('\\');
					buff.append('\'');
					break;

				case '$':
					buff.append("&#36;");
					break;

				case '%':
					buff.append("&#37;");
					break;

				case '\\':
					buff.append('\\');
					buff.append('\\');
					break;

				default:
					buff.append(ch[i]);
			}
		}

		return buff.toString();
	}

	
	/**
	 * Counts non-overlapping matches and halves the count, subtracting one first when back is
	 * true, with integer division. Six matches give 3, or (6 - 1) / 2 = 2 with back; zero matches
	 * give 0 either way, since -1 / 2 is 0 in Java. An empty search string counts nothing.
	 */
	private int searchForString(String selectedFocus, String fullText, boolean back)
	{
		int cnt=0;
		int fromIndex = 0;
		
		int step = selectedFocus.length();
		if (step > 0)
		{
			while ((fromIndex = fullText.indexOf(selectedFocus, fromIndex)) != -1) 
			{           
				cnt++;
				fromIndex += step;
			}
		}
		
		if (back)
			return (cnt - 1)/2;

		// else
		return cnt/2;
	}

	
	// The 'displayMessage' parameter is used to indicate if the text being
	// displayed is a message. For example, if the view is displaying a message like
	// 'Unable to get data due to firewall issues', then this parameter is set to 'true'.
	public void	setText(final String text, boolean more, final boolean displayMessage)
	{
		// Two modes: with more, new entries are merged into the page already shown; otherwise the
		// text replaces the page on the UI thread. Nothing happens before the browser exists.
		if (webBrowser != null)
		{
			if(more)       // the text is appended to the current browser content
			{
				String qbrackets=new String("\\Q");
				String eqbrackets=new String("\\E");
				
				String iclose=new String("</");
				String iopen=new String("<");
				
				String ifocus=new String("selectedFocus");
				
				// Reads the current HTML and lowercases the DIV and BODY tags the browser returns,
				// so that the searches below match.
				String	html = webBrowser.getText(webBrowser.getBrowserComposite());
				String div_start=new String("<div class=\"more\">");
				String div_close=new String("</div>");
				
				String body_open_tag=new String("<BODY>");
				String body_close_tag=new String("</BODY>");
			
				String downdiv=new String("<DIV");
				String downdiv_close=new String("</DIV>");
				
				html = html.replaceAll(qbrackets.concat(downdiv).concat(eqbrackets),iopen.concat("div"));
				html = html.replaceAll(qbrackets.concat(downdiv_close).concat(eqbrackets),iclose.concat("div>"));
				
				html = html.replaceAll(qbrackets.concat(body_open_tag).concat(eqbrackets),iopen.concat("body>"));
				html = html.replaceAll(qbrackets.concat(body_close_tag).concat(eqbrackets),iclose.concat("body>"));
				
				// Removes the first more block, the old load-more link, from the current page
				// before the new entries are added.
				final int		index			= html.indexOf(div_start);				
				final int		closing_index	= (html.indexOf(div_close, index) + div_close.length());	
				final String	div_more		= html.substring(index, closing_index);	
				html=html.replaceFirst(qbrackets.concat(div_more).concat(eqbrackets),"");
				
				String div_xsl_string=new String("div xmlns:xh=\"http://www.w3.org/1999/xhtml\" xmlns:a=\"http://www.w3.org/2005/Atom\" xmlns:java=\"http://xml.apache.org/xslt/java\" xmlns:sn=\"http://www.ibm.com/xmlns/prod/sn\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\"");
				String isdiv=new String("div");
				
				// Strips the XSL namespace declarations from the new divs and escapes the text for
				// the JavaScript literal built below.
				String inputtag = escape(text.replaceAll(qbrackets.concat(div_xsl_string).concat(eqbrackets),isdiv));
				
				// Entry counts come from the selectedFocus calls in each part. For example with 10
				// in the page and 5 new ones the total is 15: calls are rewritten to
				// selectedFocus(15, and a new entry's selectedFocus(15,3) becomes
				// selectedFocus(15,13).
				int newcnt_append = searchForString(ifocus, html, true);
				
				int newcnt_from_inputtag = searchForString(ifocus, inputtag, false);
				
				int total = (newcnt_append + newcnt_from_inputtag);
				
				String newstr_append = new String( ifocus.concat("(").concat(newcnt_append + ""));
				
				String newstr_inputtag = new String( ifocus.concat("(").concat(newcnt_from_inputtag + ""));
				
				String newstr_total = new String( ifocus.concat("(").concat(total + ""));
			
				html=html.replaceAll(qbrackets.concat(newstr_append).concat(eqbrackets),newstr_total);
				// The browser's text escapes angle brackets in the markup it returns; turning them
				// back keeps the rebuilt page as markup.
				html=html.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                html=html.replaceAll("<div class=\"clear\"/>", "<div class=\"clear\"></div>"); // expand self-closed empty tags
				final String finalContent = html;
				
				inputtag=inputtag.replaceAll(qbrackets.concat(newstr_inputtag).concat(eqbrackets),newstr_total);
				inputtag=inputtag.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
                inputtag=inputtag.replaceAll("<div class=\"clear\"/>", "<div class=\"clear\"></div>"); // expand self-closed empty tags

				//for incrementing the second part selected focus
				int i= 1;
				String oldstr, newstr;
				String newstr1=null;
				while (i<=newcnt_from_inputtag)
				{
					oldstr = new String(ifocus.concat("(").concat(total + "").concat(",").concat(i + "").concat(")"));
					newstr = new String(ifocus.concat("(").concat(total + "").concat(",").concat((i + newcnt_append) + "").concat(")"));
					newstr1=inputtag.replaceAll(qbrackets.concat(oldstr).concat(eqbrackets), newstr);
					inputtag=newstr1;
					i++;
				}//while (i<=newcnt)

				// renumber the ids of the appended entries
				i=1;
				// The first id="i" of each new entry is shifted by the old count in the same way,
				// so id="3" becomes id="13" and the arrow keys keep working across both parts.
				String newstr1_id=null;
				while (i<=newcnt_from_inputtag)
				{
					oldstr = new String("id=\"".concat(i + "").concat("\""));
					newstr = new String("id=\"".concat((i + newcnt_append) + "").concat("\""));
					newstr1_id = newstr1.replaceFirst(qbrackets.concat(oldstr).concat(eqbrackets), newstr);
					newstr1 = newstr1_id;
					i++;
				}
			
				String emptyStr = "";
				String newLineChar = new String("\r");
				String newLine = new String("\n");
				String update_more = null;
				// With no new entries neither loop ran, and the escaped input is used as it is.
				if (newstr1_id == null)
					newstr1_id = inputtag;
				// Line breaks are removed when a carriage return appears after the first
				// character, since they would end the single-quoted literal.
				if (newstr1_id != null && newstr1_id.indexOf("\r") > 0) 
				{
					String html_more_contd = newstr1_id.replaceAll(qbrackets.concat(newLineChar).concat(eqbrackets),emptyStr);
					if (html_more_contd.indexOf("\n") > 0)
						update_more = html_more_contd.replaceAll(qbrackets.concat(newLine).concat(eqbrackets),emptyStr);
					else
						update_more = html_more_contd;
				}
				else
				{
					update_more = newstr1_id;
				}
				
				String more_content;
				if(isDownloadImageEnabled() == true)
				{
					// With image download on, image links in the appended part are rewritten
					// before they go into the script.
					more_content	=	ImageHelper.fixImageLinks(update_more, webBrowser, webBrowser.getBrowserComposite(), true);
				} else {
					more_content  =   update_more;
				}
				String html_more = new String("var more = '" + more_content + "';" + "\n");
				
				String html_more_contd;
				if (html_more.indexOf(newLine) > 0) 
				{
					html_more_contd = html_more.replaceAll(qbrackets.concat(newLine).concat(eqbrackets),emptyStr);
				}
				else
				{
					html_more_contd = html_more;
				}
				
				// Append the new content to the buzz element and keep the scroll position
				final String html_final_after_more = html_more_contd.concat(new String("var currscroll = document.getElementsByTagName(\"body\")[0].scrollHeight;\n")
						.concat(new String("var buzz = document.getElementById(\"buzz\");\n")
						.concat(new String("var curr = buzz.innerHTML;\n")
						.concat(new String("buzz.innerHTML = curr + more;\n")
						.concat(new String("document.getElementsByTagName(\"body\")[0].scrollTop = currscroll;\n"))))));
				StatusUpdatesActivator.printthis("execu fn .. " + html_final_after_more);
					
			    // Runs the append script; it is scheduled only after the page set below has
			    // loaded.
			    final UIJob uiJob2 = new UIJob ("settext: executeMoreFunction")
			    {
				
					public IStatus runInUIThread (IProgressMonitor monitor)
					{
						try
						{
							webBrowser.execute (html_final_after_more);
						}
						catch (RuntimeException e)
						{
							e.printStackTrace();
						}
						return Status.OK_STATUS;
					}		
			    };
                
				final UIJob uiJob = new UIJob ("setText: finalContent")
				{
					public IStatus runInUIThread ( IProgressMonitor monitor)
					{
		    	    	// One-shot listener: on the next completed load it removes itself and runs
		    	    	// the append, so the new entries go into the rebuilt page and not into the
		    	    	// one being replaced.
		    	    	webBrowser.addLocationListener(new LocationListener() {
						public void changed(LocationEvent event) {
							webBrowser.removeLocationListener(this);

				            uiJob2.schedule();
						}

						public void changing(LocationEvent event) { }
		    	    	});
                        
						if(StatusUpdatesView.this.isDownloadImageEnabled() == true)
		    	    	{
		    	    		new Job("Waiting for StatusUpdates image download to complete")
		    	    		{
								protected IStatus run(IProgressMonitor monitor)
			    	    		{
                                    // Wait up to ~12 seconds for the image download to complete
			    	    			int	loopCnt = 0;
			    	    			// Waits while an image download is in progress, at most 49
			    	    			// sleeps of 250 ms (about 12 seconds), then sets the page
			    	    			// anyway.
			    	    			while(ImageHelper.downloadInProgress == true && ++loopCnt < 50)
			    	    			{
			    	    				try	{	Thread.sleep(250L);	} catch(Exception excp){	excp.printStackTrace();	}
			    	    			}
			    	    			new UIJob("Update browser content for StatusUpdates")
			    	    			{
										public IStatus runInUIThread(IProgressMonitor monitor)
                                        {
											webBrowser.setText (finalContent);
											return Status.OK_STATUS;
			    	    				}
			    	    			}.schedule();
			    	    			
			    	    			return Status.OK_STATUS;
			    	    		}
		    	    		}.schedule();
		    	    		
		    	    		return Status.OK_STATUS;
		    	    	}
						new UIJob("Update browser content for StatusUpdates")
                        {
									public IStatus runInUIThread(IProgressMonitor monitor)
                                    {
										webBrowser.setText (finalContent);
										return Status.OK_STATUS;
									}
                                }.schedule();
					
						return Status.OK_STATUS;
					}
				};
                        uiJob.schedule();
						
				// After a more append, currfeedurl goes back to the URL of the board named by
				// boardTitle and the history is cleared.
				if(boardTitle == networkBoardForXSLLinkString)
				{
					currfeedurl = ProfileStatus.getMyNetworkUrl();
				}
				else if(boardTitle == theBoardForXSLLinkString)
				{
					currfeedurl = ProfileStatus.getBuzzUrl();
				}
				else if(boardTitle == peopleIAmFollowingForXSLLinkString)
				{
					currfeedurl = ProfileStatus.getPeopleIAmFollowingUrl();
				}
				
		 		StatusUpdatesView.History.INSTANCE.clearHistory();
				return;
			}
			// Replacement mode posts to the display thread. Page text goes through
			// ImageHelper.fixImageLinks when image download is enabled, instead of a direct
			// setText; messages are always set directly.
			if (!webBrowser .isDisposed()) 
            {
			    ((Control) webBrowser).getDisplay(). asyncExec(new Runnable()
				{
					public void run()
					{
						if (debugEnabled)
							System.out.println("Displaing text on browser object:\n"+text);
						
						if(isDownloadImageEnabled() == true && !displayMessage)
						{
							ImageHelper.fixImageLinks(text, webBrowser, webBrowser.getBrowserComposite(), false);
						}
						else
							webBrowser.setText (text);
					}
				});
            }
		}
	}

	
    /**
     * Builds the no-server page: error icon, title, configuration text and an openprefs: link that
     * locationChanging turns into the preferences dialog. It releases the wait cursor first. When
     * a connections account exists it returns the credentials page instead; a failed check keeps
     * this page.
     */
    public String getErrorMessageDueToServerConnection() {
        if (getCursor() != null) {
            getCursor().cancelWaitCursor();
            setCursor(null);
        }
        try {
            if(ProfileStatusNew.checkifConnectionsAccountExist()) {
                return getErrorMessageDueToUsernamePassword();        
            }
        } catch (Exception e) { 
            // the account cannot be checked: this page (the other page would send us back here)
        }
        // The icon is resolved to a file URL; if that fails the error is logged and the page is
        // built without a resolved icon.
        URL url=FileLocator.find(StatusUpdatesActivator.getDefault().getBundle(), new Path("/../icons/iconError.gif"), null);
        String urlString = null;
		try {
			urlString = FileLocator.toFileURL(url).toString();
		} catch (IOException e) {
			Logger log = StatusUpdatesActivator.getLogger();
    	    if (log.isLoggable(Level.SEVERE)) {
    	        log.log(Level.SEVERE, "err.generic", e );
    	    }
		}
        StringBuffer sb = new StringBuffer();
        sb .append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>");
        String titleLabel = Activator.getResourceString("str.base.client.title.noservice");
        String configLink = Activator.getResourceString("str.base.client.shelf.noServiceLink");
        String configText = Activator.getResourceString("str.base.client.shelf.noServerConfiguredText");
        // Any high-contrast flag gives 24pt white text; otherwise a 12pt title and 11.5pt body in
        // fixed colors. Right-to-left pages put the title before the icon.
        if (useHighContrastBlack || useHighContrastBlackLarge || useHighContrastBlackExtraLarge) {
            if (isRTL) {
                sb.append("<div style=\"font-family:arial; font-style:bold; font-size:24pt; color:#FFFFFF \">" + titleLabel + "  " + "<img src=\"" + urlString + "\" alt=\"" + errorIconTooltip + "\"" +  " title=\"" + errorIconTooltip + "\"  /><br /></div>");
            } else {
                sb.append("<div style=\"font-family:arial; font-style:bold; font-size:24pt; color:#FFFFFF \"><img src=\"" + urlString + "\" alt=\"" + errorIconTooltip + "\"" +  " title=\"" + errorIconTooltip + "\"  />" + "  " + titleLabel + "<br /></div>");
            }
            sb.append("<div style=\"font-family:arial; font-style:normal; font-size:24pt; color:#FFFFFF \"><hr /><br /></div>");
            sb.append("<div style=\"font-family:arial; font-style:normal; font-size:24pt; color:#FFFFFF \">" + configText + "</div><br />");
            sb.append("<div style=\"font-family:arial; font-style:normal; font-size:24pt; color:#FFFFFF \"><a href=\"openprefs:\">" + configLink + "</a></div><br />");
        } else  {
			if (isRTL) {
				sb.append("<div style=\"font-family:arial; font-style:bold; font-size:12pt; color:#578CCA \">" + titleLabel + "  " + "<img src=\"" + urlString + "\" alt=\"" + errorIconTooltip + "\"" +  " title=\"" + errorIconTooltip + "\"  /><br /></div>");
			} else {
				sb.append("<div style=\"font-family:arial; font-style:bold; font-size:12pt; color:#578CCA \"><img src=\"" + urlString + "\" alt=\"" + errorIconTooltip + "\"" +  " title=\"" + errorIconTooltip + "\"  />" + "  " + titleLabel + "<br /></div>");
			}
            sb.append("<div style=\"font-family:arial; font-style:normal; font-size:11.5pt; color:#aaaaaa \"><hr /><br /></div>");
            sb.append("<div style=\"font-family:arial; font-style:normal; font-size:11.5pt; color:#3b3b3b \">"+ configText + "</div><br />");
            sb.append("<div style=\"font-family:arial; font-style:normal; font-size:11.5pt; color:#185aa6 \"><a href=\"openprefs:\">" + configLink + "</a></div><br />");
        }
        return sb.toString();
    }

	
	
	/**
	 * Builds a shorter error page with only the icon and a title, styled like the other error
	 * pages; it releases the wait cursor first.
	 */
	public String getSmartCloudErrorMessage() {

		if (getCursor() != null) {
			getCursor().cancelWaitCursor();
			setCursor(null);

		}

		URL urlerror = FileLocator.find(StatusUpdatesActivator.getDefault().getBundle(), new Path(
				"/../icons/iconError.gif"), null);
		String errorIconImageUrl = null;
		try {
			errorIconImageUrl = FileLocator.toFileURL(urlerror).toString();
		} catch (IOException e1) {
			Logger logger = StatusUpdatesActivator.getLogger();
			if(logger.isLoggable(Level.SEVERE)) {
				logger.log( Level.SEVERE, "err.generic", e1 );
			}
		}

		StringBuffer htmlBuffer = new StringBuffer();
		

		htmlBuffer.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>");
			
		String rectangleMessageString;
		 rectangleMessageString =Activator.getResourceString("str.base.client.title.smartcloud.noservice");

		if ((useHighContrastBlack) || (useHighContrastBlackLarge) || (useHighContrastBlackExtraLarge)) {

			if (isRTL) {
				htmlBuffer
				.append("<div style=\"font-family:arial; font-style:bold; font-size:24pt; color:#FFFFFF \">"
						+ rectangleMessageString
						+ "  "
						+ "<img src=\""
						+ errorIconImageUrl
						+ "\" alt=\""
						+ errorIconTooltip
						+ "\" title=\""
						+ errorIconTooltip
						+ "\"  />"
						+
						"<br /></div>");
			} else {
				htmlBuffer
				.append("<div style=\"font-family:arial; font-style:bold; font-size:24pt; color:#FFFFFF \">" +
						"<img src=\""
						+ errorIconImageUrl
						+ "\" alt=\""
						+ errorIconTooltip
						+ "\" title=\""
						+ errorIconTooltip
						+ "\"  />" + "  "
						+ rectangleMessageString
						+ "<br /></div>");
			}
		} else {
			if (isRTL) {
				htmlBuffer
				.append("<div style=\"font-family:arial; font-style:bold; font-size:12pt; color:#578CCA \">"
						
						+ rectangleMessageString
						
						+ "  "
						
						+ "<img src=\""
						
						+ errorIconImageUrl
						
						+ "\" alt=\""
						
						+ errorIconTooltip
						
						+ "\" title=\""
						+ errorIconTooltip
						+ "\"  />"
						+ "<br /></div>");
			} else {
			htmlBuffer
					.append("<div style=\"font-family:arial; font-style:bold; font-size:12pt; color:#578CCA \">" +
							"<img src=\""
							+ errorIconImageUrl
							+ "\" alt=\""
							+ errorIconTooltip
							+ "\" title=\""
							+ errorIconTooltip
							+ "\"  />" + "  "
					+ rectangleMessageString
					+ "<br /></div>");
			}

		}

		return htmlBuffer.toString();
	}

	
	/**
	 * Builds the page shown when the server cannot be reached with the stored credentials, with
	 * links to the preferences and to a retry. If no connections account exists, or the check
	 * throws, the server-connection page is returned; that page comes back here only when an
	 * account exists, so the two calls do not repeat.
	 */
	public String getErrorMessageDueToUsernamePassword()

	{
		
		if (getCursor() != null) {
			getCursor().cancelWaitCursor();
			setCursor(null);

		}

		
		boolean connectionsAccountExists = false;
		
		try {
			connectionsAccountExists = ProfileStatusNew.checkifConnectionsAccountExist();
			if (!connectionsAccountExists) {
				return getErrorMessageDueToServerConnection();
			}
		} catch (Exception e) {
			return getErrorMessageDueToServerConnection();
		}
		

		URL urlerror = FileLocator.find(StatusUpdatesActivator.getDefault().getBundle(), new Path(
				"/../icons/iconError.gif"), null);
		String errorIconImageUrl = null;
		try {
			errorIconImageUrl = FileLocator.toFileURL(urlerror).toString();
		} catch (IOException e1) {
			Logger logger = StatusUpdatesActivator.getLogger();
			if(logger.isLoggable(Level.SEVERE)) {
				logger.log( Level.SEVERE, "err.generic", e1 );
			}
		}

		StringBuffer htmlBuffer = new StringBuffer();
		

		htmlBuffer.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>");
			
		String rectangleMessageString,serverConnMsg,updateImageString,tryAgainString;
		 rectangleMessageString =Activator.getResourceString("str.base.client.title.noservice");
		 serverConnMsg =Activator.getResourceString("str.base.client.no.server.connectivity.msg");
		 updateImageString =Activator.getResourceString("str.base.client.shelf.noServiceLink");
		 tryAgainString =Activator.getResourceString("str.base.client.shelf.noServiceRetryLink");

		// Only useHighContrastBlack selects the 24pt white style here; the large high-contrast
		// flags use the normal style.
		if (useHighContrastBlack) {

			if (isRTL) {
				htmlBuffer
				.append("<div style=\"font-family:arial; font-style:bold; font-size:24pt; color:#FFFFFF \">"
						+ rectangleMessageString
						+ "  "
						+ "<img src=\""
						+ errorIconImageUrl
						+ "\" alt=\""
						+ errorIconTooltip
						+ "\" title=\""
						+ errorIconTooltip
						+ "\"  />"
						+
						"<br /></div>");
			} else {
				htmlBuffer
				.append("<div style=\"font-family:arial; font-style:bold; font-size:24pt; color:#FFFFFF \">" +
						"<img src=\""
						+ errorIconImageUrl
						+ "\" alt=\""
						+ errorIconTooltip
						+ "\" title=\""
						+ errorIconTooltip
						+ "\"  />" + "  "
						+ rectangleMessageString
						+ "<br /></div>");
			}
			htmlBuffer.append("<div style=\"font-family:arial; font-style:normal; font-size:24pt; color:#FFFFFF \"><hr /><br /></div>");
			htmlBuffer.append("<div style=\"font-family:arial; font-style:normal; font-size:24pt; color:#FFFFFF \">"
					+ serverConnMsg	+"</div><br />");

			htmlBuffer.append("<div style=\"font-family:arial; font-style:normal; font-size:24pt; color:#FFFFFF \"><a href=\"openprefs:\">"
					+ updateImageString	+"</a></div><br />");

			// retryconnectivity: is handled by locationChanging, which calls reconnectSidebar.
			htmlBuffer.append("<div style=\"font-family:arial; font-style:normal; font-size:24pt; color:#FFFFFF \"><a href=\"retryconnectivity:\">"
					+ tryAgainString +"</a></div><br />");

		} else {
			if (isRTL) {
				htmlBuffer
				.append("<div style=\"font-family:arial; font-style:bold; font-size:12pt; color:#578CCA \">"
						+ rectangleMessageString
						+ "  "
						+ "<img src=\""
						+ errorIconImageUrl
						+ "\" alt=\""
						+ errorIconTooltip
						+ "\" title=\""
						+ errorIconTooltip
						+ "\"  />"
						+
						"<br /></div>");
			} else {
			htmlBuffer
					.append("<div style=\"font-family:arial; font-style:bold; font-size:12pt; color:#578CCA \">" +
							"<img src=\""
							+ errorIconImageUrl
							+ "\" alt=\""
							+ errorIconTooltip
							+ "\" title=\""
							+ errorIconTooltip
							+ "\"  />" + "  "
					+ rectangleMessageString
					+ "<br /></div>");
			}
			htmlBuffer
			.append("<div style=\"font-family:arial; font-style:normal; font-size:11.5pt; color:#aaaaaa \"><hr /><br /></div>");

			htmlBuffer.append("<div style=\"font-family:arial; font-style:normal; font-size:11.5pt; color:#3b3b3b \">"
					+ serverConnMsg+"</div><br />");


			htmlBuffer.append("<div style=\"font-family:arial; font-style:normal; font-size:11.5pt; color:#185aa6 \"><a href=\"openprefs:\">"
					+ updateImageString	+"</a></div><br />");

			htmlBuffer.append("<div style=\"font-family:arial; font-style:normal; font-size:11.5pt; color:#185aa6\"><a href=\"retryconnectivity:\">"
					+ tryAgainString +"</a></div><br />");

		}

		return htmlBuffer.toString();
	}

	
	/**
	 * Shows the loading text in a div sized by the font flags, from 11px by default up to 32px for
	 * extra-large high contrast; it is passed as a message, so image rewriting is skipped.
	 */
	private void retrieveStatusMessages() {

		StringBuffer htmlBuffer = new StringBuffer();

		htmlBuffer.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>");
		
		if (useHighContrastBlack) {

			htmlBuffer.append("<div style=\"font-family:arial,helvetica,lucida grande;font-size:12px;\">"
					+ retrieveStatusMessages +  "</div>");
		} else if (useHighContrastBlackLarge) {

			htmlBuffer.append("<div style=\"font-family:arial,helvetica,lucida grande;font-size:24px;\">"
					+ retrieveStatusMessages +  "</div>");
		} else if (useHighContrastBlackExtraLarge) {

			htmlBuffer.append("<div style=\"font-family:arial,helvetica,lucida grande;font-size:32px;\">"
					+ retrieveStatusMessages +  "</div>");
		} else if (useLargeFont) {

			htmlBuffer.append("<div style=\"font-family:arial,helvetica,lucida grande;font-size:16px;\">"
					+ retrieveStatusMessages +  "</div>");
		} else if (useExtraLargeFont) {

			htmlBuffer.append("<div style=\"font-family:arial,helvetica,lucida grande;font-size:20px;\">"
					+ retrieveStatusMessages +  "</div>");
		} else {
			htmlBuffer.append("<div style=\"font-family:arial,helvetica,lucida grande;font-size:11px;\">"
					+ retrieveStatusMessages +  "</div>");
		}

		setText(htmlBuffer.toString(), false, true);
	}

	
	/**
	 * Fetches the parent entry of a comment, transforms it with the XSL and opens a profile page:
	 * the logged-in member's when the HTML contains "simpleEntry" after its first character, else
	 * the userid input's value. The job is stored in getFeedJob, so a later feed load cancels it.
	 * A null URL does nothing.
	 */
	public void getParentEntryFeedAndOpenInBrowser(final String originalEntryURL) {

		if (originalEntryURL == null) {
			return;
		}
		getFeedJob = new Job(StatusUpdatesActivator.getResourceString("str.su.job.name.openbrowser")) {
			protected IStatus run(IProgressMonitor monitor) {
			
				InputStream input = null;
				
				try {

					input = ProfileStatus.getFeed(originalEntryURL);
					

					if (input != null) {
						String atomed =	getFeedContent(input, false);
						
						String isSimpleEntry = "simpleEntry";
						// if is a simple entry let us open his updates, if it is not,
						// let us open n status update where he posted status from
						
						if (atomed.indexOf(isSimpleEntry) > 0) {

							openInBrowser(ProfileStatusNew
					                .getMember().getMemberId());
						} else {
							
						String userId = getUserIdFromOriginalEntry (atomed);
						openInBrowser(userId);
						}
			
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}

			return Status.OK_STATUS;

			}
		};

	getFeedJob.schedule();
		
	}

	
/**
 * Mails a comment together with its parent entry. The parent is fetched and transformed; the
 * author name is the text between 'ps=20">' after the first name div and the next "</a>", and the
 * user id comes from the userid input. As when opening, simple entries use the logged-in member's
 * id; errors are only printed.
 */
public void getParentEntryFeedAndNotifyCommentUsingEmail(final String originalEntryURL,final String entryTitle,final String commentAuthorName,final String comment,final String commentTimeStamp,final String currentStatusEntryURL) {

		if (originalEntryURL == null) {
			return;
		}
		
		getFeedJob = new Job(StatusUpdatesActivator.getResourceString("str.su.job.name.forwardentry")) {
			
			
			protected IStatus run(IProgressMonitor monitor) {
			
				InputStream input = null;
				
				try {

					input = ProfileStatus.getFeed(originalEntryURL);
					

					if (input != null) {
						String atomed =	getFeedContent(input, false);
						
						
						String userId = getUserIdFromOriginalEntry (atomed);
						
						String startingTag = new String("<div class=\"name\"><a href=");
						int pos = atomed.indexOf(startingTag);
						
						String endingTag = new String("</a>");

						String beginPosMatch = new String("ps=20\">");
						
						int beginPos = atomed.indexOf(beginPosMatch, pos);
						
						int endPos = atomed.indexOf(endingTag, beginPos);
						
						String originalEntryAuthorName = atomed.substring(beginPos + beginPosMatch.length(), endPos); 
						 
						 startingTag = new String("<div class=\"timestamp\"><input name=\"published\" type=\"hidden\" value=\"");
						
						String transformeddateTimeStamp = StatusUpdatesView.getTransformedDateTime();
						
						
						String isSimpleEntry = "simpleEntry";
						// if is a simple entry notify with the own member id, if it is not,
						// notify with the user id of the original entry
						
						if (atomed.indexOf(isSimpleEntry) > 0) {

							Utilities.notifyCommentUsingEmail(entryTitle,commentAuthorName,comment,currentStatusEntryURL,originalEntryAuthorName,originalEntryURL,ProfileStatusNew
					                .getMember().getMemberId(),currentStatusEntryURL);
						} else {
							
						
						Utilities.notifyCommentUsingEmail(entryTitle,commentAuthorName,comment,currentStatusEntryURL,originalEntryAuthorName,originalEntryURL,userId,currentStatusEntryURL);
						}
			
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}

			return Status.OK_STATUS;

			}
		};

	getFeedJob.schedule();
		
	}

	
	/**
	 * Reads the value attribute of the hidden userid input from transformed HTML: '<input
	 * name="userid" type="hidden" value="u1">' gives "u1". It depends on that exact attribute
	 * order.
	 */
	private String  getUserIdFromOriginalEntry (String atomed) {
		

		String startingTag = new String("<input name=\"userid\" type=\"hidden\" value=\"");
		int pos = atomed.indexOf(startingTag);
		
		String endingTag = new String("\">");

		int endPos = atomed.indexOf(endingTag,pos);		
		int beginPos = pos+startingTag.length();

		
		String originalEntryUserid = atomed.substring(beginPos, endPos);
		return originalEntryUserid;
	}

	
	/**
	 * Thin wrapper over String.replaceAll, so arg1 is a regular expression and arg2 a replacement
	 * string in which $ and \ are special.
	 */
	public static String  replaceAll (String text,String arg1,String arg2)

    {
			
			 return text.replaceAll(arg1, arg2);
		
    }

	
	public boolean isDownloadImageEnabled() {

		return StatusUpdatesActivator.getDefault().isDownloadImageEnabled();
	}


	/**
	 * Static holder shared by every instance of the view.
	 */
	static void setTransformedDateTime(String dateTime)
	{
		
		TransformeddateTime=dateTime; 
	  
	}

	static String getTransformedDateTime()
	{
		return TransformeddateTime;
	}


	/**
	 * Sets the status row's picture for the given person in a job. While the server version is
	 * still 0 the job is delayed two seconds; if it is still 0 when the job runs, no picture is
	 * set and nothing tries again.
	 */
	public void updateUserProfilePhoto(final String person) {
		if (person == null || person.length() == 0) {
			return;
		}
		Job updateUserWithProfilePhoto = new Job(
				"updateUser with the profile photo") {
			// anonymous class definition
			protected IStatus run(IProgressMonitor monitor) {
				if (StatusUpdatesActivator._serverVersion.get() == 0) {
					StatusUpdatesActivator
							.printthis("server version not set .. do not attempt image");
					return Status.OK_STATUS;
				}
				if (setStatus != null)
					setStatus.setPicture(person);
				return Status.OK_STATUS;
			}
		};

		if (StatusUpdatesActivator._serverVersion.get() > 0) {
			updateUserWithProfilePhoto.setSystem(true);
			updateUserWithProfilePhoto.schedule();
		} else {
			// server version not known yet, try again later
			updateUserWithProfilePhoto.schedule(2000);
		}
		
	}


	/**
	 * Rebuilds the view menu after a server change. Version 3 and above remove all status update
	 * menus and call addSwitchMenu, which builds for the current version. Below 3 it rebuilds the
	 * flat actions from the extensions and adjusts the people-I-follow entry; otherwise a system
	 * job calls this method again without delay.
	 */
	private void updateMenuActions(final IMenuManager mgr) {
	
		extensions = StatusUpdatesActivator.getDefault().getStatusUpdatrExtensions();
		
		
		if (StatusUpdatesActivator._serverVersion.get()  >= 4) {
			
			remove30Menus ();
			remove40Menus ();
			
			addSwitchMenu ();
			return;
		}
		
		
		if (StatusUpdatesActivator._serverVersion.get() < 4 && 
				StatusUpdatesActivator._serverVersion.get() >= 3) {
			
			remove40Menus ();
			remove30Menus ();
			
			remove40Menus ();
			
			addSwitchMenu ();
			return;
		}
		
		if (extensions != null && !updatedActions)
		{
			actionMenus.clear();
			for (int i =0 ; i<extensions.length ; i++)
			
			{
				StatusUpdatrFeedr[] feeds = extensions[i].getFeedrs();
				
				if (feeds != null && feeds.length > 0) {
					// add the seperator if there is anything in the menu already
					if (!mgr.isEmpty()) {
						mgr.add(new Separator());
					}
						
						// The server version string is read again here and replaces the one set by
						// the version job.
						serverVersion = ProfileStatusNew.getLCServerVersion(); 
						for (int j=0; j< feeds.length; j++) {
							
							SwitchFeedAction action = new SwitchFeedAction(feeds[j]);
							
							
							if (serverVersion != null && (serverVersion == null || serverVersion.equals("3.0.1.0")
									|| !serverVersion.equals("3.0.1.1") && !serverVersion.equals("4.0.0.0"))) {
								actionMenus.add(action);
								action.setId(action.getText());
							} else if (!action.getText().equals(peopleIAmFollowingDrowDownMenu)) {
								actionMenus.add(action);
								action.setId(action.getText());
							}
							if (currfeedurl != null && currfeedurl.equals(feeds[j].getFeedUrl())) {
								action.setChecked(true);
								if(action.getText().equalsIgnoreCase(mynetworkDropDownMenu)) {
									boardTitle=networkBoardForXSLLinkString;
								}else if(action.getText().equalsIgnoreCase(myupdatesDrowDownMenu)) {
									boardTitle=theBoardForXSLLinkString;
								}else if(action.getText().equalsIgnoreCase(peopleIAmFollowingDrowDownMenu)) {
									boardTitle=peopleIAmFollowingForXSLLinkString;
								}
							}
						
					
				}
			}}
			int actionNumberForPeopleIFollow = -1;
			// Looks for the people-I-follow action: when present it is inserted before the
			// Preferences item unless the menu already has it, and when absent any item with that
			// id is removed.
			for(int k=0;k<actionMenus.size();k++) {  // find the people I follow action
				if(((Action) actionMenus.get(k)).getText().equalsIgnoreCase(peopleIAmFollowingDrowDownMenu)) {
					actionNumberForPeopleIFollow = k;
					peopleIamFollowingIsAvailable = true;
					break;
				}
				peopleIamFollowingIsAvailable = false;
			}
			if(peopleIamFollowingIsAvailable) {
				for(int i=0; i< (mgr.getItems().length);i++) {  // find the id used for the preferences menu
					if(mgr.getItems()[i].getId()!=null && mgr.getItems()[i].getId().equals(peopleIAmFollowingDrowDownMenu)) {
						break;
					}else {
						String preferencesMenuString = showPreferences.getId();
						if(mgr.getItems()[i].getId()!=null && mgr.getItems()[i].getId().equals(preferencesMenuString)) {
							mgr.insertBefore(mgr.getItems()[i].getId(), (Action)actionMenus.get(actionNumberForPeopleIFollow)); // put the people I follow before the preferences menu
							break;
						}
					}
				}
			}else {
				for(int i=0; i< (mgr.getItems().length);i++) {  // find the id used for the people I follow board menu
					if(mgr.getItems()[i].getId()!=null && mgr.getItems()[i].getId().equals(peopleIAmFollowingDrowDownMenu)) {
						mgr.remove(mgr.getItems()[i]); // if there isn't a people i follow board match then remove that menu item.
						break;
					}
				}
			}
			updatedActions = true;
			return;
		}
		Job checkForExtensions = new Job("checkForExtensions") {
			// anonymous class definition
			protected IStatus run(IProgressMonitor monitor) {
				updateMenuActions(mgr);
				return Status.OK_STATUS;
			}
		};
		
		checkForExtensions.setSystem(true);
		checkForExtensions.schedule();
	}

	void setMenuManager( IMenuManager mgr ) {
		
		appMenuManager = mgr;
		
		
	}

	
	IMenuManager getMenuManager () {
		return appMenuManager;
	}

	
	/**
	 * Name of the selected menu feed, or "" when none is selected; History stores it as its base
	 * entry.
	 */
	public String getCurrentFeedName () {
		if (currentFeed != null)
			return currentFeed.getFeedName();
		
		return "";
		
	}

/**
 * Returns the feed's parent menu, which is null for a feed without one; only the no-feed case
 * gives "".
 */
public String getCurrentFeedParentMenu () {
		
		if (currentFeed != null)
			return currentFeed.getParentMenu();
		
		return "";
		
	}


    
/**
 * Runs the given script in the browser on the UI thread; failures are printed and otherwise
 * ignored.
 */
public void flipToSocialComposite(final String finaljsFn) {
	UIJob flipSocial = new UIJob ("settext: executeMoreFunction") {
		// anonymous class definition

		public IStatus runInUIThread(IProgressMonitor monitor) {
			
			try {
				webBrowser.execute(finaljsFn);
				
			}
			catch (Exception e) {
				
				e.printStackTrace();
			}
			return Status.OK_STATUS;
		}
	};
	
	flipSocial.schedule();	
	
}

    /**
     * Logs the script and runs it in the browser on the UI thread, in the same way as
     * flipToSocialComposite.
     */
    public void executeScript(final String finalJsFn) {
    	StatusUpdatesActivator.printthis(finalJsFn);
		UIJob updateRecommend = new UIJob ("settext: executerecommend") {
			// anonymous class definition

			public IStatus runInUIThread(IProgressMonitor monitor) {
				
				try {
					
				
					webBrowser.execute(finalJsFn);
					
				}
				catch (Exception e) {
					
					e.printStackTrace();
				}
				
				return Status.OK_STATUS;
			}
		};
		
		updateRecommend.schedule();	
		
	}


	/**
	 * Only feeds of server version exactly 4 count; refreshContent and the polling job send them
	 * through fetchSocialFeed.
	 */
	public boolean belongsToJsonFeedFamily (StatusUpdatrFeedr feed) {
		
		if 	((feed.getServerVersion() == 4) )
			
			return true;
		
		return false;
		
	}


    /**
     * Called if Communities View is requested. Updates currentFeed so that the counts are accurate for Status Updates Feed.
     */
    public void switchtoCommunitiesView(final String communityId) {
        // Makes the communities feed current, then loads the community location, adding the
        // community prefix only when it is missing.
        setcurrentfeedtoCommunities();

        if (communityId.startsWith(OpenSocialStatusUpdateHelper._communitySpecificUrl)) {
            UIJob job = new UIJob("switchcom") {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    webBrowser.setUrl(communityId);
                    return Status.OK_STATUS;

                }

            };
            job.schedule();

        } else {
            UIJob job = new UIJob("switchcom") {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    webBrowser.setUrl(OpenSocialStatusUpdateHelper._communitySpecificUrl + communityId);
                    return Status.OK_STATUS;

                }

            };
            job.schedule();

        }
    }


    public void switchtoUserSpecificView(String userId) {
        // Calls setUrl directly, so it must be called on the UI thread.
        webBrowser.setUrl(OpenSocialStatusUpdateHelper._userSpecificUrl + userId);
    }


    /**
     * Sets the communities feed as the current feed.
     */
    public void setcurrentfeedtoCommunities() {
        // Selects the feed whose name matches the str.communities resource, ignoring case; the
        // last match wins, and the current feed is left unchanged when none matches.
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
                if (feedrs != null) {
                    for (int j = 0; j < feedrs.length; j++) {
                        if (feedrs[j].getFeedName().equalsIgnoreCase(Activator.getResourceString("str.communities"))) {
                            currentFeed = feedrs[j];
                        }
                    }
                }
            }
        }
    }


    /**
     * On servers of version 4 and above, sets the "all" feed as the current feed.
     */
    public void setdefaultfeed() {
        // currfeedurl is set as well, so polling reloads the all-updates feed.
        if (StatusUpdatesActivator._serverVersion.get() >= 4 && extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
                if (feedrs != null) {
                    for (int j = 0; j < feedrs.length; j++) {
                        if (feedrs[j].getFeedName().equalsIgnoreCase(Activator.getResourceString("str.all"))) {
                            currentFeed = feedrs[j];
                            currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets the feed with the given name as the current feed.
     */
    public void switchtospecificfeed(String feedName) {
        // Names are compared ignoring case; the last match wins, and no match leaves the current
        // feed as it was.
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
                if (feedrs != null) {
                    for (int j = 0; j < feedrs.length; j++) {
                        if (feedrs[j].getFeedName().equalsIgnoreCase(feedName)) {
                            currentFeed = feedrs[j];
                        }
                    }
                }
            }
        }
    }


    // schedule a job that loads the logged in user's id and name from the profile
    public void refreshUserInformation() {

        StatusUpdatesActivator.printthis("refresh user info .. ");

        // Failures are swallowed, so the last known id and name stay in loggedinUser; the job also
        // does nothing while issueNetworkCalls is false.
        Job refreshuser = new Job(StatusUpdatesActivator.getResourceString("str.su.job.name.getuserprofile")) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {

                try {

                    if (!issueNetworkCalls()) {
                        return Status.OK_STATUS;
                    }

                    MemberProfile prof;
                    prof = ProfileStatusNew.getMember();
                    // loggedinUser is static, so every instance of the view sees the same user.
                    loggedinUser.setUserId(prof.getMemberId());
                    loggedinUser.setName(prof.getTitle());
                } catch (Exception e) {
                }

                return Status.OK_STATUS;

            }

        };

        refreshuser.schedule();

    }


    public String getLoggedinuserid() {
        return loggedinUser.getUserId();
    }


    public static String getLoggedinusername() {
        return loggedinUser.getName();
    }


    /**
     * Schedules the version and community jobs, clears the history and registers the preference listeners.
     */
    public void startuptasks() {

        // Priority 10 is the value of Job.INTERACTIVE. The version job runs again now and the
        // community list two seconds later.
        _versionjob.setPriority(10);
        _versionjob.schedule();

        _communityJob.setPriority(10);
        _communityJob.schedule(2000);

        // The history is cleared so navigation starts again for the new connection.
        History.INSTANCE.clearHistory();

        // reconnectSidebar runs this method again; each listener is registered only once.
        StatusUpdatesActivator.getDefault().getPluginPreferences().addPropertyChangeListener(prop);
        // Running the listener setup again also clears __changingpreferences at its end.
        addPropertyChangeListener();

    }


    /**
     * Removes the status updates menu entries, including the preferences entry, from the view menu.
     */
    public void remove30Menus() {

        IMenuManager menu = this.getViewSite().getActionBars().getMenuManager();

        menu.updateAll(true);
        // Clearing createdActions lets createMenuActions build the actions again.
        createdActions = false;
        String prefid = StatusUpdatesActivator.getResourceString("str.su.client.menu.preferences");
        // Removing by index while the loop moves on steps over the item that shifts into the freed
        // slot; the second pass with the same ids removes items the first pass stepped over.
        for (int i = 0; i < menu.getItems().length; i++) {

            if (menu.getItems()[i].getId() != null && (menu.getItems()[i].getId().equalsIgnoreCase(mynetworkDropDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(myupdatesDrowDownMenu)

                    || menu.getItems()[i].getId().equalsIgnoreCase(peopleIAmFollowingDrowDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(prefid) || menu.getItems()[i].getId().equalsIgnoreCase(
                            "connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator") || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")) || menu.getItems()[i].getId().equalsIgnoreCase(
                            StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities")))) {
                menu.remove(menu.getItems()[i]);

            }

        }
        menu.updateAll(true);

        for (int i = 0; i < menu.getItems().length; i++) {

            if (menu.getItems()[i].getId() != null && (menu.getItems()[i].getId().equalsIgnoreCase(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities"))
                    || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator") || menu.getItems()[i].getId().equalsIgnoreCase(
                    mynetworkDropDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(myupdatesDrowDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(peopleIAmFollowingDrowDownMenu)

                    || menu.getItems()[i].getId().equalsIgnoreCase(prefid) || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId()
                    .equalsIgnoreCase("conseperator"))) {
                menu.remove(menu.getItems()[i]);

            }

        }
        // Submenus are removed by their ids; failures are ignored.
        try {
            menu.remove("PplIFollowMenuID");
            menu.remove("StatusUpMenuId");
            menu.remove("RecentCommMenuId");
            menu.remove("DiscoverMenuId");
        } catch (Exception e) {

        }
        menu.updateAll(true);

    }


    /**
     * Removes the status updates menu entries from the view menu.
     */
    public void remove40Menus() {

        // Same passes as remove30Menus, without the localized preferences id.
        IMenuManager menu = this.getViewSite().getActionBars().getMenuManager();

        menu.updateAll(true);
        createdActions = false;

        for (int i = 0; i < menu.getItems().length; i++) {

            if (menu.getItems()[i].getId() != null && (menu.getItems()[i].getId().equalsIgnoreCase(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities"))
                    || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator")

                    || menu.getItems()[i].getId().equalsIgnoreCase(mynetworkDropDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(myupdatesDrowDownMenu) || menu.getItems()[i].getId()
                    .equalsIgnoreCase(peopleIAmFollowingDrowDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator"))) {
                menu.remove(menu.getItems()[i]);

            }

        }
        menu.updateAll(true);
        for (int i = 0; i < menu.getItems().length; i++) {

            if (menu.getItems()[i].getId() != null && (menu.getItems()[i].getId().equalsIgnoreCase(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.allstatusupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mycommunities")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")) || menu.getItems()[i].getId().equalsIgnoreCase(
                    StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.recentcommunities"))
                    || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator")

                    || menu.getItems()[i].getId().equalsIgnoreCase(mynetworkDropDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase(myupdatesDrowDownMenu) || menu.getItems()[i].getId()
                    .equalsIgnoreCase(peopleIAmFollowingDrowDownMenu) || menu.getItems()[i].getId().equalsIgnoreCase("connpref") || menu.getItems()[i].getId().equalsIgnoreCase("conseperator"))) {
                menu.remove(menu.getItems()[i]);

            }

        }
        try {
            menu.remove("PplIFollowMenuID");
            menu.remove("StatusUpMenuId");
            menu.remove("RecentCommMenuId");
            menu.remove("DiscoverMenuId");
        } catch (Exception e) {

        }

        menu.updateAll(true);

    }


    /**
     * Method indicates whether or not the comment menu for a status update should be included.
     *
     * @return True, unless the header displayed indicates Following or Discover is rendered.
     */
    public boolean showcommentmenu() {

        if (setStatus.getHeaderText() != null) {
            // true only if it does not match one of the two displays requiring a hide of the menu
            if (!(setStatus.getHeaderText().equals(""))) {
                if (OpenSocialStatusUpdateHelper._headerDisplayed.contains(setStatus.getHeaderText())) {
                    if (OpenSocialStatusUpdateHelper._headerDisplayed.contains(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover"))) {
                        return false;
                    }
                    if (OpenSocialStatusUpdateHelper._headerDisplayed.contains(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.ImFollowing"))) {
                        return false;
                    }

                } else {
                    if (setStatus.getHeaderText().contains(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover"))) {
                        return false;
                    }
                    if (setStatus.getHeaderText().contains(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.ImFollowing"))) {
                        return false;
                    }
                }

            }
        }
        return true;
    }


    /**
     * Returns the title of the feed header.
     */
    public String getHeader() {
        return OpenSocialStatusUpdateHelper._headertitle;
    }


    /**
     * Method returns true if network calls can be made, false otherwise.
     */
    public boolean issueNetworkCalls() {

        // if there is no connections account enabled now, don't do anything
        if (!AccountsHelper.getDefault().isAccountEnabled()) {
            return false;
        }

        // see if the user has hit cancel on Connections logins
        // If the user has, return false.
        if (ConnectionsAccountLoginListener.didUserHitCancel()) {
            return false;
        }

        return true;
    }


    /**
     * Runs the startup tasks again, resets the current feed and user, and schedules a job that updates the menu, the user information and the current feed.
     */
    public void reconnectSidebar() {

        // Same sequence as the connection-change listener but without setting
        // __changingpreferences: the version read here is the old one, the startup job runs
        // detection again, and the menu rebuild waits for the version job.
        final int oldversion = StatusUpdatesActivator._serverVersion.get();

        Job job = new Job("startupjob") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                startuptasks();

                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
        this.currentFeed = null;

        updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());

        // Read at once, the version usually still holds the old value; the UI job reads it again
        // once the version job has finished.
        if (currfeedurl != null || (oldversion < 4 && StatusUpdatesActivator._serverVersion.get() < 4)) {

            updatedActions = false;

            Job versionUpdateJob = new Job(jobNameReconnect) {

                @Override
                protected IStatus run(IProgressMonitor monitor2) {

                    UIJob uijob = new UIJob(jobNameReconnect) {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {

                            // retry later while the version job is still running
                            if (_versionjob.getState() == Job.RUNNING) {
                                this.schedule(3000);
                                return Status.OK_STATUS;
                            }

                            // below version 4 only the user information is refreshed; otherwise the menu is updated once
                            if (((oldversion < 4) && (StatusUpdatesActivator._serverVersion.get() < 4))) {
                                refreshUserInformation();
                            }

                            else {
                                if (!_menuupdated) {
                                    updateMenuActions(getMenuManager());
                                    refreshUserInformation();
                                }

                                _menuupdated = true;
                            }

                            // On version 4 and up the feed named like the str.statusupdates
                            // resource becomes current and currfeedurl points at the all-updates
                            // URL; the last match wins.
                            if (StatusUpdatesActivator._serverVersion.get() >= 4 && extensions != null) {

                                for (int i = 0; i < extensions.length; i++) {

                                    StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();

                                    if (feedrs != null) {
                                        for (int j = 0; j < feedrs.length; j++) {
                                            if (feedrs[j].getFeedName().equalsIgnoreCase(Activator.getResourceString("str.statusupdates"))) {
                                                currentFeed = feedrs[j];
                                                currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
                                            }

                                        }
                                    }
                                }
                            }

                            return Status.OK_STATUS;
                        }
                    };

                    uijob.schedule(3000);

                    return Status.OK_STATUS;
                }

            };
            versionUpdateJob.schedule(3000);

        }
    }


    /**
     * Returns the header text, which determines which view should be opened.
     */
    public String fetchCorrectViewToOpen() {

        // parseUserId returns this header text when an entry has no user id, and openInBrowser
        // maps it to a page.
        return setStatus.getHeaderText();
    }


    public boolean checkIfAccountUpgradeRequired() {

        // Waits for a job that reloads the service map when the server is version 4 or newer and
        // no account named opensocial exists. It always returns false, and it blocks its caller
        // until the job ends.
        Job recreateChildAccountsOS = new Job("recreateChildAccountsOS") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                Logger logger = StatusUpdatesActivator.getLogger();
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "entering checkIfAccountUpgradeRequired StatusUpdatesView.java");
                }
                if (StatusUpdatesActivator._serverVersion.get() >= 4) {
                    AccountsHelper accountsHelper = AccountsHelper.getDefault();
                    if (accountsHelper.getAccountByName("opensocial") == null) {
                        if (logger.isLoggable(Level.INFO)) {
                            logger.log(Level.INFO, "Opensocial account found missing, recreating accounts");
                        }

                        ServiceFeedUtil.loadServiceMap();
                    }
                }

                return Status.OK_STATUS;
            }

        };
        recreateChildAccountsOS.setPriority(Job.INTERACTIVE);
        recreateChildAccountsOS.setSystem(true);
        recreateChildAccountsOS.schedule();

        try {
            recreateChildAccountsOS.join();
        } catch (InterruptedException e) {
            Logger logger = StatusUpdatesActivator.getLogger();
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "exception in recreating accounts" + e.getMessage());
            }
        }

        return false;
    }


    /**
     * Returns the set status composite.
     */
    public SetStatusComposite getStatus() {
        return this.setStatus;
    }


	/**
	 * Checks whether is view system defined. The header title is checked against
	 * the names of the views specific in the SnS stack
	 * 
	 * @return true, if is view system defined
	 */
	public boolean isViewSystemDefined() {
		// Matches the header title against the same resource names and trailing-space variants
		// that openInBrowser uses; the delete handler uses it to look one DOM level higher for
		// links.
		String viewTitle = OpenSocialStatusUpdateHelper._headertitle;			
		if (viewTitle.equalsIgnoreCase(Activator.getResourceString("str.all") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.statusupdates") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.activities") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.blogs") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.bookmarks") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.communities") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.files") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.forums") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.profiles") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.wikis") + " ")) {
			return true;
		}
		
		if (viewTitle.equalsIgnoreCase(Activator.getResourceString("str.all") + "  ")
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.statusupdates"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.activities"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.blogs"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.bookmarks"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.communities"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.files"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.forums"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.people"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.wikis"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.tags"))) {
				return true;
				
		}

		if (viewTitle.equalsIgnoreCase(Activator.getResourceString("str.all"))
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.mynetworkandpeople"))
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.mynetwork"))
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.peopleifollow"))
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.myupdates"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.communities") + "  ")) {
			    return true;
		}

		return false;
		
	}

	
	/**
	 * Searches the first child nodes of the given element for the INPUT named
	 * "entryUrl" and reads its value.
	 * 
	 * @param pElementOfType
	 *            the element whose first child nodes are searched
	 * @return the entry url, or null if no such input is found
	 */
	private static String parseEntryURL(HTMLElement pElementOfType) {
		
		// Unlike the other parsers it checks the nodes of the list themselves, not their children,
		// and stops at the first entryUrl input.
		String entryURL = null;

		NodeList nodeList = getFirstChildNodes(pElementOfType);

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if(node.getNodeName().equalsIgnoreCase("INPUT")) {
				boolean hasAttributes = false;
				try {
					hasAttributes = node.hasAttributes();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(hasAttributes) {	
					NamedNodeMap attributes = node.getAttributes();
					Node nameNode = attributes.getNamedItem("name");
					 if(nameNode != null && nameNode.getNodeValue().equals("entryUrl")) {
						 entryURL = attributes.getNamedItem("value").getNodeValue();
						 break;
					 }
				}
			}
		}
		return entryURL;
	}
}
