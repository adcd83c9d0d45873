/*
 * Shows a modal community picker and, when the user chooses a community, switches the status
 * updates view to it. loadCommunityDialog runs on the display thread and opens a BuddyComDialog.
 * Meanwhile a background job pulls pages of communities from the ComManager service and hands each
 * page to the dialog through a UI job. A load failure logs the error, shows a message, closes the
 * dialog and sets _autoClose so the selection step is skipped. getListofCommunities fetches a
 * single page on the calling thread.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;
import com.ibm.socnet.client.base.atom.FeedException;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class AddCommunityAction {
	
	private StatusUpdatesView _view;
	
	/**
	 * Set by the error UI job after it closes the dialog, and cleared at the start of each run so
	 * an earlier failure does not suppress a later selection.
	 */
	private boolean _autoClose = false;

	public AddCommunityAction(StatusUpdatesView v) {
		_view = v;
	}

	public void loadCommunityDialog() {

		
		// syncExec runs the block on the display thread, and the caller waits until it finishes,
		// modal dialog included.
		Display.getDefault().syncExec(new Runnable () {
			
			public void run() {
			
				Shell parentShell = null;
				_autoClose = false;
				try {
					// Hidden parent for the dialog; the finally block disposes it on every exit
					// path.
					parentShell = new Shell(Display.getDefault());
					DisplayData data = new DisplayData();
					data.setDefaultValue(DlgConst.COMMUNITYPICKK, true);
					
					
					final BuddyComDialog cd = new BuddyComDialog(parentShell, data);
					
					// Loading runs off the UI thread so the dialog can open at once; rows reach
					// the table only through UIJobs.
					Job j = new Job("Load Table") {
					
						protected IStatus run(IProgressMonitor monitor) {
							try {
								CommunityFeed result = null;
				            	int multiInc = 1;
				            	int pageSize = 20;
				            	int rowStart = 0;
				            	
				            	CommunityService service = ComManager.getService();
								CommunityOptions options = new CommunityOptions();
								options.setAll(false);
								// rows per page
								options.setCount(pageSize);
								options.setOffset(1);
								// Worked trace for a total of 70: requests go out as count 20
								// offset 1, count 20 offset 2, then count 40 offset 2, with
								// rowStart reaching 20, 40 and 80; the loop stops because 80 is
								// not below 70.
								do {
									result = service.getCommunities(options);
									// A null feed ends loading through the catch below; an empty
									// or missing server selects the null-server message instead of
									// the generic one.
									if (result == null)
										throw new Exception(
												(ComManager.getServer() == null || ComManager.getServer().length() == 0) 
													? StatusUpdatesActivator.getResourceString("str_chat_load_null")
													: StatusUpdatesActivator.getResourceString("str_chat_load_error")
										);
					            	
					            	

	
						            	// Copied to a final local because result is reassigned on
						            	// the next pass, while this UIJob may run later.
						            	final CommunityFeed finalResult = result;
										// loadComTable touches widgets, so it runs on the UI
										// thread; each page gets its own job.
										UIJob job = new UIJob("Do Table Load" ) {
										
											public IStatus runInUIThread(IProgressMonitor monitor) {
												cd.loadComTable(finalResult);
	
												return Status.OK_STATUS;
											}
	
										};
										job.setUser(false);
										job.setSystem(true);
										job.schedule();
										
										
										if (multiInc == 1) {
											multiInc = 2;
											rowStart += pageSize;
											options.setOffset(2);
										} else {
											rowStart += pageSize;
											pageSize += pageSize; // multiplier increase
											
											options.setCount(pageSize);
										}
				            	
				            } while (result != null && pageSize > 0 && rowStart < result.getTotal());
	
							} catch (final Exception exception) {
								final Logger logger = StatusUpdatesActivator.getLogger();
					    		if (logger.isLoggable(Level.SEVERE))
					    		{
					    			LogRecord r = new LogRecord(Level.SEVERE, "err.cannot.get.communities");
					    			r.setParameters(new Object[] { ComManager.getServer() });
					    			r.setThrown(exception);
					    			logger.log(r);
					    		}
	
	
	
								// Showing the error and closing the dialog run on the UI thread;
								// closing makes start() return, and _autoClose then tells the
								// caller to skip the selection.
								UIJob elementJob = new UIJob("Show Error" ) {
									
									public IStatus runInUIThread(IProgressMonitor monitor) {
	
										Shell shell = Display.getCurrent().getActiveShell(); 
										MessageDialog.openError(
												shell,
												StatusUpdatesActivator.getResourceString("str_chat_load_error"),
												(ComManager.getServer() == null || ComManager.getServer().length() == 0) 
													?  StatusUpdatesActivator.getResourceString("str_chat_load_null")
													:  StatusUpdatesActivator.getResourceString("str_chat_load_error")
										);
	
										
										cd.close();
										_autoClose = true;
										return Status.OK_STATUS;
									}
	
								};
								elementJob.setUser(false);
								elementJob.setSystem(true);
								elementJob.schedule();
								
								// Since this was a bad attempt to load communities data, reset the service for future attempts
								try {
									ComManager.reset();
								} catch (FeedException fe) {
								}
	
					            
							}
					
							return Status.OK_STATUS;
						}
					
					};
					j.setSystem(true);
					j.setUser(false);
					j.schedule();
					
					
					// Must come before start(), since BaseDialog.configureShell applies the icon
					// when the shell is created.
					cd.setIcon(StatusUpdatesActivator.getImage("icon_community"));
					
					DisplayData retData = cd.start();
					
					
					// A nonzero code means the dialog did not end with OK (JFace uses 0 for OK),
					// so there is nothing to read.
					if (retData.getReturnCode() != 0 || _autoClose) {
						return;
					}
					
					// If a community was selected
					Object selectedCommunity = retData.getResult(DlgConst.COMMUNITYPICKK);
					if (selectedCommunity instanceof CommunityEntry) {
						CommunityEntry selectedCommunityEntry = (CommunityEntry)selectedCommunity;
						String url = selectedCommunityEntry.getUrl();
						String nonParsed = new URL(url).getQuery();
						// The view key is everything after communityUuid= in the query, then an
						// underscore, then the form-encoded name; for query communityUuid=abc and
						// name My Team it is abc_My+Team.
						if (nonParsed.indexOf("communityUuid=") >= 0) {
							String start = nonParsed.substring(nonParsed.indexOf("communityUuid=")+"communityUuid=".length());
							String end = URLEncoder.encode(selectedCommunityEntry.getName(), "UTF-8");
							String joined = start+ "_" + end;
							StatusUpdatesActivator.printthis("community uid selected was .. " +joined);
							_view.switchtoCommunitiesView(joined);
						}
					}
					
					
				} catch (Exception ex) {
					Logger logger = StatusUpdatesActivator.getLogger();
                    if (logger.isLoggable(Level.SEVERE))  {
                    	logger.log (Level.SEVERE,"err.open.error",ex);
                    }
					// Any failure while building, showing or reading the dialog ends here, with
					// the hidden shell as the parent of the error box.
					MessageDialog.openError(
							parentShell,
		    				StatusUpdatesActivator.getResourceString("str_chat_add_error_title"),
		    				StatusUpdatesActivator.getResourceString("str_chat_add_error")
		    		);
				} finally {
					if (parentShell != null && !parentShell.isDisposed()) {
						parentShell.dispose();
					}
				}
								
				
			}//close run
		}
		);
		
	}
	
	/**
	 * Requests one page with count 10 on the calling thread; any exception, including a null feed
	 * failing on getArray, makes it return null instead of a list.
	 */
	public ArrayList getListofCommunities() {

		CommunityFeed result = null;
		ArrayList listresult = null;
		try {
			int pageSize = 10;
			CommunityService service = ComManager.getService();
			CommunityOptions options = new CommunityOptions();
			options.setAll(false);
			options.setCount(pageSize);
			options.setOffset(1);
			result = service.getCommunities(options);
			Object[] communityEntryArray = result.getArray();
			listresult = new ArrayList<Object>(Arrays.asList(communityEntryArray));
			
		} catch (Exception e) {
			//do nothing
		}
	
        return listresult;
	}

}
