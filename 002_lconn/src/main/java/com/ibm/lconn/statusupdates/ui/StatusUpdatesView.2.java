package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.CursorUtil;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.helper.OpenSocialStatusUpdateHelper;
import com.ibm.rcp.browser.service.DocumentCompleteEvent;
import com.ibm.rcp.browser.service.DocumentCompleteListener;
import com.ibm.rcp.browser.service.LocationEvent;
import com.ibm.rcp.browser.service.LocationListener;
import com.ibm.rcp.browser.service.SecuritySettings;
import com.ibm.rcp.browser.service.WebBrowser;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;

public class StatusUpdatesView extends ViewPart {

	private Action showPreferences;
	private Job pollingJob;
	private boolean pollingCancelled = false;

	@Override
	public void dispose() {
		// Polling is stopped and the preference listener removed before super.dispose(), while the
		// view's widgets still exist.
		cancelPolling();
		StatusUpdatesActivator.getDefault().getPluginPreferences()
				.removePropertyChangeListener(prop);
		super.dispose();
	}
	
	public void cancelPolling() {
		if (pollingJob != null) {
			// The flag is set before cancel(), so code checking pollingCancelled sees the stop
			// even while the job is running. Clearing pollingJob makes a second call do nothing.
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
		// Both spans are cut to whole minutes, so part minutes are dropped. For example, start 0
		// and end 150000 ms give 2 minutes, and a refresh rate of 90000 ms gives 1.
		long timeLasted = (endTime - startTime) / 60000;

		long pollingRate = getRefreshRate() / 60000;
		// A refresh rate under one minute becomes 0 after the integer division and turns polling
		// off. Nothing is started then.
		boolean polling = (pollingRate < 1) ? false : true;
		if (polling) {
			// Equal counts as elapsed. With a 2-minute rate and 2 minutes lasted, the refresh
			// starts at once.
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
		// The cancel flag is cleared first, so a restart after cancelPolling is not treated as
		// cancelled.
		pollingCancelled = false;
		refreshContent();
	}

	private void startPollingWithNoInitialRefresh() {
		// Same as above: clearing the flag lets the restart go ahead without an immediate refresh.
		pollingCancelled = false;
		update();
	}

	private static StatusUpdatesView instance;
	public static StatusUpdatesView getInstance() {
		return instance;
	}


	public void updateUser(String userId) {
		updateUserProfilePhoto(userId);	
		ProfileStatusNew.refresh(true);
		refreshContent();
	}
	
	//status updates, cursor
	private static CursorUtil cursor = null;
	public CursorUtil getCursor() {
		return cursor;
	}

	public void setCursor(CursorUtil cursor) {
		this.cursor = cursor;
	}
	
	private SetStatusComposite setStatus;
	private Method setText = null;
	private Composite toolBarComposite = null;
	TokenCompatibleWebBrowser webBrowser = null;
	public static TokenCompatibleWebBrowser _webBrowser=null;
	
	protected class TokenCompatibleWebBrowser extends WebBrowser {
		TokenCompatibleWebBrowser(Composite parent, int style, String engine) {
			super(parent, style, engine);

		}
	}
	
	// Holds current document if set
	HTMLDocument document = null;
	
	private String retrieveStatusMessages = StatusUpdatesActivator
			.getResourceString("str.su.client.retrieve.status.messages");
	private String jobNameUpdateMenu = StatusUpdatesActivator.getResourceString("str.su.job.name.updatemenu");
	
	
	public boolean useHighContrastBlack = false;
	public boolean useHighContrastBlackLarge = false;
	public boolean useHighContrastBlackExtraLarge = false;
	public boolean useLargeFont = false;
	public boolean useExtraLargeFont = false;
    private int keyboardUpDownIndex =0;
    /**
     * Entries are cast to Action when they are added to the menu.
     */
    ArrayList actionMenus = new ArrayList(10);
	public static final boolean isRTL = (Window.getDefaultOrientation()==SWT.RIGHT_TO_LEFT);
	private Job _versionjob = null;
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		// <start> cursor stuff

		// for showing the progress during initial login 
		if (getCursor()==null) {
			// The cursor is static. Only the first view to find it null creates it and shows the
			// wait cursor.
			setCursor(new CursorUtil(parent));
			getCursor().showWaitCursor();
		}
		// <end> cursor stuff
		FontData[] fontData = Display.getCurrent().getSystemFont().getFontData();
		// Font heights are matched exactly, and any other height leaves every flag false. The
		// high-contrast heights (8, 16, 18, 23) and the large-font heights (10, 12) do not
		// overlap, so at most one flag is set.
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

		toolBarComposite = new Composite(parent, 4);

		FormLayout layout = new FormLayout();

		toolBarComposite.setLayout(layout);
		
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
		setStatus = new SetStatusComposite(toolBarComposite, SWT.NONE);
		
		 toolBarComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)); 
		
		//resize layout after the View is resized
		parent.addControlListener(new ControlListener(){
			public void controlMoved(ControlEvent e)
			{}			
			public void controlResized(ControlEvent e)
			{
				// The composite is packed and then its parent is laid out, so it is resized to the
				// new width of the view.
				setStatus.pack();
				setStatus.getParent().layout();
			}
		});

		new FormData();
		FormData fdata = new FormData();

		// 5 px from the top, 2 px from the left, and the right edge pinned to the full toolbar
		// width.
		fdata.top = new FormAttachment(0, 5);
		fdata.left = new FormAttachment(0, 2);
		fdata.right = new FormAttachment(100, 0);
		setStatus.setLayoutData(fdata);

		if(isRTL)
			webBrowser = new TokenCompatibleWebBrowser(parent, SWT.RIGHT_TO_LEFT, "xulrunner");
		else
			webBrowser = new TokenCompatibleWebBrowser(parent, SWT.NONE,
													"xulrunner");
	    // The browser starts on a blank page. Content comes later through retrieveStatusMessages.
	    webBrowser.setUrl("about:blank"); 
	    
	    // make sure that the javascript in web browser is enable
	    SecuritySettings overrideSecurity = webBrowser.getSecuritySettings();
	    overrideSecurity.setScriptsPolicy(1);
		overrideSecurity.setEnablePopups(true);
	    
		IContextService contextService = (IContextService) getSite()
				.getService(IContextService.class);
		contextService.activateContext("com.ibm.lconn.statusupdates.context");
		
		//register a part listener
		StatusViewPartListener pl = new StatusViewPartListener();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow()
		.getPartService().addPartListener(pl);
				
		//context menu		
		final CustomizedContextMenuListener listener = new CustomizedContextMenuListener();
		if (webBrowser != null ){
			 webBrowser.addLocationListener(new LocationListener()
			  	{
			  		public void changed (LocationEvent e) {};
			  		/* here we add the location change filter functionality
			  		 * which is centralized in the locationChanging method */
			  		public void changing (LocationEvent e)
			  		{
			  			// Every navigation is allowed or vetoed by locationChanging. A false
			  			// result keeps the browser on the current page.
			  			e.setDoit(locationChanging(e.getLocation()));
			  		}
			});			
		// remembers the index of the entry that was clicked, for keyboard navigation
		final EventListener mouseListener = new EventListener(){
			public void handleEvent(Event event) {
				// The cast assumes the target is an HTML element. The index is read from the
				// target's parent node, not from the target itself.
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
						// Servers at version 4 or later identify entries by entrynavid, older ones
						// by id. Attribute names are compared ignoring case.
						String _key ="id";
				    	if(StatusUpdatesActivator._serverVersion.get()>=4){
				    		_key = "entrynavid";
				    	}
					    for(int i=0; i<node.getAttributes().getLength(); i++){
					    	org.w3c.dom.Node attribute = node.getAttributes().item(i);
					    	if (attribute.getNodeName().equalsIgnoreCase(_key)){
					    		try{
					    		// A value that is not a number is logged, and the previous index
					    		// is kept.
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
				// Returning here skips attaching the contextmenu and mousedown listeners, although
				// document is already set.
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

		// This repeats the document listener's cleanup, so the DOM listeners and document are
		// released when the browser widget is disposed.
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
			 public void getName (AccessibleEvent e) {
				 try{
				 // Uses the text of the first element named "title". Any failure, including a null
				 // document or a missing element, falls back to the header title.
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
		
		 webBrowser.getBrowserComposite().addKeyListener(new KeyAdapter() {
		    	public void keyPressed(KeyEvent e) {
				    	if (e.keyCode == SWT.ARROW_UP) {
				    		int pre_currentIndex = keyboardUpDownIndex-1;
				    		String scrollIntoView = "";
				    		
				    		if(StatusUpdatesActivator._serverVersion.get()>=4){
				    			// For version 4 and later, nothing happens at index 0. Otherwise
				    			// the index moves up one before the highlight job is scheduled.
				    			if(keyboardUpDownIndex == 0)return;

				    			final String preentryscript2 =OpenSocialStatusUpdateHelper.highlightentry(pre_currentIndex);
				    			final String scrollIntoView2 = new String(new StringBuilder("document.getElementById(").append(pre_currentIndex)
										.append(").scrollIntoView();").append("\n").toString());
								keyboardUpDownIndex = pre_currentIndex;
								// The script runs from a UIJob, so the browser call happens on the
								// UI thread after the key handler has returned.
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
							// Only the pre-4 path uses this count. When the index equals it, the
							// index stays where it is.
							NodeList nl = document.getElementsByName("entries");
				    		int cur_currentIndex = keyboardUpDownIndex+1;
				    		String scrollIntoView2 = "";

				    		if(StatusUpdatesActivator._serverVersion.get()>=4){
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
        	
		retrieveStatusMessages();
        /*
         * Waits until the version job has finished, then adds the view menu
         * on the UI thread.
         */
        Job updateMenu = new Job (jobNameUpdateMenu){
         	protected IStatus run(IProgressMonitor monitor) 
			{ 
         		UIJob addmenujob = new UIJob(jobNameUpdateMenu ) {
         			@SuppressWarnings("deprecation")
					public IStatus runInUIThread(IProgressMonitor m) {
         				// This job schedules itself again every 2 seconds while the version job is
         				// running, so addSwitchMenu runs once, after it has left that state.
         				// _versionjob must be assigned before this first runs.
         				StatusUpdatesActivator.printthis("versionjob status was .. "+_versionjob.getState());

         				//if the version job still running
         				if(_versionjob.getState()==UIJob.RUNNING)
         					this.schedule(2000);
         				else{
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
		// The static reference is published last, after all browser listeners are in place.
		_webBrowser = webBrowser;
	}

	private void addSwitchMenu() {
        
        // Servers before version 4 get this menu with preferences; version 4 and later get the
        // OpenSocial menu instead.
        if (StatusUpdatesActivator._serverVersion.get()<4){

		IMenuManager mgr = getViewSite().getActionBars().getMenuManager();
		setMenuManager(mgr);
		createMenuActions(mgr);	
	
		String preferenceString = StatusUpdatesActivator
				.getResourceString("str.su.client.menu.preferences");

		showPreferences = new Action(preferenceString, Action.AS_PUSH_BUTTON) {
			public void run() {
				SetStatusShell.openPrefs();
			}
		};		
		showPreferences.setId("connpref");

		
		// enable ends up true only when none of Domino SSO, SPNEGO or OAuth is in use and the
		// profiles password is null or empty. For example, OAuth with an empty password gives
		// false, so the user and server checks go ahead.
		boolean enable = StatusUpdatesActivator.getDefault().isDominoSSO() || StatusUpdatesActivator.getDefault().isSpnegoAuth() || AccountsHelper.isOAuth() ;
		boolean enable1 =  (StatusUpdatesActivator.getDefault().getProfilesPass()==null || StatusUpdatesActivator.getDefault().getProfilesPass().length==0 );
		// a missing password only matters when no single sign-on is used
		if (!enable)
			enable = enable1;
		else
			enable = false;
		// Both user and server must be non-empty before the user is loaded. Otherwise an error
		// text is shown in the status area.
		if ((StatusUpdatesActivator.getDefault().getProfilesUser()!=null && StatusUpdatesActivator.getDefault().getProfilesUser().length()!=0) && enable!=true){
			if ((StatusUpdatesActivator.getDefault().getProfilesServer()!=null && StatusUpdatesActivator.getDefault().getProfilesServer().length()!=0)){
				updateUser(StatusUpdatesActivator.getDefault().getProfilesUser());
 		}else
 			setText(getErrorMessageDueToServerConnection(), false, true);
		}else{
			setText(getErrorMessageDueToUsernamePassword(), false, true);
		}

		// The items go before FLOAT_ACTION when it is present, and before RESTORE_MINIMIZE_ACTION
		// otherwise.
		boolean lastAction = false;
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
			mgr.add(new Separator());			
			for(int i =0;i<actionMenus.size();i++)
				mgr.add((Action)actionMenus.get(i));	
			
			mgr.add(showPreferences);			
		}
        
        }else        
		addOpenSocialSwitchMenu();
			
	}
}
