package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrExtension;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;
import com.ibm.lconn.statusupdates.Utilities;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * @see org.eclipse.ui.part.ViewPart
 */
public class StatusUpdatesView extends ViewPart {
	
	private StatusUpdatrFeedr currentFeed = null;

	
	private Action showPreferences;
	
		
	
	private Job getFeedJob;

	private SetStatusComposite setStatus;
	private Method setText = null;
	
	private StatusUpdatrExtension[] extensions;
	private String currfeedurl = null;
	

	
	
	@SuppressWarnings("unused")
	TokenCompatibleWebBrowser webBrowser=null;


	private String retrieveStatusMessages = StatusUpdatesActivator.getResourceString("str.su.client.retrieve.status.messages");
	
	private String networkBoardForXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.title.network.board.for");
	private String theBoardForXSLLinkString  = StatusUpdatesActivator.getResourceString("str.su.client.title.user.board.for");
	private String mynetworkDropDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mynetwork");
	private String myupdatesDrowDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.myupdates");
	private String peopleIAmFollowingForXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow.for");
	private String peopleIAmFollowingDrowDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow");
	
	/**
	 * Stays the network board until a checked action's label selects another title.
	 */
	private String boardTitle = networkBoardForXSLLinkString; // default is the network board

	
	private String errorIconTooltip = StatusUpdatesActivator.getResourceString("str.su.client.accessibility.error.icon.tooltip");
	

	public boolean useHighContrastBlack=false;
	public boolean useHighContrastBlackLarge=false;
	public boolean useHighContrastBlackExtraLarge=false;

	public boolean useLargeFont = false;
	public boolean useExtraLargeFont = false;
	
	
	public String getSmartCloudErrorMessage() {

		if (getCursor() != null) {
			getCursor().cancelWaitCursor();
			setCursor(null);

		}

		URL urlerror = FileLocator.find(StatusUpdatesActivator.getDefault().getBundle(), new Path(
				"/../icons/iconError.gif"), null);
		String errorIconImageUrl = null;
		try {
			// If the icon cannot be turned into a file URL, errorIconImageUrl stays null, and the
			// img src becomes the text "null".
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

		// Any of the three high-contrast modes gives white 24pt text here.
		if ((useHighContrastBlack) || (useHighContrastBlackLarge) || (useHighContrastBlackExtraLarge)) {

			// In right-to-left layouts the icon follows the message; otherwise it comes first.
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
	
	String serverVersion = null;
	
	public String getErrorMessageDueToUsernamePassword()

	{
		
		if (getCursor() != null) {
			getCursor().cancelWaitCursor();
			setCursor(null);

		}

		
		boolean connectionsAccountExists = false;
		
		try {
			// A missing account, or any exception while checking, gives the server-connection
			// error page instead of this one.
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

		// Only useHighContrastBlack selects white 24pt. The Large and ExtraLarge high-contrast
		// flags get the normal colours on this page.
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

			// The link targets openprefs: and retryconnectivity: are custom schemes. Whatever
			// handles links in this page must match these exact strings.
			htmlBuffer.append("<div style=\"font-family:arial; font-style:normal; font-size:24pt; color:#FFFFFF \"><a href=\"openprefs:\">"
					+ updateImageString	+"</a></div><br />");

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

	ArrayList actionMenus =new ArrayList(10);

	/**
	 * Static, so the value is shared by every instance of the view.
	 */
	static String TransformeddateTime = null;
	
	private void retrieveStatusMessages() {

		StringBuffer htmlBuffer = new StringBuffer();

		htmlBuffer.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>");
		
		// The first true flag wins. The high-contrast modes give 12, 24 and 32 px, then large 16
		// px and extra large 20 px. The default is 11 px.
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
	
	public void getParentEntryFeedAndOpenInBrowser(final String originalEntryURL) {

		if (originalEntryURL == null) {
			return;
		}
		// Each call replaces getFeedJob. An earlier job keeps running and is not cancelled.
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
						
						// The author name is the text between the first "ps=20\">" after the name
						// div and the next "</a>". Parse failures end in the catch below.
						String startingTag = new String("<div class=\"name\"><a href=");
						int pos = atomed.indexOf(startingTag);
						
						String endingTag = new String("</a>");

						String beginPosMatch = new String("ps=20\">");
						
						int beginPos = atomed.indexOf(beginPosMatch, pos);
						
						int endPos = atomed.indexOf(endingTag, beginPos);
						
						String originalEntryAuthorName = atomed.substring(beginPos + beginPosMatch.length(), endPos); 
						 
						 startingTag = new String("<div class=\"timestamp\"><input name=\"published\" type=\"hidden\" value=\"");
						
						// This is the static value from setTransformedDateTime. It is null until
						// that has been called.
						String transformeddateTimeStamp = StatusUpdatesView.getTransformedDateTime();
						
						
						String isSimpleEntry = "simpleEntry";
						// if is a simple entry notify with the own member id, if it is not,
						// notify with the user id of the original entry
						
						if (atomed.indexOf(isSimpleEntry) > 0) {

							Utilities.notifyCommentUsingEmail(entryTitle,commentAuthorName,comment,commentTimeStamp,originalEntryAuthorName,transformeddateTimeStamp,ProfileStatusNew
					                .getMember().getMemberId(),currentStatusEntryURL);
						} else {
							
						
						Utilities.notifyCommentUsingEmail(entryTitle,commentAuthorName,comment,commentTimeStamp,originalEntryAuthorName,transformeddateTimeStamp,userId,currentStatusEntryURL);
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
	 * Returns the value attribute of the hidden userid input. For example, <input name="userid"
	 * type="hidden" value="abc"> gives "abc". The markup must contain that input, or the result is
	 * not an id or substring throws.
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
	 * arg1 is a regular expression and arg2 a replacement string, in which $ and \ are special, as
	 * in String.replaceAll.
	 */
	public static String  replaceAll (String text,String arg1,String arg2)

    {
			
			 return text.replaceAll(arg1, arg2);
		
    }
	
	public boolean isDownloadImageEnabled() {

		return StatusUpdatesActivator.getDefault().isDownloadImageEnabled();
	}

	static void setTransformedDateTime(String dateTime)
	{
		
		TransformeddateTime=dateTime; 
	  
	}
	static String getTransformedDateTime()
	{
		return TransformeddateTime;
	}

	public void updateUserProfilePhoto(final String person) {
		// A null or empty person is ignored and no job is created.
		if (person == null || person.length() == 0) {
			return;
		}
		Job updateUserWithProfilePhoto = new Job(
				"updateUser with the profile photo") {
			// anonymous class definition
			protected IStatus run(IProgressMonitor monitor) {
				// Zero means the server version is not known yet. A run that still sees zero skips
				// the photo and is not rescheduled.
				if (StatusUpdatesActivator._serverVersion.get() == 0) {
					StatusUpdatesActivator
							.printthis("server version not set .. do not attempt image");
					return Status.OK_STATUS;
				}
				// setStatus can still be null if the composite has not been created, so the
				// picture update is skipped then.
				if (setStatus != null)
					setStatus.setPicture(person);
				return Status.OK_STATUS;
			}
		};

		// Known version: run now as a system job. Unknown: start after a 2000 ms delay so the
		// version has a chance to be set.
		if (StatusUpdatesActivator._serverVersion.get() > 0) {
			updateUserWithProfilePhoto.setSystem(true);
			updateUserWithProfilePhoto.schedule();
		} else {
			// server version not known yet, try again later
			updateUserWithProfilePhoto.schedule(2000);
		}
		
	}
	/**
	 * Read once when the class loads, so later orientation changes are not seen.
	 */
	public static final boolean isRTL = Window.getDefaultOrientation() ==SWT.RIGHT_TO_LEFT;

	IMenuManager appMenuManager = null;
	private boolean updatedActions = false;
	
	private boolean peopleIamFollowingIsAvailable= false;

	private void updateMenuActions(final IMenuManager mgr) {
	
		extensions = StatusUpdatesActivator.getDefault().getStatusUpdatrExtensions();
		
		
		// Versions 4 and above use the switch menu only and never build actions from extensions.
		if (StatusUpdatesActivator._serverVersion.get()  >= 4) {
			
			remove30Menus ();
			remove40Menus ();
			
			addSwitchMenu ();
			return;
		}
		
		
		// Versions from 3 up to but not including 4 also end with the switch menu. Anything below
		// 3, including the unknown value 0, falls through to the extension-built actions.
		if (StatusUpdatesActivator._serverVersion.get() < 4 && 
				StatusUpdatesActivator._serverVersion.get() >= 3) {
			
			remove40Menus ();
			remove30Menus ();
			
			remove40Menus ();
			
			addSwitchMenu ();
			return;
		}
		
		// The actions are built only once, guarded by updatedActions. Any other case reaches the
		// system job at the end, which calls this method again.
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
						
						serverVersion = ProfileStatusNew.getLCServerVersion(); 
						for (int j=0; j< feeds.length; j++) {
							
							SwitchFeedAction action = new SwitchFeedAction(feeds[j]);
							
							
							if (serverVersion != null && (serverVersion == null || serverVersion.equals("3.0.1.0")
									|| !serverVersion.equals("3.0.1.1") || !serverVersion.equals("4.0.0.0"))) {
								actionMenus.add(action);
								action.setId(action.getText());
							} else if (!action.getText().equals(peopleIAmFollowingDrowDownMenu)) {
								actionMenus.add(action);
								action.setId(action.getText());
							}
							// The action whose feed URL matches the current feed is checked, and
							// its label chooses the board title used in links.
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
			// The flag ends true only on a match. Each earlier non-matching entry sets it false
			// before the loop moves on.
			for(int k=0;k<actionMenus.size();k++) {  // find the people I follow action
				if(((Action) actionMenus.get(k)).getText().equalsIgnoreCase(peopleIAmFollowingDrowDownMenu)) {
					actionNumberForPeopleIFollow = k;
					peopleIamFollowingIsAvailable = true;
					break;
				}
				peopleIamFollowingIsAvailable = false;
			}
			if(peopleIamFollowingIsAvailable) {
				// Stops if the people-I-follow item is already in the menu, so it is never added
				// twice. Otherwise it is inserted just before the preferences item. Without a
				// preferences item nothing is inserted.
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
				// Only the first item with the people-I-follow id is removed.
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
	
	public String getCurrentFeedName () {
		if (currentFeed != null)
			return currentFeed.getFeedName();
		
		return "";
		
	}
public String getCurrentFeedParentMenu () {
		
		if (currentFeed != null)
			return currentFeed.getParentMenu();
		
		return "";
		
	}

    
public void flipToSocialComposite(final String finaljsFn) {
	// UIJob runs on the UI thread, which SWT requires for browser calls. Exceptions from execute
	// are printed and ignored.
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
    public void executeScript(final String finalJsFn) {
    	StatusUpdatesActivator.printthis(finalJsFn);
		// Runs the script on the UI thread. Failures are printed only.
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

	public boolean belongsToJsonFeedFamily (StatusUpdatrFeedr feed) {
		
		// Only exactly version 4 counts; any other version, higher or lower, returns false.
		if 	((feed.getServerVersion() == 4) )
			
			return true;
		
		return false;
		
	}

}
