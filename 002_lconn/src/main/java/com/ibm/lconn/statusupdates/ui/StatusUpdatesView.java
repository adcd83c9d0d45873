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

@SuppressWarnings("restriction")
public class StatusUpdatesView extends ViewPart 
{

	/* History provider */
	public enum History {
		INSTANCE;
		/**
		 * Static, so there is one history list for the whole application.
		 */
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
			// Logs the history as it stands before this add.
			printHistory();

			// The same URL twice in a row is stored only once.
			if (_history.size() > 0 && _history.get(_history.size() - 1).equals(url)) { /* DO NOT ADD */
				return;
			} else if ((url.equals("") || url.trim().equals(""))
					&& _history.size() == 0) { /* Add Current Feed */
				_history.add(StatusUpdatesView.instance.getCurrentFeedName());
				return;
			} else if (_history.size() == 0 && url.contains("back/")) { /* ADD Current Feed - Back */
				_history.add(StatusUpdatesView.instance.getCurrentFeedName());
				return;
			}

			_history.add(url);
		}

		/* Print All items in History */
		public void printHistory() {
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
			String url = "";
			try {
				// On an empty history get(-1) throws, so the caller receives "" instead.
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
			// Throws IndexOutOfBoundsException when i is outside 0 to getSize() - 1.
			return _history.get(i);
		}

		/* Remove particular item */
		public void remove(int i) {
			_history.remove(i);
		}
	}

	static boolean debugEnabled =false;

	private StatusUpdatrFeedr currentFeed = null; /*
	 * Currently selected feed. Start with user information
	 * as default.
	 */
	private Action showPreferences;

	/*
	 * Polling thread
	 */
	private Job pollingJob;
	private Job getFeedJob;
	private boolean pollingCancelled = false;
	private boolean inProcess = false;

	/*
	 * Controls
	 */
	private static StatusUpdatesView instance;
	private SetStatusComposite setStatus;
	private Object browser;
	private Method setText = null;
	private Transformer transformer = null;

	/**
	 * Static and shared by all views. The constructor sets it to the time the view was created.
	 */
	private static Calendar nowCal = Calendar.getInstance(Locale.getDefault());
	Date now = new Date();
	private StatusUpdatrExtension[] extensions;
	private String currfeedurl = null;

	/*
	 * Booleans
	 */
	private boolean createdActions = false;

	private Composite toolBarComposite = null;
	protected class TokenCompatibleWebBrowser
			extends WebBrowser {
		@SuppressWarnings({ "static-access" })
		TokenCompatibleWebBrowser(Composite parent, int style, String url) {
			super(parent, style, url);
		}
	}

	TokenCompatibleWebBrowser webBrowser = null;
	public static TokenCompatibleWebBrowser _webBrowser = null;
	HTMLDocument document = null;

	/**
	 * The font in the updates header
	 */
	private Font updatesHeaderFont = null;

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
	 * The board title starts out as the network board title.
	 */
	private String boardTitle = networkBoardForXSLLinkString;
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
	public boolean useHighContrastBlackLarge = false;
	public boolean useHighContrastBlackExtraLarge = false;
	public boolean useLargeFont = false;
	public boolean useExtraLargeFont = false;
	private int keyboardUpDownIndex = 0;
	String serverVersion = null;
	static String TransformeddateTime = null;
	private static String _location = "";
	private StatusUpdatrFeedr[] feeds = null;
	private static Author loggedinUser = new Author(false);
	private String defaultStatusMessage = StatusUpdatesActivator.getResourceString("str.su.client.default.status.message");
	private final String userspecificstatusmessage = StatusUpdatesActivator.getResourceString("str.su.client.user.status.message");
	private final String communityspecificstatusmessage = StatusUpdatesActivator.getResourceString("str.su.client.comm.status.message");
	ArrayList actionMenus = new ArrayList<>(10);
	boolean isCommentPage = false;
	/**
	 * Evaluated once, when the class loads. Later changes to the default orientation are not seen.
	 */
	public static final boolean isRTL = Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT;
	IMenuManager appMenuManager = null;
	private boolean updatedActions = false;

	public StatusUpdatesView() {
		// The static instance must be set before anything calls History.addToHistory, because
		// seeding an empty history reads the current feed name through it.
		StatusUpdatesView.instance = this;
		
		Logger logger=StatusUpdatesActivator.getLogger();
		
		if(logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, "constructor StatusUpdatesView rtl view is "+isRTL);

		// Field initializers run before this constructor body, so the null assigned at the field
		// declaration does not overwrite this job. The same ordering makes prop non-null when it
		// is registered below.
		_versionjob=new Job(jobNameServerConfig) {
			// determines the server version and the initial feed url
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(issueNetworkCalls() == false)
					return Status.OK_STATUS;

				String uimode = new ManagedSettingsScope().getNode("com.ibm.lconn.statusupdates").get("force.uimode","default");
				
				// A forced UI mode overrides detection: "v3" maps to "3.0.1" and "v4" to "4.0.0".
				// Any other non-default value leaves serverVersion as it was.
				if (uimode!=null && !uimode.equals("default")) {
					if(uimode.equals("v3")) {
						serverVersion="3.0.1";
					} else if (uimode.equals("v4")) {
						serverVersion="4.0.0";
					}
				} else { 
					int ver=PreferenceHelper.getNotesVersion();
					// Clients reporting a Notes version of 851 or lower always get the 3.x UI
					// without asking the server. Newer clients read the version from the server
					// config and fall back to "4.0.0" when none is found.
					if(ver<=851) {
						serverVersion="3.0.1";
					}
					else{
						serverVersion=ProfileStatusNew.getServerVersionFromConfig();
						if(serverVersion==null)
							serverVersion="4.0.0";
					}
				}
				// Takes the text before the first dot as the major version, for example "4.0.0"
				// gives "4" and then 4. A value without a dot makes indexOf return -1, and
				// substring then throws.
				String vermajor=serverVersion.substring(0,serverVersion.indexOf("."));
				StatusUpdatesActivator._serverVersion.set(Integer.parseInt(vermajor));

				if(StatusUpdatesActivator._serverVersion.get() >= 4)
				{
					try {
						// The first failure triggers an account upgrade check and one retry. If
						// the retry also throws, the exception leaves run().
						currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
					} catch (Exception e) {
						checkIfAccountUpgradeRequired();
						currfeedurl = ProfileStatusNew.getAllStatusUpdatesUrl();
					}
					// The job can finish before the status control exists, so the UI switch is
					// skipped while setStatus is still null.
					if(setStatus!=null)
						setStatus.enableOpenSocialUI();
				}
				else
				{
					if(setStatus!=null)
						setStatus.disableOpenSocialUI();
					if(ProfileStatusNew.getMember()!=null) {
						currfeedurl = ProfileStatus.getMyNetworkUrl();
					}
				}
				return Status.OK_STATUS;
			}};
			_versionjob.setPriority(Job.INTERACTIVE);
			_versionjob.schedule();
			
			_communityJob=new Job(jobNameGetConnections) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// When issueNetworkCalls() returns false, the job ends without loading
					// communities.
					if(issueNetworkCalls() == false)
						return Status.OK_STATUS;
					AddCommunityAction ad= new AddCommunityAction(null);
					// recentCommunities stays null until this job completes.
					recentCommunities= ad.getListofCommunities();
					return Status.OK_STATUS;
				}
			};
			_communityJob.setPriority(Job.INTERACTIVE);
			_communityJob.schedule();
					
		// get time
		nowCal.setTime(now);
		StatusUpdatesActivator.getDefault().getPluginPreferences()
				.addPropertyChangeListener(prop);
		addPropertyChangeListener();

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
		Plugin people = Platform.getPlugin("com.ibm.collaboration.realtime.people");
		if( people != null)
		{
			people.getPluginPreferences().addPropertyChangeListener(new Preferences.IPropertyChangeListener() {
				public void propertyChange(org.eclipse.core.runtime.Preferences.PropertyChangeEvent event) {
					// A person refresh resets the view to the network feed. currentFeed is cleared
					// so the next refresh reloads it.
					if (event.getProperty().equals("refreshPerson")) {

						currfeedurl = ProfileStatus.getMyNetworkUrl();
						currentFeed = null;
						updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());
						refreshUserInformation();
					}
				}
			});

			AbstractUIPlugin socnetPlugin = null;
			Plugin socnet = Platform.getPlugin("com.ibm.socnet.client.base");
			if (socnet instanceof AbstractUIPlugin) {
				socnetPlugin = (AbstractUIPlugin) socnet;
			}

			if (socnetPlugin != null) {
				socnetPlugin.getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						if (event.getProperty().equals("server.preference.changed")) {
							// The new value must be a Boolean or the cast throws. Only true
							// triggers a reset.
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
				openactplugin.getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						if (event.getProperty().equals("Activity.connect_prop")) {	
							_menuupdated=false;
							// The version is captured before startuptasks runs again, so the menu
							// job can compare the old major version with the new one.
							final int oldversion=StatusUpdatesActivator._serverVersion.get();
							__changingpreferences.set(true);

							Logger outerlog=StatusUpdatesActivator.getLogger();
							if(outerlog.isLoggable(Level.FINER))
							{
								outerlog.log(Level.FINER,"StatusUpdatesView.propertyChange(): event = ", event.getProperty());
								outerlog.log(Level.FINER,"StatusUpdatesView.propertyChange(): __changingpreferences = true");
							}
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
							// Menus are rebuilt when a feed URL is known, or when both the old and
							// the new server are below version 4.
							if(currfeedurl != null || (oldversion < 4 && StatusUpdatesActivator._serverVersion.get() < 4 ) )
							{
								updatedActions=false;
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
												// Below version 4 on both sides, only the user
												// information is refreshed. Otherwise the menu is
												// rebuilt once per change, guarded by _menuupdated.
												if(oldversion < 4 && StatusUpdatesActivator._serverVersion.get() < 4)
												{
													refreshUserInformation();
												}
												else
												{
													if(_menuupdated == false)
													{
														updateMenuActions(getMenuManager());
														refreshUserInformation();
													}
													_menuupdated=true;
												}
												if(StatusUpdatesActivator._serverVersion.get() >= 4 && extensions != null)
												{
													for(int i=0; i < extensions.length; i++)
													{
														StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
														if(feedrs == null) continue;
														for(int k=0; k < feedrs.length; k++)
														{
															// Selects the feed whose name matches the localized
															// status updates label, ignoring case. If several
															// feeds match, the last one wins. Every feed needs a
															// non-null name here.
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
										// Together with the outer job's own 3 second delay, the
										// menu update starts at least 6 seconds after the
										// preference change.
										uijob.schedule(3000);
										return Status.OK_STATUS;
									}};
									j.schedule(3000);

							}
														
						}
					}
				});
				// Runs once, right after the listener is registered, not each time the listener
				// fires.
				__changingpreferences.set(false);
				Logger outerlog=StatusUpdatesActivator.getLogger();
				if(outerlog.isLoggable(Level.FINER))
				{
					outerlog.log(Level.FINER,"StatusUpdatesView.propertyChange(): __changingpreferences = false");
				}
			}	
		}

	}

	private Preferences.IPropertyChangeListener prop = new Preferences.IPropertyChangeListener() {
		@Override
		public void propertyChange(Preferences.PropertyChangeEvent event) {
			StatusUpdatesActivator.printthis("properties changed ^^^^^^^%%%%%%%%%%^^^^^^^^^^^^%%%%%%%%%%%%^^^^^^^^^^%%%%%%%");
			// The "user" change is applied only when its new value is a String. A "profiles"
			// change reloads the user stored in the profiles settings.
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

	private boolean peopleIamFollowingIsAvailable = false;
	private Job _versionjob=null;
	private  Job _communityJob=null;
	public ArrayList recentCommunities = null;
	private AtomicBoolean __changingpreferences=new AtomicBoolean(false);	
	private MenuManager _communitymenu = null;
	/**
	 * Static, so the flag is shared by every view instance. It is reset on each connection
	 * preference change.
	 */
	static boolean _menuupdated = false;
	private static CursorUtil cursor = null;

	/*
	 * Menu ids
	 */
	private final String IdForFollowing = "PplIFollowMenuID";
	private final String IdForSU = "StatusUpMenuId";
	private final String IDForComm = "RecentCommMenuId";
	private final String IDForDiscover = "DiscoverMenuId";
	
}
