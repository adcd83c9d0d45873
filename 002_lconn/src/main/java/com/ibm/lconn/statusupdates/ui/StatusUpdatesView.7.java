package com.ibm.lconn.statusupdates.ui;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.Utilities;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import com.ibm.lconn.statusupdates.opensocial.model.Author;
import java.lang.reflect.Method;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLElement;

/**
 * Eclipse view that shows status updates in an embedded web browser. Its context menu actions get
 * their data by walking the page's DOM around the clicked element.
 */
public class StatusUpdatesView
		   extends ViewPart
{
    private Method setText = null;
	TokenCompatibleWebBrowser webBrowser = null;

	/* Resource strings (translatable) that are used multiple times in the code */
	private  String openInBrowserMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.openbrowser");
	private  String forwardEntryMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.forwardentry"); 
	private  String deleteMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.Delete"); 
	private  String refreshMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.refresh"); 
	private  String addCommentMenu = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.addcomment"); 
	
	private  String dialogboxTitle = StatusUpdatesActivator.getResourceString("str.su.client.shelf.title"); 
	private  String deleteOtherUserMessage = StatusUpdatesActivator.getResourceString("error.su.client.delete.other.users.entry"); 
	private  String confirmDeleteEntrydialogboxTitle = StatusUpdatesActivator.getResourceString("str.su.client.confirm.delete.posting.title"); 
	private  String confirmDeleteEntryMessage = StatusUpdatesActivator.getResourceString("str.su.client.confirm.delete.posting.message"); 
	private  String commentsonString = StatusUpdatesActivator.getResourceString("str.su.client.buzz.commentson");
    private  String jobNameDeleteEntry = StatusUpdatesActivator.getResourceString("str.su.job.name.deleteentry"); 
    // Keep the logged in user info
	private static Author loggedinUser = new Author(false);
	// Is the Locale right to left
	public static final boolean isRTL = Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT;

	/*
	 * Builds the context menu of the status updates web view and walks the DOM
	 * around the clicked element to find the data each menu action needs.
	 */
	class CustomizedContextMenuListener implements EventListener {
		
		/**
		 * Builds a new menu on every event. Each item's listener captures the clicked element and
		 * reads the DOM only when the item is chosen.
		 */
		@Override
		public void handleEvent(Event event) {
			EventTarget target = event.getTarget();

			// only handle clicks on HTML elements
			if (target instanceof HTMLElement) {

				// The menu belongs to the browser's shell and is shown right after it is built.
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
						// Picks which node list to scan from the tree around the click. When the
						// grandparent is a DIV, the click landed inside an entry. An "a" target
						// sits one level deeper, so the entry list is the great-grandparent's
						// children.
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
									// A first text child starting with the localized "comments on"
									// prefix marks a comment. Anything else is treated as a
									// top-level entry.
									if (!nodePropValues.item(0).getNodeValue().startsWith(commentsonString)){
										String userId1 = parseUserId((HTMLElement)target);
										StatusUpdatesActivator.printthis("userid in open in browser .. " + userId1);
										String entryType = parseEntryType((HTMLElement)target);
										StatusUpdatesActivator.printthis("entryType in open in browser .. " + entryType);
										// For a simple entry on a server older than version 4, the
										// member id from ProfileStatusNew is opened instead of the
										// parsed user id.
										if (entryType.equals("simpleEntry")){
											if (StatusUpdatesActivator._serverVersion.get() >= 4){
												openInBrowser(userId1);
											}
											else{
												openInBrowser(ProfileStatusNew.getMember().getMemberId());
											}
											// Returning after the first matching child means one
											// click opens at most one browser page.
											return;
										}
										openInBrowser(userId1);
										return;
									}
									// a comment: open its parent entry
									NodeList children = children1.item(i).getChildNodes();
									for (int g = 0; g < children.getLength(); g++){
										boolean entryHasAttributes;
										// Any exception from hasAttributes counts as "no
										// attributes", so one unreadable node does not abort the
										// scan.
										try{
											entryHasAttributes = children.item(g).hasAttributes();
										}
										catch(Exception exception){
											exception.printStackTrace();
											entryHasAttributes = false;
										}
										if (entryHasAttributes){
											// Reads a fixed position: the link is the second
											// attribute of the fourth child, whichever child g
											// passed the check. The loop only confirms that some
											// child carries attributes, so the comment markup must
											// have at least four children with the link in that
											// spot.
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
						String username = null;
						StringBuffer bodybuffer = new StringBuffer();
						String lastUpdated = null;
						Node parentNode = (HTMLElement) ((HTMLElement) target).getParentNode();
						Node parentNodeText = ((HTMLElement) ((HTMLElement) target).getParentNode()).getParentNode();
						Node targetText = (HTMLElement) target;
						NodeList nodeListofDIV = null;
						NodeList entryNodes = null;
						// Same tree-shape dispatch as open-in-browser. nodeListofDIV holds the
						// entry's fields and entryNodes is used to tell entry from comment. An img
						// target is resolved only on servers newer than version 3.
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
						String userId = parseUserIdForForwardingEnrty((HTMLElement)target);
						String entryType = parseEntryType((HTMLElement)target);
						String entryURL = parseEntryURL((HTMLElement)target);
						// Right-to-left locales use class names with an RTL suffix, so the lookups
						// must match that markup.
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
													// This always reads item(0), so each name child
													// yields its first text node. The last name child
													// with children decides the final username.
													username = nodePropValues.item(0).getNodeValue();
													StatusUpdatesActivator.printthis("username ::::" + username);
												}
											}
										}
									}
									// The length check means only the first element with the
									// status or lotusStatus class fills the body. Later matches
									// are ignored.
									if (bodybuffer.length() == 0 && (attributes.item(o).getNodeValue().equalsIgnoreCase(statusClass) || attributes.item(o).getNodeValue().equalsIgnoreCase(lotusStatusClass))){
										NodeList childListStatus = ((HTMLElement) nodeListofDIV.item(i)).getChildNodes();
										for (int y = 0 ; y < childListStatus.getLength();y++){
											bodybuffer.append(childListStatus.item(y).getNodeValue());
										}
									}
									if (attributes.item(o).getNodeValue().equalsIgnoreCase(timeClass)){
										// The timestamp is the text of the first child of the time
										// element.
										lastUpdated = nodeListofDIV.item(i).getChildNodes().item(0).getNodeValue();
									}
								}
							}
				    		/*
				    		 * once the status text is known, append the body of the status 
				    		 */
				    		if (bodybuffer.length() > 0){
				    			NodeList nodeListProps = nodeListofDIV.item(i).getChildNodes();
				    			for (int p = 0; p < nodeListProps.getLength(); p++){	
				    				boolean propHasAttributes = false;
				    				// Defaults to false, so a node that throws is skipped.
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
                                                   		// A vcard element contributes only its first child.
                                                   		// The regex strips all tags, so "<b>Ann</b>" becomes
                                                   		// "Ann".
                                                   		bodybuffer.append(Utilities.nodeToString(((HTMLElement) childnodes.item(k)).getChildNodes().item(0)).replaceAll("\\<[^>]*>","")); 
                                                   	}
                                                   	else{
                                                   		bodybuffer.append(Utilities.nodeToString((HTMLElement) childnodes.item(k)).replaceAll("\\<[^>]*>","")); 
                                                   	}
                                              	   }else{
                                              		bodybuffer.append(childnodes.item(k).getNodeValue());
                                              	   }
                                                 }
				    							// Only the first lotusStatus attribute on a child is
				    							// appended, so the same text is not added twice.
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
	                      	    	if (!firstChildNodeValue.startsWith(commentsonString)){
		                                 if (entryType.equals("simpleEntry")){
		                                	 // A null or empty timestamp is passed as a single
		                                	 // space.
		                                	 if (lastUpdated == null || lastUpdated.isEmpty())
			                            		 lastUpdated = " ";
		                                	 // Same version rule as open-in-browser: before server
		                                	 // version 4 a simple entry uses the member id from
		                                	 // ProfileStatusNew.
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
	                      	    			// Despite its name, this reads the same fixed position
	                      	    			// (fourth child, second attribute) that
	                      	    			// open-in-browser uses as the parent entry link, and
	                      	    			// passes it as the first argument.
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
			                    		// Inside a system-defined widget the link sits in one
			                    		// extra DIV, so the entry list is one level higher.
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
			        		                	  // The value is taken from the attribute just before
			        		                	  // the one named "userid", so the markup must put the
			        		                	  // user id value directly ahead of that name
			        		                	  // attribute.
			        		                	  String userSelected = nodePropValues.item(o-1).getNodeValue();
			        		                	  // Deletion is refused when the entry's user id
			        		                	  // differs from the logged-in user's, ignoring case.
			        		                	  // A null or empty id skips this check and falls
			        		                	  // through to the selflink test.
			        		                	  if (loggedinUser != null && userSelected != null && !userSelected.equals(new String("")) && loggedinUser.getUserId().equalsIgnoreCase(userSelected) == false){
			        		                		  // The error dialog runs through a UIJob so it opens
			        		                		  // on the UI thread even though it is raised from
			        		                		  // inside a menu handler.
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
			        		                  if (isRTL == true){
			        		                	  // Right-to-left pages name the delete link
			        		                	  // "selflink1" instead of "selflink".
			        		                	  nodeCheck = (nodePropValues.item(o).getNodeName().equalsIgnoreCase("name") && nodePropValues.item(o).getNodeValue().equalsIgnoreCase("selflink1"))?1:0;
			        		                  }
			        		                  else{
			        		                	  nodeCheck = (nodePropValues.item(o).getNodeName().equalsIgnoreCase("name") && nodePropValues.item(o).getNodeValue().equalsIgnoreCase("selflink"))?1:0;
			        		                  }
			        		                  
			        		                  if (nodeCheck != 0)
			        		                  {
			        		                	  // Nothing is removed or sent before the user
			        		                	  // confirms. Cancelling returns with the page
			        		                	  // unchanged.
			        		                	  if(MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), confirmDeleteEntrydialogboxTitle,
			            		                		  confirmDeleteEntryMessage)){
			        		                		  // As with the user id, the selflink value is the
			        		                		  // attribute immediately before the "selflink" name
			        		                		  // attribute.
			        		                		  String selflink = nodePropValues.item(o-1).getNodeValue();
			            		                	  // The entry's node is removed from the page before
			            		                	  // the server call, so it disappears at once. The
			            		                	  // null check skips removal when the parent is
			            		                	  // already detached.
			            		                	  Node b = ((HTMLElement) target).getParentNode();
				        		                	  if (((HTMLElement) target).getParentNode().getParentNode() != null )
				        		                	  ((HTMLElement) target).getParentNode().getParentNode().removeChild(b);
					            		              
					            		              // The server delete runs in a background Job so the
					            		              // network call does not block the UI. The refresh is
					            		              // then rescheduled as a UIJob to return to the UI
					            		              // thread, and it runs only after deleteStatusMessage
					            		              // returns.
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
    					// Refresh reloads the whole view and does not depend on which element was
    					// clicked.
    					refreshContent();
    				}
                });
                
                // The separator and the add-comment item appear only when showcommentmenu() allows
                // it.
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
		        		                // Matches any attribute whose value is "comments",
		        		                // whatever the attribute's name.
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
   		        	               	                	// Always reads the first attribute of the element,
   		        	               	                	// whatever q is.
   		        	               	                	String selflink1 = nodePropValues1.item(0).getNodeValue();
			               	                            // From server version 4 the browser goes to the
			               	                            // comment link directly and the handler returns.
			               	                            // Older servers load the link through getFeed
			               	                            // instead.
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
}
