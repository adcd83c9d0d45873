/*
 * Posts and reads status updates by forwarding to ProfileStatusNew, which holds the server
 * version, the URLs and the network calls. setStatus uses the old plain-text call unless the
 * server version is at least 4000 after its dots are dropped. In that case it builds a JSON body
 * by hand: either a summary object, or an attachment object when the message ends with a file
 * reference that FilesHelper resolves. The last history URL chooses the target: a community, a
 * user, or the caller's own board. The OpenSocialStatusUpdateHelper display flag is set true
 * before each post and false on each path that shows its own error dialog.
 */
package com.ibm.lconn.statusupdates.extensions;

import com.ibm.lconn.client.base.exception.AuthorizationException;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatr;
import com.ibm.lconn.statusupdates.files.FilesHelper;
import com.ibm.lconn.statusupdates.opensocial.helper.OpenSocialStatusUpdateHelper;
import com.ibm.lconn.statusupdates.opensocial.model.Files;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;

import java.io.InputStream;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 *
 * Status Updates implementation backed by ProfileStatusNew
 *
 */
public class ProfileStatus implements StatusUpdatr
{
	public static final String _ConnectionsServerVersion4 ="4.0.0.0";
	

	public boolean isEnabled()
	{
		return ProfileStatusNew.isEnabled();
	}

	/**
	 * Returns whatever ProfileStatusNew reports for the post, or false on the error paths. The two
	 * recognized file lookup errors stop the method before anything is posted.
	 */
	public boolean setStatus(String message)
	{
		// if version 4.0 use the new OpenSocial ProfileStatus otherwise continue with old code
		if (ProfileStatusNew._serverVersion != null && VersionUtil.isVersionAtLeast(ProfileStatusNew._serverVersion, 4000))
		{
			
			OpenSocialStatusUpdateHelper.setDisplayMessage(true);
			
			boolean isCommunityPost = false;
			String fileid="";
			// Everything after the last file marker becomes the file id and is cut from the text.
			// For example, "hi urn:lconn.ibm.com:file:abc" gives fileid "abc" and message "hi ".
			if (message.contains(filePattern))
			{
				fileid = message.substring(message.lastIndexOf(filePattern)+filePattern.length());	
				message = message.substring(0, message.lastIndexOf(filePattern));
			}
			// escapeJava backslash-escapes quotes, backslashes and control characters, so the text
			// can sit inside the JSON string literals assembled below.
			String messageStripped = StringEscapeUtils.escapeJava(message);
			// The last URL in the view history decides both the files lookup scope and the post
			// target.
			String tempUrl = StatusUpdatesView.History.INSTANCE.getLastUrlFromHistory();
			String attachments = messageStripped;
			if (fileid.equals(""))
				attachments = "{\"summary\":\""+messageStripped+"\"}";
			else
			{
				com.ibm.lconn.statusupdates.files.FilesHelper helper = null; 
				helper = new com.ibm.lconn.statusupdates.files.FilesHelper();
				// The logged-in user's id becomes the author id of the attachment.
				String loggedinuserid = StatusUpdatesView.getInstance().getLoggedinuserid();
				String fileName = com.ibm.lconn.statusupdates.files.FilesHelper.getFileName(fileid);
				
				Files filesId = null;
				//Currently only supports community and user, not events and projects
				if (tempUrl.startsWith(OpenSocialStatusUpdateHelper._communitySpecificUrl))
				{					
					// Drops the community prefix and the final character, then keeps only the part
					// before the first underscore, so a tail of abc_2/ gives abc.
					String tempCid = tempUrl.substring(OpenSocialStatusUpdateHelper._communitySpecificUrl.length(), tempUrl.length()-1);
					if (tempCid.contains("_"))
						tempCid = tempCid.substring(0, tempCid.indexOf("_"));
					// This flag only chooses which message the authorization dialog shows.
					isCommunityPost = true;
					filesId = helper.getFilesId(ProfileStatusNew.getFilesUrl(), fileid, fileName, true, tempCid);
				}
				else
				{
					filesId = helper.getFilesId(ProfileStatusNew.getFilesUrl(), fileid, fileName, false, "");
				}

				// The attachment form is built only when a library id came back. A null or empty
				// id falls back to the summary object, and the file is not attached.
				if (filesId.isSuccess())
				{
					String url = filesId.getLibraryId() + filesId.getUrl();
					String libraryId = filesId.getLibraryId();
					// Only the file URL itself goes into the attachment, and every field value is
					// escaped the same way as the message.
					url = filesId.getUrl();
					String displayName = filesId.getName();
					String imageurl = filesId.getImageUrl();
					
				    if (libraryId != null && libraryId.length() > 0)
				    {
				        StringBuffer sb = new StringBuffer("{");
				        sb.append("\"content\":\"" + messageStripped + "\"");
				        sb.append(",\"attachments\":[{\"author\":{\"id\":\"" + StringEscapeUtils.escapeJava(loggedinuserid) + "\"}");
				        sb.append(",\"id\":\"" + StringEscapeUtils.escapeJava(libraryId) + "\"");
				        sb.append(",\"displayName\":\"" + StringEscapeUtils.escapeJava(displayName) + "\"");
				        sb.append(",\"url\":\"" + StringEscapeUtils.escapeJava(url) + "\"");
				        // The image object is added only when the files service supplied an image
				        // URL.
				        if (imageurl != null)
				        	sb.append(",\"image\":{\"url\":\"" + StringEscapeUtils.escapeJava(imageurl) +"\"}");
				        sb.append(",\"summary\":\"\"}]} ");

				        attachments = sb.toString();
				    }
				    else
				    	attachments = "{\"summary\":\""+messageStripped+"\"}"; //insert failure case
					 
				}
				else
				{
					// An authorization failure aborts the post. schedule only queues the UIJob
					// that opens the dialog on the UI thread, so false is returned without waiting
					// for the dialog.
					if (filesId.getError().equalsIgnoreCase("FILES_AUTHORIZATION_ERROR")) //files auth error
					{
						OpenSocialStatusUpdateHelper.setDisplayMessage(false);
						// A final copy is required for the anonymous UIJob to read the flag.
						final boolean isCommunityPost1 = isCommunityPost;
						
						UIJob uiJob = new UIJob("ComPost")
						{	
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) 							
							{
								String titleError= StatusUpdatesActivator.getResourceString("str.su.client.shelf.title");

								//Use different message for community errors
								String error = StatusUpdatesActivator.getResourceString("error.su.client.authorization.generic.error");
								
								if (isCommunityPost1)
								{
									error = StatusUpdatesActivator.getResourceString("error.su.client.authorization.community.error");
								}
								MessageDialog.openError(Display.getDefault().getActiveShell(), titleError, error);
								return Status.OK_STATUS;
							}
						};													
						uiJob.schedule();
						
						return false;
					}
					else if (filesId.getError().equalsIgnoreCase("FILES_GENERIC_ERROR")) //files generic error
					{
						// A generic files error aborts in the same way, but always shows the
						// generic message.
						OpenSocialStatusUpdateHelper.setDisplayMessage(false);
						UIJob uiJob = new UIJob("ComPost")
						{	
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) 							
							{
								String titleError= StatusUpdatesActivator.getResourceString("str.su.client.shelf.title");
								String error = StatusUpdatesActivator.getResourceString("error.su.client.generic.error");
								
								MessageDialog.openError(Display.getDefault().getActiveShell(), titleError, error);
								return Status.OK_STATUS;
							}
						};													
						uiJob.schedule();
						
						return false;
					}
				      
				}
			}
			
			StatusUpdatesActivator.printthis("url was "+tempUrl);

			// The target is chosen by the history URL prefix: community, then user, otherwise the
			// caller's own board.
			if (tempUrl.startsWith(OpenSocialStatusUpdateHelper._communitySpecificUrl))
			{
				// The community id is trimmed the same way as above: prefix and last character
				// removed, then any underscore suffix dropped.
				String com = tempUrl.substring(OpenSocialStatusUpdateHelper._communitySpecificUrl.length(), tempUrl.length()-1);
				// no community id in the url, post to my own board
				if (com.equals("") || com.equals("/")) {
					OpenSocialStatusUpdateHelper.setDisplayMessage(true);
					try {
						return ProfileStatusNew.setJsonStatusUpdate(attachments, "@me");
					} catch (Exception e) {
						return false;
					}
				}
				if (com.contains("_"))
				{
					com = com.substring(0, com.indexOf("_"));
				}
				// Prefixing the URN turns abc into
				// urn:lsid:lconn.ibm.com:communities.community:abc, which is the target passed to
				// setJsonStatusUpdate.
				com = communityId + com;
				OpenSocialStatusUpdateHelper.setDisplayMessage(true);
				try
				{
					return ProfileStatusNew.setJsonStatusUpdate(attachments, com);
				}
				catch(AuthorizationException e)
				{
					// Only AuthorizationException is caught in this branch, and it shows the
					// community authorization message. The other branches turn any exception into
					// a silent false.
					OpenSocialStatusUpdateHelper.setDisplayMessage(false);
					
					UIJob uiJob = new UIJob("ComPost")
					{	
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) 							
						{
							String titleError= StatusUpdatesActivator.getResourceString("str.su.client.shelf.title");
							String errorMsg= StatusUpdatesActivator.getResourceString("error.su.client.authorization.community.error");
							MessageDialog.openError(Display.getDefault().getActiveShell(), titleError, errorMsg);
							return Status.OK_STATUS;
						}
					};													
					uiJob.schedule();
					
					return false;
				}
			}
			else if (tempUrl.startsWith(OpenSocialStatusUpdateHelper._userSpecificUrl))
			{
				StatusUpdatesActivator.printthis("url was "+tempUrl);
				// User targets use the same trimming but get no URN prefix.
				String com = tempUrl.substring(OpenSocialStatusUpdateHelper._userSpecificUrl.length(), tempUrl.length()-1);
				if (com.contains("_"))
				{
					com = com.substring(0, com.indexOf("_"));
				}

				OpenSocialStatusUpdateHelper.setDisplayMessage(true);
				try
				{
					return ProfileStatusNew.setJsonStatusUpdate(attachments, com);
				}
				catch(Exception e)
				{
					return false;
				}
			}
			else
			{
				// Any other history URL posts to the caller's own board as @me.
				OpenSocialStatusUpdateHelper.setDisplayMessage(true);
				try
				{
					return ProfileStatusNew.setJsonStatusUpdate(attachments, "@me");
				}
				catch(Exception e)
				{
					return false;
				}
			}
		}
		else
		{
			// An unknown or older server version sends the raw message, file marker included,
			// through the legacy call.
			return ProfileStatusNew.setStatus(message);
		}

	}
	
	/**
	 * Get the profiles URL for the given user
	 */
	public static String getProfilesUrl(String userId)
	{
		return ProfileStatusNew.getProfilesUrl(userId);
	}
	
	/**
	 * Get the URL for the all public status updates service 
	 */		
	public static String getAllUrl() {
		return ProfileStatusNew.getAllUrl();
	}

	/**
	 * This method and the static methods below forward unchanged to the same-named
	 * ProfileStatusNew methods and add no logic of their own.
	 */
	public static String getBuzzUrl() {
		return ProfileStatusNew.getBuzzUrl();
	}
	
	public static String getMyNetworkUrl() {
		return ProfileStatusNew.getMyNetworkUrl();
	}	
	
	public static void clearStatus()
	{
		ProfileStatusNew.clearStatus();
	}
	
	public static String getImageUrl(String user)
	{
		return ProfileStatusNew.getImageUrl(user);
	}
	
	public static InputStream getFeed(String updateUrl) 
	{
		return ProfileStatusNew.getFeed(updateUrl);
	}
	
	public static String getStatusUpdate(String statusId)
	{
		return ProfileStatusNew.getStatusUpdate(statusId);
	}
	
	public static InputStream getBuzz()
	{
		return ProfileStatusNew.getBuzz();
	}
	
	public static InputStream getMyNetwork()
	{
		return ProfileStatusNew.getMyNetwork();
	}
	
	public static boolean postComment(String _statusId, String comment)
	{
		return ProfileStatusNew.postComment(_statusId, comment);
	}
	
	public static void deleteStatusMessage(String _statusId)
	{
		ProfileStatusNew.deleteStatusMessage(_statusId);
	}
	
	public static void setUserid(String useridType, String userid)
	{
		ProfileStatusNew.setUserid(useridType, userid);
	}
	
	public static String getMyStatusUpdate()
	{
		return ProfileStatusNew.getMyStatusUpdate();
	}
	
	public static String getMyStatusUpdateTimestamp()
	{
		return ProfileStatusNew.getMyStatusUpdateTimestamp();		
	}
	
	public static String getPeopleIAmFollowingUrl()
	{
		return ProfileStatusNew.getPeopleIAmFollowingUrl();	
	}
	
	public static InputStream getPeopleIAmFollowing()
	{
		return ProfileStatusNew.getPeopleIAmFollowing();			
	}
	
	public static String getCommunitiesUrl()
	{
		return ProfileStatusNew.getCommunitiesUrl();
	}
	
	
	
	//OpenSocial Specific things
	private static final String filePattern = "urn:lconn.ibm.com:file:";
	/**
	 * Prepended in setStatus to the community id taken from the history URL.
	 */
	private static final String communityId = "urn:lsid:lconn.ibm.com:communities.community:";
}
