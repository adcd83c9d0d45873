package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.ImageHelper;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import com.ibm.rcp.browser.service.LocationEvent;
import com.ibm.rcp.browser.service.LocationListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLElement;

public class StatusUpdatesView extends ViewPart  {

	static boolean debugEnabled = false;
	
	private static StatusUpdatesView instance;

	public static final boolean isRTL = (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT);
	
	private String	currfeedurl = null;

	TokenCompatibleWebBrowser webBrowser=null;
	
	private String networkBoardForXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.title.network.board.for");
	private String theBoardForXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.title.user.board.for");
	private String peopleIAmFollowingForXSLLinkString = StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow.for");
	private String boardTitle = networkBoardForXSLLinkString;
	private String errorIconTooltip = StatusUpdatesActivator.getResourceString("str.su.client.accessibility.error.icon.tooltip");
	
	public boolean useHighContrastBlack = false;
	public boolean useHighContrastBlackLarge = false;
	public boolean useHighContrastBlackExtraLarge = false;
	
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
	
	private	Method	setText		= null;
	
	// The 'displayMessage' parameter is used to indicate if the text being
	// displayed is a message. For example, if the view is displaying a message like
	// 'Unable to get data due to firewall issues', then this parameter is set to 'true'.
	public void	setText(final String text, boolean more, final boolean displayMessage)
	{
		if (webBrowser != null)
		{
			if(more)       // the text is appended to the current browser content
			{
				String qbrackets=new String("\\Q");
				String eqbrackets=new String("\\E");
				
				String iclose=new String("</");
				String iopen=new String("<");
				
				String ifocus=new String("selectedFocus");
				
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
				
				final int		index			= html.indexOf(div_start);				
				final int		closing_index	= (html.indexOf(div_close, index) + div_close.length());	
				final String	div_more		= html.substring(index, closing_index);	
				html=html.replaceFirst(qbrackets.concat(div_more).concat(eqbrackets),"");
				
				String div_xsl_string=new String("div xmlns:xh=\"http://www.w3.org/1999/xhtml\" xmlns:a=\"http://www.w3.org/2005/Atom\" xmlns:java=\"http://xml.apache.org/xslt/java\" xmlns:sn=\"http://www.ibm.com/xmlns/prod/sn\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\"");
				String isdiv=new String("div");
				
				String inputtag = escape(text.replaceAll(qbrackets.concat(div_xsl_string).concat(eqbrackets),isdiv));
				
				int newcnt_append = searchForString(ifocus, html, true);
				
				int newcnt_from_inputtag = searchForString(ifocus, inputtag, false);
				
				int total = (newcnt_append + newcnt_from_inputtag);
				
				String newstr_append = new String( ifocus.concat("(").concat(newcnt_append + ""));
				
				String newstr_inputtag = new String( ifocus.concat("(").concat(newcnt_from_inputtag + ""));
				
				String newstr_total = new String( ifocus.concat("(").concat(total + ""));
			
				html=html.replaceAll(qbrackets.concat(newstr_append).concat(eqbrackets),newstr_total);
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
				if (newstr1_id != null && newstr1_id.indexOf("\r") > 0) 
				{
					String html_more_contd = newstr1_id.replaceAll(qbrackets.concat(newLineChar).concat(eqbrackets),emptyStr);
					if (html_more_contd.indexOf("\n") > 0)
						update_more = html_more_contd.replaceAll(qbrackets.concat(newLine).concat(eqbrackets),emptyStr);
				}
				else
				{
					update_more = newstr1_id;
				}
				
				String more_content;
				if(isDownloadImageEnabled() == true)
				{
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
            return getErrorMessageDueToUsernamePassword();
        }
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

}
