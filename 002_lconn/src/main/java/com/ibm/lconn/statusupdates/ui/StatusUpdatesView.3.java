package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import com.ibm.lconn.statusupdates.ui.communities.CommunityEntry;
import com.ibm.socnet.client.base.atom.FeedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

public class StatusUpdatesView extends ViewPart { 
	
	static boolean debugEnabled = false;

	private StatusUpdatrFeedr currentFeed = null;
	
	private Action showPreferences;
	
	private Job getFeedJob;
	private boolean inProcess = false ;
	private Object browser;
	private Method setText = null;
	private Transformer transformer = null;
	Date now = new Date();
	
	private String currfeedurl = null;
  	
	// localized strings handed to the xsl
	private String moreLinkXSLString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.more");
	private String backLinkXSLString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.button.back");
  	private String commentLinkXSLString =  StatusUpdatesActivator.getResourceString("str.su.client.buzz.one.comment.counter");
	private String commentsLinkXSLString =  StatusUpdatesActivator.getResourceString("str.su.client.buzz.comments.counter");
	private String addCommentXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.addcomment");
	private String writeSthXSLLinkString =  StatusUpdatesActivator.getResourceString("str.su.client.buzz.writesomething");
	private String commentsOnXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.commentson");
	private String postCommentOnXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.button.postcomment");
	private String boardTitle =  networkBoardForXSLLinkString;
	private String titleParseForString = new String("for");
	private String enterCommentString = StatusUpdatesActivator.getResourceString("str.su.client.accessibility.enter.comment");
	private String navigateBackWarning = StatusUpdatesActivator.getResourceString("str.su.client.navigate.back.warning");
	public boolean useHighContrastBlack = false;
    public boolean useHighContrastBlackLarge = false;
    public boolean useHighContrastBlackExtraLarge = false;
    public boolean useLargeFont = false;
    public boolean useExtraLargeFont = false;
    
	ArrayList actionMenus = new ArrayList(10);
	// right-to-left orientation (bidi)
	public static final boolean isRTL = Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT;
    public ArrayList recentCommunities = null;

	
	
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
	  		if (recentCommunities!=null) {
	  			for (final CommunityEntry community : (ArrayList<CommunityEntry>) recentCommunities) {
					
	  				final String commName = community.getName();
	  				String commNameDisplay = commName;
					// JFace treats text after an '@' in an action label as accelerator text.
					// Appending one more '@' keeps the whole community name as the label.
					if (commName.contains("@")){
						commNameDisplay = commNameDisplay + "@";
					}
	  				// A single '&' in an action label marks a mnemonic, so each '&' in the name is
	  				// doubled to show it literally.
	  				Action myAction = new Action(commNameDisplay.replace("&", "&&"))  {
	  					public void run() {
	  							try{
	  								History history = History.INSTANCE;
	  					        	// The history is cleared before switching, so back never leads
	  					        	// from the community view to feeds viewed earlier.
	  					        	history.clearHistory(); //force user to refresh communities view, since they requested it
	  								String rawCommUID= community.getUrl();
	  								URL url = new URL(rawCommUID);
	  								String query = url.getQuery();
	  								String param1Name = "communityUuid=";
	  								// Everything after "communityUuid=" up to the end of the query
	  								// is taken as the id. For example, query "communityUuid=abc"
	  								// with name "My Team" gives "abc_My+Team".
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
        boolean missingPass = StatusUpdatesActivator.getDefault().getProfilesPass()==null ||StatusUpdatesActivator.getDefault().getProfilesPass().length == 0 ;
        boolean badUserConfig =  (StatusUpdatesActivator.getDefault().getProfilesUser()==  null ||  
        		StatusUpdatesActivator.getDefault().getProfilesUser().length() == 0 ||
        		(missingPass && !dominoSSO && !spnegoAuth && !oauth));
        if (badUserConfig) { // a missing password only counts when no single sign-on or OAuth is used
        			setText(getErrorMessageDueToUsernamePassword(),false, true);
        } else {
        	if (StatusUpdatesActivator.getDefault().getProfilesServer()==null||  StatusUpdatesActivator.getDefault().getProfilesServer().length() == 0 ) {
        		setText(getErrorMessageDueToServerConnection(),false, true);
        	} else {
        		
        		// both user and server are set at this point
        		updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());
			}
        	}

		// find floating status menus from the view menu.  
		boolean inMenu =false;
		// The new submenus go before "FLOAT_ACTION" when the view menu has it, otherwise before
		// "RESTORE_MINIMIZE_ACTION".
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
		// Each switch action is placed under the submenu whose localized title equals its parent
		// key. An action whose key matches none of the three titles is not shown.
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
	
	
	
	/**
	 * The browser is kept as an Object and cast to a Control here.
	 */
	public Control getControl() {
		return (Control) browser;
	}
		    
	@Override
	public void setFocus() {
		
	}

		
	
	
	
	private String getFeedContent(InputStream inputStream, boolean more) 
	{
		
		try 
		{
			InputStream inputStream2 = null;		
			if (debugEnabled)
				inputStream2 = dumpInputStream(inputStream);
			else
				inputStream2 = inputStream;
			
			// The transformer is built once and then reused. The contrast and font flags are read
			// only here, so changing them has no effect until the transformer is null again,
			// unless debugEnabled forces a rebuild on every call.
			if (debugEnabled || transformer == null)
			{
				InputStream is = null;
				
				// The first flag that is set picks the stylesheet. The high-contrast variants win
				// over the plain font sizes.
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
				transformer = factory.newTransformer(new StreamSource(new InputStreamReader(is, "UTF-8")));
			}
	
			
			// now is created once per view, so every transform of this view gets the same
			// timestamp.
			transformer.setParameter("timestamp", Long.toString(now.getTime()));
			if (History.INSTANCE.getSize() > 0)
			{
				String backUrl = History.INSTANCE.get(History.INSTANCE.getSize()-1);
				if (backUrl != null)
					transformer.setParameter("backUrl", backUrl);
			}
			else
			{
				// With an empty history, all parameters are cleared so that a backUrl from an
				// earlier transform does not reach the stylesheet.
				transformer.clearParameters();				
			}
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
			
			// For Chinese, Japanese and Korean locales the stylesheet is told to reverse the order
			// of title parts.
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
			try{
				URL obj = new URL(rooturl);
				HttpURLConnection conn2 = (HttpURLConnection) obj.openConnection();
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
						return getTransformedContent(inputStream2);
			    	}
			    }
			    else if (code == HttpURLConnection.HTTP_FORBIDDEN){
			        try {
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
			    	// On 200 the configured server URL is passed to the stylesheet unchanged.
			    	transformer.setParameter("server", rooturl);
			    	if (debugEnabled){
			    		String[] parameters = {"timestamp","backUrl","pageSize","arrowImage","scriptUrl","server","getMore"};
			    		for (int n = 0 ;  n<parameters.length ; n++) {
			    			System.out.println(parameters[n]+" parameter = "+transformer.getParameter(parameters[n])); 

			    		}
			    	}
		            // The wait cursor is released before the content is returned.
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


		} catch (Exception e) {
			e.printStackTrace();
			Logger logger = StatusUpdatesActivator.getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, StatusUpdatesActivator.getResourceString("error.su.client.get.feed.content"), e);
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
	 * This never returns null. If the transform fails, whatever was written before the failure is
	 * returned, possibly an empty string.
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
	 * The whole stream is read into memory and the original stream is closed. Line breaks come
	 * back as "\n", so the caller gets a fresh stream that it can log and still transform.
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
	 * A null URL is ignored. A newer call cancels the job of the previous call before scheduling
	 * its own.
	 */
	public void getFeed(final String url, final boolean getMore)
	{
		StatusUpdatesActivator.printthis("getfeed called with url "+url);
		if (url == null)
			return; 
		// inProcess is reset before the new job is scheduled. Otherwise the guard in run() would
		// skip the new job while the cancelled one is still marked busy.
		if (getFeedJob != null) {
			inProcess = false;
			getFeedJob.cancel();
		}
		
		checkProfilePreferences();

		getFeedJob = new Job(StatusUpdatesActivator.getResourceString("str.su.job.name.getfeedreplacecontent")) 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				// While a run is marked in process, a second job returns without fetching
				// anything.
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
								// The feed being left is pushed onto the history only when it
								// differs from the target and is not already the newest entry, so
								// history never holds the same URL twice in a row.
								if (currentFeed != null && currentFeed.getFeedUrl() != null && !localUrl.equals(currentFeed.getFeedUrl()))
								{
									if ( History.INSTANCE.getSize() == 0 || !currentFeed.getFeedUrl().equals(History.INSTANCE.get(History.INSTANCE.getSize()-1)))
										History.INSTANCE.addToHistory(currentFeed.getFeedUrl());
								}
								else if ((currfeedurl != null && !localUrl.equals(currfeedurl)) && (  History.INSTANCE.getSize() == 0 || !currfeedurl.equals(History.INSTANCE.get(History.INSTANCE.getSize()-1))))
									History.INSTANCE.addToHistory(currfeedurl);
						    }
						}
						
						// Going to a main feed starts a fresh navigation, so earlier entries
						// cannot be reached with back.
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
				
							if (content != null)
							{
								// currentFeed is reset so the next navigation records currfeedurl
								// in the history.
								currfeedurl = localUrl;
								currentFeed = null;
								// getFeed clears inProcess when it cancels this job, so a job that
								// has been superseded does not overwrite the newer content.
								if (inProcess)
									setText(content, getMore, false);
							}
						}

						// For a main feed, update() runs after the content has been set.
						if (gomain)
							update();							
						
					} 
				catch (Throwable t)
					{
						t.printStackTrace();
					}
				inProcess = false;
				}				
				return Status.OK_STATUS;				
			}
		};
		getFeedJob.schedule();
	
	}
	
	
	public void refreshContent()

	{
		refreshContent(null);

	}	
	
	public void refreshContent(InputStream inputStream)

	{
		// An empty string is passed as the second argument when only a stream is given.
		refreshContent(inputStream,"");

	}	
	
}
