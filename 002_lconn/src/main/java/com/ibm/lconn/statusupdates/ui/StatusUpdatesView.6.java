package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrExtension;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.part.ViewPart;

public class StatusUpdatesView extends ViewPart
{  
	private StatusUpdatrFeedr currentFeed = null;
	private static StatusUpdatesView instance;
	private SetStatusComposite setStatus;
	private static java.util.Calendar nowCal = java.util.Calendar.getInstance(java.util.Locale
			.getDefault());
	private StatusUpdatrExtension[] extensions;
	private String currfeedurl = null;
	private boolean createdActions = false;
	private String retrieveStatusMessages = StatusUpdatesActivator.getResourceString("str.su.client.retrieve.status.messages");
	private String networkBoardForXSLLinkString = StatusUpdatesActivator
	.getResourceString("str.su.client.title.network.board.for");
	private String theBoardForXSLLinkString = StatusUpdatesActivator
	.getResourceString("str.su.client.title.user.board.for");
	
	private String mynetworkDropDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.mynetwork");
	private String myupdatesDrowDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.myupdates");

	
	private String peopleIAmFollowingForXSLLinkString = StatusUpdatesActivator
	.getResourceString("str.su.client.dropdownmenu.peopleIfollow.for"); 
	private String peopleIAmFollowingDrowDownMenu = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow");

	/**
	 * The default title is the network board until a feed switch or a menu rebuild selects
	 * another.
	 */
	private String boardTitle = networkBoardForXSLLinkString;
	private int keyboardUpDownIndex = 0;
	String serverVersion = null;

	/** True when the default window orientation is right to left (SWT.RIGHT_TO_LEFT). */
	public static final boolean isRTL = Window.getDefaultOrientation() == 67108864;

	/**
	 * Returns true if the URL belongs to one of the feeds of the installed extensions.
	 * @param feedUrl
	 * @return True if one of the extension feeds has this URL
	 */
	private boolean isMainFeed(String feedUrl){
		// The match is an exact URL match against every feed of every extension. The result is
		// false when there are no extensions yet.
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
	   
    public static String translateTimestamp(String date_time) {
    	String dateOnly;
    	
    	try {
    	    // A null input, or one with no "T", throws here (substring end -1) and yields "".
    	    dateOnly = date_time.substring(0, date_time.indexOf("T"));
    	}
    	catch (Exception e) {
    		return "";
    	}
	
    	String timeOnly = "";
    	// The time ends at the fraction dot, else at a "+" offset, else it is the 8 characters
    	// after "T" (e.g. "14:30:00"). A "Z" or "-" suffix falls into the last case.
    	if (date_time.indexOf(".") > -1)
    		timeOnly = date_time.substring(date_time.indexOf("T") + 1, date_time.indexOf("."));
    	else if (date_time.indexOf("+") > -1)
    		timeOnly = date_time.substring(date_time.indexOf("T") + 1, date_time.indexOf("+"));
    	else
    		timeOnly = date_time.substring(date_time.indexOf("T") + 1, date_time.indexOf("T") + 8 + 1);
    	
   
       try {
           
        	java.text.SimpleDateFormat df1 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date date = df1.parse(dateOnly + " " + timeOnly);
       
            // needs to be converted to the local time zone.
            java.util.Calendar localCal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
            // The parsed time is shifted by the local zone plus daylight offset, so the input is
            // shown as UTC moved to local time. For example, "2010-03-05T14:30:00Z" at UTC+1 shows
            // as 15:30.
            int tzoffset = localCal.get(java.util.Calendar.ZONE_OFFSET)
            + localCal.get(java.util.Calendar.DST_OFFSET);
    
            date.setTime(date.getTime() + tzoffset);
            localCal.setTime(date);

            
            // Swedish locales ("sv" or "se") always get the fixed yyyy-MM-dd HH:mm:ss form, with
            // no today or yesterday label.
            if (!java.util.Locale.getDefault().getLanguage().equalsIgnoreCase("sv") 
            	&& !java.util.Locale.getDefault().getLanguage().equalsIgnoreCase("se")) {	                     	
	            // Month and day are joined as digits, not added, so 5 March gives "3" + "5" = 35
	            // and 4 March gives 34. Yesterday is matched as todayDate == postedDate + 1.
	            int todayDate = Integer.parseInt(String.valueOf(nowCal.get(java.util.Calendar.MONTH) + 1)
	                    + String.valueOf(nowCal.get(java.util.Calendar.DATE)));
	            int postedDate = Integer.parseInt(String.valueOf(localCal.get(java.util.Calendar.MONTH) + 1)
	                    + String.valueOf(localCal.get(java.util.Calendar.DATE)));
	
            // Right-to-left layouts never get the today or yesterday label. They fall through to
            // the full date-time form.
            if (( StatusUpdatesView.isRTL == false ) && (todayDate == postedDate) ){
            	StatusUpdatesView.setTransformedDateTime(StatusUpdatesActivator.getResourceString("str.su.client.label.today")
	                   	+ " " + java.text.DateFormat.getTimeInstance().format(date));
	            return StatusUpdatesActivator.getResourceString("str.su.client.label.today") + " "
	                + java.text.DateFormat.getTimeInstance().format(date);
            }
            
            if (( StatusUpdatesView.isRTL == false ) && (todayDate == postedDate + 1 ) ){
            	StatusUpdatesView.setTransformedDateTime(StatusUpdatesActivator
	                      	.getResourceString("str.su.client.label.yesterday")
	                      	+ " " + java.text.DateFormat.getTimeInstance().format(date));
	            return StatusUpdatesActivator.getResourceString("str.su.client.label.yesterday")
	                + " " + java.text.DateFormat.getTimeInstance().format(date);
	
            }
       
           
            else {
            	// Spaces become no-break spaces (U+00A0) so the date and time stay together. The
            	// value is stored with setTransformedDateTime before it is returned, in every
            	// branch.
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
            
            // Any parse or format failure returns the raw date and time, joined by a no-break
            // space.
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
		
		public String getText(){
			return feedr.getFeedName();
		}
		
		public void run(){
			// Radio menu items also fire when they are deselected. Only the newly checked action
			// switches the feed.
			if(isChecked()){

				retrieveStatusMessages();
					
				currentFeed = feedr;
				// Clearing currfeedurl keeps the next menu rebuild from re-checking the previous
				// feed.
				currfeedurl = null;               					
				Job updateBoardJob = new Job("jobNameUpdateBoard"){
					protected IStatus run(IProgressMonitor monitor) {
					    // Clearing the history means paging after the switch starts from the new
					    // feed.
					    if (History.INSTANCE.getSize() > 0) {
						History.INSTANCE.clearHistory();
				            }
					
						// The board title is chosen by case-insensitive menu text. A feed with any
						// other name keeps the previous title.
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
				// The chosen feed URL is persisted only for servers older than version 4.
				if (StatusUpdatesActivator._serverVersion.get() < 4) {
					StatusUpdatesActivator.getDefault().getPluginPreferences().setValue("feedurl", feedr.getFeedUrl());
					StatusUpdatesActivator.getDefault().savePluginPreferences();	
				}
				uncheckOthers(getText());
			}
		}
		
		public String getParentMenu(){
			// This returns "" instead of null, so callers can compare the result without a null
			// check.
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
		IMenuManager mgr = this.getViewSite().getActionBars().getMenuManager();
		IContributionItem[] c = mgr.getItems();
		if(c != null){
			for(int i=0; i<c.length; i++ ){
				if(c[i] instanceof org.eclipse.jface.action.ActionContributionItem){
					ActionContributionItem ai = (ActionContributionItem) c[i];
					// Items are matched by action text, so every other item, including non-feed
					// actions, is unchecked. This keeps one radio item checked.
					if(!feedname.equals(ai.getAction().getText()))
						ai.getAction().setChecked(false);
				}
			}
		}else
			return;

		// The keyboard index is reset only when the menu has items.
		keyboardUpDownIndex = 0;
	}	
	
	/** Feed menu actions created for the current server version. */
    ArrayList actionMenus = new ArrayList(10);
	private void createMenuActions(final IMenuManager mgr){
		extensions = StatusUpdatesActivator.getDefault().getStatusUpdatrExtensions();
		// The list is rebuilt on every call, including the delayed retries.
		actionMenus.clear();
		// Otherwise (no extensions yet, or actions already built) the method calls itself again
		// after 2000 ms in a system job, which is hidden from the progress UI.
		if(extensions != null && !createdActions){
			for(int i=0; i<extensions.length; i++){
				StatusUpdatrFeedr[] feedrs = extensions[i].getFeedrs();
				if(feedrs != null && feedrs.length > 0){
					// A separator goes between feed groups of different extensions, never before
					// the first item.
					if(!mgr.isEmpty())
						mgr.add(new Separator());
					for(int j=0; j<feedrs.length; j++){
						SwitchFeedAction a = new SwitchFeedAction(feedrs[j]);
						int serverVersionOfExtension = StatusUpdatesActivator._serverVersion.get();						
						// Servers newer than 4 are capped to 4, so they list the feeds declared
						// for version 4.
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
						// The feed matching currfeedurl is checked and sets the board title, even
						// if it was not listed for this server version.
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
		}else{
			Job checkForExtensions = new Job("checkForExtensions") {
				protected IStatus run(IProgressMonitor monitor) {
					createMenuActions(mgr);						
					return Status.OK_STATUS;
				}
			};
			checkForExtensions.setSystem(true);
			checkForExtensions.schedule(2000);	
		}
		// This runs on every call, so version 4 and later servers get the OpenSocial UI once the
		// version is known.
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
        try {
            // A bad profiles URL surfaces as IllegalArgumentException, which is logged at SEVERE
            // and not rethrown.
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
        try {   	
            String headerText = 
            	setStatus.getHeaderText(); 

    		String profilesUrl = ProfileStatusNew.getHomeUrl();
    		
    		String imFollowingURL = "/web/updates/#imFollowing/";
    		String statusURL = "/web/updates/#statusUpdates/";
    		BrowserLauncher launcher = BrowserLauncher.getLauncher();
            // A community URN opens that community's updates page, with the UUID taken from after
            // the fixed prefix.
            if (permalink.startsWith("urn:lsid:lconn.ibm.com:communities.community:")) {//Community         
           		String communitiesService =  ProfileStatus.getCommunitiesUrl(); 
           		// A trailing slash is added so "service/..." joins onto the base URL.
           		if (!communitiesService.endsWith("/")) {
           			communitiesService = communitiesService+"/";
           		}
           		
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
 

}
