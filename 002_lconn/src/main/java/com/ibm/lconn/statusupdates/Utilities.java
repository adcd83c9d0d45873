/*
 * Builds mailto: URLs that forward a status entry or a comment by email and hands them to the
 * desktop mail program. The launch runs in an Eclipse UIJob, so it happens on the UI thread after
 * the calling method has returned. Each notify method reads localized labels from
 * StatusUpdatesActivator and picks a reply-to URL: the supplied one, or else a profiles URL or a
 * URL that depends on the view. It then URL-encodes the subject and body parts as UTF-8 and turns
 * '+' back into spaces before launching. getURLforUserId maps the status view's current header
 * text to a web updates URL, and nodeToString writes a DOM node out as XML text.
 */
package com.ibm.lconn.statusupdates;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import com.ibm.lconn.statusupdates.ui.SetStatusComposite;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.Node;

/**
 * Contains various utility functions
 */
public class Utilities {

	/**
	 * Convenience method to notify a recipient of this entry via email.
	 * @param finalTitle 
	 * @param shortTitle 
	 * @param content 
	 * @param replyToUrl 
	 */
	public static void notifyEntryUsingEmail(String finalTitle, String shortTitle, String content, String replyToUrl ) {
		// These three labels go in front of the subject, the body and the reply-to line. All four
		// notify methods use the same keys in the same roles.
		String strForwardTo = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.subject"); //$NON-NLS-1$
		String strMessage = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.title"); //$NON-NLS-1$
		String strReplyTo = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.message"); //$NON-NLS-1$
		
		
		final String strMailTo = "mailto:"; //$NON-NLS-1$
		final String strSubject = "?subject="; //$NON-NLS-1$
		final String strBody = "&body="; //$NON-NLS-1$

		String replyTo = null;
		
		// A supplied reply-to URL is used as given. Otherwise the method uses the profiles URL of
		// the activator's profiles user.
		if (replyToUrl != null)
			replyTo=replyToUrl;
		else
			replyTo = ProfileStatus.getProfilesUrl(StatusUpdatesActivator.getDefault().getProfilesUser());

		
		// Without a short title nothing is sent. This check comes after the reply-to lookup, so
		// that lookup still runs.
		if(shortTitle == null)
			return;
		
		
		// Only the values go through URLEncoder. The mailto:, ?subject= and &body= separators stay
		// literal so the mail program can split the URL into its fields.
		final StringBuffer buf = new StringBuffer(strMailTo);
		buf.append(strSubject);
		try {
			// URLEncoder turns the subject's trailing "\n\n " into %0A%0A+, and the replace in the
			// job later turns that '+' into a space.
			buf.append(URLEncoder.encode((strForwardTo + shortTitle + "\n\n "), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append(strBody);
			// The body is built in this order: message label, "title: short title" line, content,
			// reply-to label, reply-to URL.
			buf.append(URLEncoder.encode((strMessage + "\n\n"), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buf.append(URLEncoder.encode(finalTitle + ": " + shortTitle + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buf.append(URLEncoder.encode(content + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buf.append(URLEncoder.encode(strReplyTo + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buf.append(URLEncoder.encode(replyTo + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
		} catch (UnsupportedEncodingException e) {
			StatusUpdatesActivator.getLogger().log(Level.SEVERE, StatusUpdatesActivator.getResourceString("error.su.client.notifyEntryUsingEmail"), e); //$NON-NLS-1$
			return;
		}


		// buf is final so the anonymous job can read it. schedule() queues the job, and the method
		// returns before the mail program opens.
		new UIJob("Utilities.notifyEntryUsingEmail.launchProgram") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// URLEncoder writes spaces as '+', so they are turned back into spaces. A literal
				// '+' in the text was already encoded as %2B and is left alone: "a b+c" encodes to
				// a+b%2Bc and becomes "a b%2Bc".
				final String strEncodedUrl = buf.toString().replace('+', ' ');
				// Program.launch returns false when no program takes the mailto: URL. The job then
				// logs the URL as a warning and ends with CANCEL_STATUS.
				boolean bSuccess = Program.launch(strEncodedUrl);
				if (!bSuccess)	{
					StatusUpdatesActivator.getLogger().logp(Level.WARNING, "Utilities", StatusUpdatesActivator.getResourceString("error.su.client.notifyEntryUsingEmail"), strEncodedUrl); //$NON-NLS-1$ //$NON-NLS-2$
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	/**
	 * Convenience method to notify a recipient of this entry via email.
	 * @param finalTitle 
	 * @param shortTitle 
	 * @param content 
	 * @param userid 
	 * @param replyToUrl 
	 */
	public static void notifyEntryUsingEmail(String finalTitle, String shortTitle, String content, String userid, String replyToUrl ) {
		// Works like the four-argument version with three differences: the reply-to fallback
		// depends on the server version and the given user id, the guard checks content instead of
		// the short title, and the subject may be cut short.
		String strForwardTo = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.subject"); //$NON-NLS-1$
		String strMessage = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.title"); //$NON-NLS-1$
		String strReplyTo = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.message"); //$NON-NLS-1$
		
		
		final String strMailTo = "mailto:"; //$NON-NLS-1$
		final String strSubject = "?subject="; //$NON-NLS-1$
		final String strBody = "&body="; //$NON-NLS-1$

		String replyTo = "";
		
		if (replyToUrl != null)
			replyTo=replyToUrl;
		else {
			// server version 4 and later: URL depends on the view currently shown
			if(StatusUpdatesActivator._serverVersion.get()>=4){
				// From server version 4 on, getURLforUserId is used, which reads the header of the
				// open StatusUpdatesView. Earlier servers get the user's profiles URL.
				replyTo=getURLforUserId(userid);
			}else{
				replyTo = ProfileStatus.getProfilesUrl(userid);
			}
		}

		
		// Null or empty content sends nothing. The reply-to URL has already been computed by this
		// point.
		if(content == null || content.equals(""))
			return;
		
		
		final StringBuffer buf = new StringBuffer(strMailTo);
		String striptTitle = shortTitle;
		// For example, shortTitle "Title:\nText" gives the subject "Title". The body below still
		// carries the full shortTitle.
		if(shortTitle.contains(":\n")){
			// subject keeps only the part before the first ":\n"
			striptTitle = shortTitle.split((":\n"))[0];
		}
		buf.append(strSubject);
		try {
			buf.append(URLEncoder.encode((strForwardTo + striptTitle + "\n\n "), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append(strBody);
			buf.append(URLEncoder.encode((strMessage + "\n\n"), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			// With no final title, the entry line is just the short title, without the
			// "finalTitle: " prefix.
			if(finalTitle != null){
				buf.append(URLEncoder.encode(finalTitle + ": " + shortTitle+ "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}else{
				buf.append(URLEncoder.encode(shortTitle + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			buf.append(URLEncoder.encode(content + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buf.append(URLEncoder.encode(strReplyTo + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buf.append(URLEncoder.encode(replyTo + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
		} catch (UnsupportedEncodingException e) {
			StatusUpdatesActivator.getLogger().log(Level.SEVERE, StatusUpdatesActivator.getResourceString("error.su.client.notifyEntryUsingEmail"), e); //$NON-NLS-1$
			return;
		}


		new UIJob("Utilities.notifyEntryUsingEmail.launchProgram") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Same launch as in the other overloads: spaces are restored, then the mailto: URL
				// is opened or a warning is logged.
				final String strEncodedUrl = buf.toString().replace('+', ' ');
				boolean bSuccess = Program.launch(strEncodedUrl);
				if (!bSuccess)	{
					StatusUpdatesActivator.getLogger().logp(Level.WARNING, "Utilities", StatusUpdatesActivator.getResourceString("error.su.client.notifyEntryUsingEmail"), strEncodedUrl); //$NON-NLS-1$ //$NON-NLS-2$
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	/**
	 * Returns the web URL matching the header of the status view, the updates page of a community
	 * for community ids, or the profiles URL of the user otherwise.
	 * @param userid
	 * @return
	 */
	public static String getURLforUserId(String userid) {
        {
	        // Ids with the communities URN prefix get a community updates URL. Any other id is
	        // matched by comparing the view header with localized labels in order, and the first
	        // match decides the URL.
	        String profileUrl = "";
	        String slash="/";
	        // The result depends on which feed the single StatusUpdatesView instance currently
	        // shows in its status composite header.
	        SetStatusComposite comp = StatusUpdatesView.getInstance().getStatus();
	        String statusComposite = comp.getHeaderText();
	        String startEndFollowingUrl = "/web/updates/#imFollowing/";
	        String startEndUrl = "/web/updates/#statusUpdates/";
	        try {
	        	String homeUrl = ProfileStatusNew.getHomeUrl();
	        	// With communities URL C and id "<prefix>abc", the result is
	        	// C/service/html/community/updates?communityUuid=abc&filter=status. The slash is
	        	// added only if C lacks one.
	        	if(userid.startsWith("urn:lsid:lconn.ibm.com:communities.community:")){
	        		String commUrl = ProfileStatus.getCommunitiesUrl();         
		        	if(!commUrl.endsWith(slash)) //$NON-NLS-1$
		        		commUrl+=slash;
		        	String commID = userid
							.substring("urn:lsid:lconn.ibm.com:communities.community:".length());	        	
		        	return commUrl + "service/html/community/updates" + "?communityUuid="
					+ commID + "&filter=status"; //$NON-NLS-1$
	        	}else{
					// This first group compares exactly, case included, against dropdown-menu
					// labels. Here str.communities only matches when followed by two spaces.
					if((comp.getHeaderText().equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover")))){
		        		return homeUrl+"/web/updates/#discover/"+"all";
		        	}else if((comp.getHeaderText().equals(Activator.getResourceString("str.all")))){
		        		return homeUrl+"/web/updates/#statusUpdates/"+"all";
					}else if((comp.getHeaderText().equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.myupdates")))){
						return homeUrl+"/web/updates/#statusUpdates/"+"myUpdates";
					}else if((comp.getHeaderText().equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")))){
						return homeUrl+"/web/updates/#statusUpdates/"+"myNetwork";
					}else if((comp.getHeaderText().equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.peopleIfollow")))){
						return homeUrl+"/web/updates/#statusUpdates/"+"people";
					}else if((comp.getHeaderText().equals(Activator.getResourceString("str.communities")+"  "))){
		        		return homeUrl+"/web/updates/#statusUpdates/"+"communities";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.all")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"all";
		        		
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.statusupdates")+ " ")){
		        		return homeUrl+"/web/updates/#discover/"+"statusUpdates";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.activities")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"activities";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.blogs")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"blogs";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.bookmarks")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"bookmarks";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.communities")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"communities";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.files")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"files";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.forums")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"forums";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.profiles")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"profiles";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.wikis")+" ")){
		        		return homeUrl+"/web/updates/#discover/"+"wikis";
		        		
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.all")+"  ")){
		        		// str.all with two trailing spaces, a case the exact comparisons above did
		        		// not catch, leads to the following list's "all" page.
		        		return homeUrl+startEndFollowingUrl+"all";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.statusupdates"))){
		        		return homeUrl+startEndFollowingUrl+"statusUpdates";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.activities"))){
		        		return homeUrl+startEndFollowingUrl+"activities";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.blogs"))){
		        		return homeUrl+startEndFollowingUrl+"blogs";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.bookmarks"))){
		        		return homeUrl+startEndFollowingUrl+"bookmarks";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.communities"))){
		        		return homeUrl+startEndFollowingUrl+"communities";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.files"))){
		        		return homeUrl+startEndFollowingUrl+"files";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.forums"))){
		        		return homeUrl+startEndFollowingUrl+"forums";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.people"))){
		        		return homeUrl+startEndFollowingUrl+"people";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.wikis"))){
		        		return homeUrl+startEndFollowingUrl+"wikis";
		        		
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.tags"))){
		        		return homeUrl+startEndFollowingUrl+"tags";
		        		
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.mynetworkandpeople"))){
		        		// The network and followed-people labels lead to #statusUpdates/ pages
		        		// built from startEndUrl.
		        		return homeUrl+startEndUrl+"networkAndFollow";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.mynetwork"))){
		        		return homeUrl+startEndUrl+"myNetwork";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.peopleifollow"))){
		        		return homeUrl+startEndUrl+"people";
		        		
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.myupdates"))){
		        		return homeUrl+startEndUrl+"myUpdates";
		        	}else if(statusComposite.equalsIgnoreCase(Activator.getResourceString("str.communities"))){
		        		return homeUrl+startEndUrl+"communities";
		        		
		        	}else{
		        		// Header text that matches no label falls back to the user's profiles URL.
		        		// The result is logged at INFO level.
		        		profileUrl = ProfileStatus.getProfilesUrl(userid);
		        		Logger logger = StatusUpdatesActivator.getLogger();
				        if (logger.isLoggable(Level.INFO)) {
				        	logger.log(Level.INFO,
				        			"urltobelaunched" + profileUrl +"foruserid"+ userid); //$NON-NLS-1$ //$NON-NLS-2$
									
				        }
		        		return profileUrl;
		        	}
		        }
	        }catch (IllegalArgumentException e) {
				Logger logger = StatusUpdatesActivator.getLogger();
		        if (logger.isLoggable(Level.SEVERE)) {
		               logger.log(Level.SEVERE, "err.generic", e);
		        }
		        return "";
			}
        }
	}
	
	/**
	 * Convenience method to notify a recipient of this comment via email. 
	 * @param strInitTitle 
	 * @param strInitFromNam user name post comment
	 * @param strInitCmntTxt
	 * @param webBasedCommentUrl 
	 * @param strInitMessageBackNam 
	 * @param postingUrl 
	 * @param replyToUrl 
	 */
	public static void notifyCommentUsingEmail(String strInitTitle, String strInitFromNam,String strInitCmntTxt,
			String webBasedCommentUrl,String strInitMessageBackNam, String postingUrl,String replyToUrl) {
		// Builds a comment forward: a subject from the title, the commenter's line and comment
		// URL, a reply-to-posting block naming the post author, then the reply-to URL.
		String strForwardTo = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.subject"); //$NON-NLS-1$
		String strMessage = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.title"); //$NON-NLS-1$
		String strReplyTo = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.message"); //$NON-NLS-1$
		
		
		String replyTo = null;
		// A supplied reply-to URL is used as given. Otherwise the method uses the profiles URL of
		// the activator's profiles user.
		if (replyToUrl != null)
			
			replyTo=replyToUrl;
		else 
		replyTo = ProfileStatus.getProfilesUrl(StatusUpdatesActivator.getDefault().getProfilesUser());
		
		
		
		
		String strReplyToPosting = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.reply.posting"); //$NON-NLS-1$

		final String strMailTo = "mailto:"; //$NON-NLS-1$
		final String strSubject = "?subject="; //$NON-NLS-1$
		final String strBody = "&body="; //$NON-NLS-1$

		
		
		
		// Null comment text sends nothing. Every other argument is encoded as it is, and a null
		// value appears as the text "null".
		if(strInitCmntTxt == null)
			return;
		
		final StringBuffer buf = new StringBuffer(strMailTo);
		buf.append(strSubject);
		try {
			
			// Only the first colon is removed. The result is used both for the subject and for
			// finding the author's name below.
			String strTitle = strInitTitle.replaceFirst(":", "");
			buf.append(URLEncoder.encode((strForwardTo + strTitle+ "\n\n "), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append(strBody);
			buf.append(URLEncoder.encode((strMessage + "\n\n"), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			
			buf.append(URLEncoder.encode(strInitFromNam + ": " + strInitCmntTxt+ "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buf.append(URLEncoder.encode(webBasedCommentUrl + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			
			
			buf.append(URLEncoder.encode(strReplyToPosting + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			// This skips the length of "Comments on" (11 characters), drops the last character,
			// then removes up to two double quotes. For example, `Comments on "X"` becomes ` "X`,
			// then ` X`, keeping the leading space. A title shorter than 12 characters makes
			// substring throw StringIndexOutOfBoundsException, which is not caught here.
			String strFromPerson = strTitle.substring(new String("Comments on").length(), strTitle.length()-1);
			strFromPerson = strFromPerson.replaceFirst("\"", "");
			strFromPerson = strFromPerson.replaceFirst("\"", "");
			
			
			// The line reads as the message-back label followed by the author's name taken from
			// the title.
			buf.append(URLEncoder.encode(strInitMessageBackNam+": " + strFromPerson + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			
			
			buf.append(URLEncoder.encode(postingUrl + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			buf.append(URLEncoder.encode(strReplyTo + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buf.append(URLEncoder.encode(replyTo + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			
		} catch (UnsupportedEncodingException e) {
			StatusUpdatesActivator.getLogger().log(Level.SEVERE, StatusUpdatesActivator.getResourceString("error.su.client.notifyCommentUsingEmail"), e); //$NON-NLS-1$
			return;
		}


		// Restores the spaces and opens the mailto: URL on the UI thread, or logs a warning if no
		// program takes it.
		new UIJob("Utilities.notifyCommentUsingEmail.launchProgram") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				final String strEncodedUrl = buf.toString().replace('+', ' ');
				boolean bSuccess = Program.launch(strEncodedUrl);
				if (!bSuccess)	{
					StatusUpdatesActivator.getLogger().logp(Level.WARNING, "Utilities", StatusUpdatesActivator.getResourceString("error.su.client.notifyCommentUsingEmail"), strEncodedUrl); //$NON-NLS-1$ //$NON-NLS-2$
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	/**
	 * Convenience method to notify a recipient of this comment via email.
	 * @param strInitTitle 
	 * @param strInitFromNam 
	 * @param strInitCmntTxt 
	 * @param webBasedCommentUrl 
	 * @param strInitMessageBackNam 
	 * @param postingUrl 
	 * @param commentAuthorUserId 
	 * @param replyToUrl 
	 */
	public static void notifyCommentUsingEmail(String strInitTitle, String strInitFromNam,String strInitCmntTxt,
			String webBasedCommentUrl,String strInitMessageBackNam, String postingUrl, String commentAuthorUserId, String replyToUrl) {
		// Works like the seven-argument version, except that the reply-to fallback is the comment
		// author's profiles URL. It also sends nothing unless a comment URL is present.
		String strForwardTo = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.subject"); //$NON-NLS-1$
		String strMessage = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.title"); //$NON-NLS-1$
		String strReplyTo = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.message"); //$NON-NLS-1$
		
		
		String replyTo = null;
		if (replyToUrl != null)
			replyTo=replyToUrl;
		else 
			replyTo = ProfileStatus.getProfilesUrl(commentAuthorUserId);
		
		
		
		String strReplyToPosting = StatusUpdatesActivator.getResourceString("str.su.client.forwardentry.reply.posting"); //$NON-NLS-1$

		final String strMailTo = "mailto:"; //$NON-NLS-1$
		final String strSubject = "?subject="; //$NON-NLS-1$
		final String strBody = "&body="; //$NON-NLS-1$

		
		
		
		if(strInitCmntTxt == null)
			return;
		// A null or empty webBasedCommentUrl makes the method return without building or launching
		// anything.
		if(webBasedCommentUrl!=null && !webBasedCommentUrl.equals("")){ //$NON-NLS-1$
		
			final StringBuffer buf = new StringBuffer(strMailTo);
			buf.append(strSubject);
			try {
				
				String strTitle = strInitTitle.replaceFirst(":", ""); //$NON-NLS-1$ //$NON-NLS-2$
				buf.append(URLEncoder.encode((strForwardTo + strTitle+ "\n\n "), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
				buf.append(strBody);
				buf.append(URLEncoder.encode((strMessage + "\n\n"), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				
				buf.append(URLEncoder.encode(strInitFromNam + ": " + strInitCmntTxt+ "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				buf.append(URLEncoder.encode(webBasedCommentUrl + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				
				
				buf.append(URLEncoder.encode(strReplyToPosting + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				// Same name extraction as in the other overload. For example, `Comments on "X"`
				// yields " X", and a title shorter than 12 characters throws
				// StringIndexOutOfBoundsException.
				String strFromPerson = strTitle.substring(new String("Comments on").length(), strTitle.length()-1); //$NON-NLS-1$
				strFromPerson = strFromPerson.replaceFirst("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
				strFromPerson = strFromPerson.replaceFirst("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
				
				
				
				buf.append(URLEncoder.encode(strInitMessageBackNam+": " + strFromPerson + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				
				
				buf.append(URLEncoder.encode(postingUrl + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				buf.append(URLEncoder.encode(strReplyTo + "\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				buf.append(URLEncoder.encode(replyTo + "\n\n", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				
			} catch (UnsupportedEncodingException e) {
				StatusUpdatesActivator.getLogger().log(Level.SEVERE, StatusUpdatesActivator.getResourceString("error.su.client.notifyCommentUsingEmail"), e); //$NON-NLS-1$
				return;
			}
	
	
			new UIJob("Utilities.notifyCommentUsingEmail.launchProgram") { //$NON-NLS-1$
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// URLEncoder's '+' becomes a space again. A failed launch is logged and the
					// job ends with CANCEL_STATUS.
					final String strEncodedUrl = buf.toString().replace('+', ' ');
					boolean bSuccess = Program.launch(strEncodedUrl);
					if (!bSuccess)	{
						StatusUpdatesActivator.getLogger().logp(Level.WARNING, "Utilities", StatusUpdatesActivator.getResourceString("error.su.client.notifyCommentUsingEmail"), strEncodedUrl); //$NON-NLS-1$ //$NON-NLS-2$
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		
		}
	}
	/**
	 * Writes the node out with a default identity Transformer, with indentation and without an XML
	 * declaration. Any exception is printed, and the method then returns the empty string.
	 */
	public static String nodeToString(final Node node) {
		String val = "";
		try{
	        final Transformer t = TransformerFactory.newInstance().newTransformer();
	        final StringWriter sw = new StringWriter();

	        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        t.setOutputProperty(OutputKeys.INDENT, "yes");
	        t.transform(new DOMSource(node), new StreamResult(sw));
	        
	        val = sw.toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
        return val;
    }
	
	
}
