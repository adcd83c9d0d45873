package com.ibm.lconn.statusupdates.ui;
import com.ibm.lconn.client.bizcard.service.MemberProfile;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.CursorUtil;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.StatusUpdatrFeedr;
import com.ibm.lconn.statusupdates.extensions.ProfileStatus;
import com.ibm.lconn.statusupdates.opensocial.helper.FileHelper;
import com.ibm.lconn.statusupdates.opensocial.helper.OpenSocialStatusUpdateHelper;
import com.ibm.lconn.statusupdates.opensocial.network.CommunityStub;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Sidebar view that shows the user's status and the status updates feed.
 */
public class StatusUpdatesView extends ViewPart {


	private StatusUpdatrFeedr currentFeed = null;
	private Job pollingJob;
	private Job getFeedJob;
	private boolean pollingCancelled = false;
	private boolean inProcess = false;
	private SetStatusComposite setStatus;
	private Method setText = null;
	private String currfeedurl = null;

	private String networkBoardForXSLLinkString = StatusUpdatesActivator
			.getResourceString("str.su.client.title.network.board.for");
	private String theBoardForXSLLinkString = StatusUpdatesActivator
			.getResourceString("str.su.client.title.user.board.for");
		
	private String peopleIAmFollowingForXSLLinkString = StatusUpdatesActivator
			.getResourceString("str.su.client.dropdownmenu.peopleIfollow.for");

	private String boardTitle = networkBoardForXSLLinkString;

	private static String _location = "";	
	private String defaultStatusMessage = StatusUpdatesActivator
			.getResourceString("str.su.client.default.status.message");	
	
	private Job _communityJob = null;



	/**
	 * Reloads the feed shown in the view, either from the given stream or from
	 * the current feed / board, and refreshes the user's status.
	 * 
	 * @param is
	 *            the feed content to show, or null to fetch it
	 * @param urlFeed
	 *            the feed location passed on to the social feed fetch
	 */
	public void refreshContent(final InputStream is, final String urlFeed) {
		

		StatusUpdatesActivator.printthis("refresh content called .." + urlFeed);
		
		if (getCursor() == null) {
			setCursor(new CursorUtil(getStatus()));
			getCursor().showWaitCursor();
		}

		ProfileStatusNew.refresh(false);
		setStatus.setStatusTextAndTime(defaultStatusMessage, null);

		if (((currentFeed != null) && belongsToJsonFeedFamily(currentFeed)) || 
				((currentFeed == null) && (StatusUpdatesActivator._serverVersion.get() >= 4))) {
			fetchSocialFeed(urlFeed);

		} else {

			Job job = new Job(
					StatusUpdatesActivator
							.getResourceString("str.su.job.name.getfeedreplacecontent")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Get the feed content
					InputStream content = is;
					if (content == null) {
						if (currentFeed == null) {

							if((currfeedurl != null) &&
									(currfeedurl.length() > 0) &&
									(currfeedurl.indexOf("comments.do") > 0)) {

								content = ProfileStatus.getFeed(currfeedurl);

							} else {
							
								try {
									// Pick the feed that belongs to the selected board
									if (boardTitle == networkBoardForXSLLinkString) {
										content = ProfileStatus.getMyNetwork();
									} else if (boardTitle == theBoardForXSLLinkString) {
										content = ProfileStatus.getBuzz();
									} else if (boardTitle == peopleIAmFollowingForXSLLinkString) {
										content = ProfileStatus.getPeopleIAmFollowing();
									}
								} catch(NullPointerException e) {						
									String errMessage = getErrorMessageDueToServerConnection();
									setText(errMessage, false, true);								
								}
							}
						} else {
							content = currentFeed.getFeedAsInputStream();
						}

						final String status = ProfileStatus.getMyStatusUpdate();
						final String statusTime = ProfileStatus
								.getMyStatusUpdateTimestamp();

						// When done references to timestamp widget must be in
						// UI thread due to SWT thread constraints
						UIJob statustime = new UIJob("statustime") {
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								setStatus.setStatusTextAndTime(status, statusTime);
								return Status.OK_STATUS;
							}
						};
						statustime.schedule();
					}

					if (content == null) {
						String errMessage = getErrorMessageDueToServerConnection();
						setText(errMessage, false, true);
						return Status.CANCEL_STATUS;
					}

					if (pollingJob != null) {
						pollingCancelled = true;
						pollingJob.cancel();
					}

					if (getFeedJob != null) {
						inProcess = false;
						getFeedJob.cancel();
					}

					final InputStream is = content;

					getFeedJob = new Job("getFeedContent") {

						@Override
						protected IStatus run(IProgressMonitor monitor) {

							if (inProcess == false) {
								inProcess = true;
								if (is != null) {
									String html = getFeedContent(is, false);
									if (inProcess == true) {
										setText(html, false, false);
									}
								}

								update(); // generate a refresh call...
								inProcess = false;
							}
							return Status.OK_STATUS;
						}
					};
					getFeedJob.setSystem(true);
					getFeedJob.schedule();
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

		private InputStream getCurrentFeed() {

		
			StatusUpdatesActivator.printthis("getcurrent feed called ..");
			if (currentFeed != null)
				return currentFeed.getFeedAsInputStream();
			else if (currfeedurl != null)
				return ProfileStatus.getFeed(currfeedurl);
			else
				return null;

		
	}

	private int getRefreshRate() {
		int intervalInMinutes = StatusUpdatesActivator.getDefault()
				.getRefreshRateInMinutes().intValue();
		int intervalInMilli = intervalInMinutes * 60 * 1000;
		return intervalInMilli;
	}

	/**
	 * Generates an update to the page with the passed feed
	 */
	private void update() {

		StatusUpdatesActivator.printthis("UPDATING ... REFRESH HIT.... ");

		// No polling when no refresh rate is set
		final int refreshRate = getRefreshRate();
		if (refreshRate < 1) {
			return;
		}
		
		updateUserProfilePhoto(StatusUpdatesActivator.getDefault().getProfilesUser());

		if (pollingJob == null) {
			pollingJob = new Job("Periodically checking for new updates") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (!pollingCancelled) {
						if (( currentFeed != null) && belongsToJsonFeedFamily(currentFeed)) {
							StatusUpdatesActivator.printthis("fetching social feed .. ");
							if (currfeedurl.equalsIgnoreCase("")) {
								fetchSocialFeed("");
							} else {
								fetchSocialFeed(currfeedurl);
							}
							
							_communityJob.setPriority(10);
							_communityJob.schedule(refreshRate);							

						} else

						{
							// Get the feed content
							InputStream is = getCurrentFeed();
							if (is != null) {
								String html = getFeedContent(is, false);
								setText(html, false, false);
							}
						}

						if (refreshRate > 0) {
							schedule(refreshRate);
						}
					}
					return Status.OK_STATUS;
				}
			};
			pollingJob.setSystem(true);
		}
		pollingCancelled = false;
		pollingJob.schedule(refreshRate);
	}

	/**
	 * Handles a location change in the feed page. Returns true when the page
	 * may load the location itself.
	 */
	protected boolean locationChanging(String location) {

		StatusUpdatesActivator
				.printthis("location change event ::************ .. .location was "
						+ location);

		// Ignore local file links other than the feed pages
		if (location.startsWith("file://") && !location.contains("StatusUpdate.html")
				&& !location.contains("Comments.html")) {
			return false;
		}

		//log msg
		Logger logger = StatusUpdatesActivator
				.getLogger();
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "location change event LOCATION was "
					+ location);
		}

		_location = location;

			if (location.startsWith("http://openfile=")) {
				
				Job openFileJob = new Job("") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					
					String OPEN_FILE_STRING = "http://openfile=";
					String FILE_LOCATION_STRING = "?fileurl=";

					int nPos = OPEN_FILE_STRING.length();
					int nPos2 = _location.indexOf("?");
					String filename = _location.substring(nPos, nPos2);

					StatusUpdatesActivator.printthis("filename was " + filename);

					nPos = _location.indexOf(FILE_LOCATION_STRING) + FILE_LOCATION_STRING.length();
					String fileurl = _location.substring(nPos);

					FileHelper filehelper = new FileHelper();
					filehelper.OpenFile(filename, fileurl);				
				
					return Status.OK_STATUS;
				}
			};
			openFileJob.schedule();
			return false;
		}
				
		if (location.contains("javascript:toggle")) {
			currfeedurl = location;
			refreshContent(null, _location);
			return false;
		}
		if (location.startsWith(OpenSocialStatusUpdateHelper._userSpecificUrl)
				|| location
						.startsWith(OpenSocialStatusUpdateHelper._communitySpecificUrl)
				|| location
						.startsWith(OpenSocialStatusUpdateHelper._openSocialMoreUrl)
				|| location.startsWith(OpenSocialStatusUpdateHelper._recommend)
				|| location.startsWith(OpenSocialStatusUpdateHelper._unrecommend)
				|| location.startsWith("http://commentforentryid=")
				|| location.startsWith("http://postcomment=")
		) {

			if (location
					.startsWith(OpenSocialStatusUpdateHelper._openSocialMoreUrl)) {

				refreshContent(null, location);
				return false;
			}
			currfeedurl = location;
			refreshContent(null, _location);
			return false;
		}

		if (location.contains("StatusUpdate.html")) {
			currfeedurl = "";
			return true;
		}
		
		if (location == null) {
			return true;
		}
		
		if (location.startsWith("openprefs:")) {
			SetStatusShell.openPrefs();
			return false;
		}
		
		if (location.startsWith("retryconnectivity")) {
			reconnectSidebar();
			return false;
		}

		String url = StatusUpdatesActivator.getDefault().getFeedUrl(location);

		if (((url != null) || location.startsWith("back:"))
				&& !location.startsWith("getmore:")) {
			if (pollingJob != null) {
				pollingCancelled = true;
				pollingJob.cancel();
			}

			if (url == null) {
				url = location.substring(5);
			}
			
			fetchFeed(url, false);			
			return false;

		} else if(location.contains("html/profileView.do?userid=") && (StatusUpdatesActivator._serverVersion.get() >= 4)) {
			String profServr = ProfileStatusNew.getProfilesServer() + "/";
			if (!isExternalLink(location)) {
				return false;
			}

			if(!location.startsWith(profServr+ "html/profileView.do?userid")) {				
				Program.launch(location);
				return false;
			}
			String openSearchMarker = "?userid=";
			final String userid = location.substring(location.indexOf(openSearchMarker)
					+ openSearchMarker.length(), location.length());
			// Sync fetch of full name and relaunch of feed from this link
			final AtomicReference<String> username = new AtomicReference<String>();
			Job jobGetBasicMember = new Job("jobGetMember") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {

					MemberProfile member = ProfileStatusNew.getMember(userid);
					if (member != null) {
						username.set(member.getTitle());
					}
					return Status.OK_STATUS;
				}			
			};
			jobGetBasicMember.schedule();
			// Wait for the member lookup
			try {
				jobGetBasicMember.join();
			} catch (InterruptedException e) {
			}
			setdefaultfeed();
			String tempstr = OpenSocialStatusUpdateHelper._userSpecificUrl + 
					userid + "_" + username.get();
			_location = tempstr;
			currfeedurl = _location;
			refreshContent(null, _location);
			return false;
		} else if (location.contains("service/html/communityview?communityUuid=") && 
				(StatusUpdatesActivator._serverVersion.get() >= 4)) {
			String comServr = ProfileStatusNew.getCommunitiesUrl() + "/";
			if (!isExternalLink(location)) {
				return false;
			}

			if(!location.startsWith(comServr + "service/html/communityview?communityUuid")) {		
				Program.launch(location);
				return false;
			}

			if(location.contains("fullpageWidgetId")) {
				
				Program.launch(location);
				return false;
			}			
			String openSearchMarker = "?communityUuid=";
			final String comid = location.substring(location.indexOf(openSearchMarker)
					+ openSearchMarker.length(), location.length());
			// Sync fetch of the community name and relaunch of feed from this link
			final AtomicReference<String> commName = new AtomicReference<String>();
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					
					String result = CommunityStub.getCommunityName(comid);
					commName.set(result);
				}
			});

			String encodedCommName = "";
			
			try {
				encodedCommName = URLEncoder.encode(commName.get(),
						"UTF-8");
				encodedCommName = encodedCommName.replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String tempstr = OpenSocialStatusUpdateHelper._communitySpecificUrl + 
					comid + "_" + encodedCommName;
			_location = tempstr;
			currfeedurl = _location;
			refreshContent(null, _location);
			return false;
		} else if (location.startsWith("http://")
				|| location.startsWith("https://")
				|| location.startsWith("notes://")
				|| location.startsWith("Notes://")
				|| location.startsWith("mailto:")) {
			// Let the web or Notes client deal with it
			Program.launch(location);
			return false;
		} else {		

		if(location.startsWith("getmore:")) {                          
				if (pollingJob != null) {
					pollingCancelled = true;
					pollingJob.cancel();
				}

				fetchFeed(location.substring(8), true);			  
				return false;
			} else {
			return true;
		}
		}
	}

	private static boolean isExternalLink(String location) {
		return location.startsWith("http://")
				|| location.startsWith("https://")
				|| location.startsWith("notes://")
				|| location.startsWith("Notes://")
				|| location.startsWith("mailto:");
	}

	private void fetchFeed(final String loc, final boolean getMore) {
		

		if (getFeedJob != null) {
			inProcess = false;
			getFeedJob.cancel();
		}
		checkProfilePreferences();

		Job refreshJob = new Job("jobNamePostComment") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (inProcess == false) {
					inProcess = true;
					
					String url = loc;
					
					int nPos = url.indexOf("comment=");
					
					if(nPos > -1) {
						// Post a comment!
						String commentURL = url.substring(0, nPos-1);
						String commentString = url.substring(nPos + 8);
						try {
							commentString = URLDecoder.decode(commentString, "UTF-8");
						} catch (Exception e) {
							Logger logger = StatusUpdatesActivator
									.getLogger();
							if (logger.isLoggable(Level.SEVERE)) {
								logger.log(
										Level.SEVERE,
										StatusUpdatesActivator
												.getResourceString("error.su.client.fetch.feed"),
										e);
							}
						}

						if(ProfileStatus.postComment(commentURL, commentString))
							url = commentURL;
					}
					
					inProcess = false;
					getFeed(url, getMore);
				}
				return Status.OK_STATUS;
			}
		};
		refreshJob.schedule();
	}

}
