package com.ibm.lconn.statusupdates.opensocial.helper;

import com.ibm.lconn.client.base.common.platform.BiDiUtils;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.ImageHelper;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Entry;
import com.ibm.lconn.statusupdates.opensocial.model.Recommendation;
import com.ibm.lconn.statusupdates.opensocial.model.UserAndCommId;
import com.ibm.lconn.statusupdates.opensocial.network.ProfileStatusStub;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class OpenSocialStatusUpdateHelper {
	/**
	 * Prefix of profile links, built as prefix + user id + "_" + URL-encoded name;
	 * getJsonContentForSelectedUser removes this prefix again to recover the key and the name.
	 */
	public static String _userSpecificUrl = "http://userid=";
	/**
	 * Back link target; because it starts with _userSpecificUrl it is formed like a profile link,
	 * with "back:" in place of an id.
	 */
	public static String _backUrl = _userSpecificUrl + "back:";
	/**
	 * Marker of a paging request; getSocialScript sends any argument that starts with it to
	 * getSocialScriptForMoreLink instead of rebuilding the list.
	 */
	public static String _openSocialMoreUrl = "opensocialgetmore:";
	/**
	 * Key whose trailing digits parseIntMoreNumber reads as the page index of a "more" request.
	 */
	public static String _startIndex = "startIndex=";
	/**
	 * Written by setBackBtnVisibility and read through getBackBtnVisibility by fetchHeader when it
	 * decides whether to emit the back link.
	 */
	private static boolean displayHistory = false;
	public static String _communitySpecificUrl = "http://communityid=";
	public static String _recommend = "http://recommend/like=";
	public static String _unrecommend = "http://unrecommend/unlike=";
	public static boolean executeonce = true;
	/**
	 * Set by fetchUpdates on every successful fetch and read right afterwards by the script
	 * builders to decide whether a "more" link is shown.
	 */
	public static boolean moreStatus = false;
	/**
	 * A page holding exactly this many entries is taken to mean another page may follow; any
	 * smaller count turns paging off.
	 */
	public static final int pageSize = 20;
	public static final String _toggleRecommend = "javascript:toggle:";
	public static final String _toggleHideRecommend = "javascript:toggle:hide:";
	/**
	 * Prefix of comment-thread links; getCommentsUrl appends only the last segment of the entry
	 * id.
	 */
	public static final String _commentsUrl = "http://commentforentryid=";
	public static final String _postComment = "http://postcomment=";
	/**
	 * Written by fetchHeader as a side effect; fetchHeader's return value holds only the back-link
	 * markup, not this title.
	 */
	public static volatile String _headertitle ="";
	public static volatile String _headerDisplayed ="";
	public static final String _fileopenUrl = "http://openfile=";
	/**
	 * Relative folder for attachment type icons, used as imagelocation + extension + ".jpg", e.g.
	 * "../web/pdf.jpg".
	 */
	public static final String imagelocation = "../web/";
	public static final String _commentsView = "commentsview";
	/**
	 * URN prefix that getJsonContentForSelectedCommunity puts before a resolved community id to
	 * form the filter passed to fetchUpdates.
	 */
	public static final String _communitiesUrl = "urn:lsid:lconn.ibm.com:communities.community:";
	/**
	 * Prefix added to local temp-file paths by downloadToLocalAndUpdateImageUrl so the page can
	 * load downloaded images.
	 */
	public static final String _localfile = "file:///"; 
	/**
	 * Running entry number used for DOM ids and highlight calls across "more" pages;
	 * getSocialScript sets it to 0 for a fresh list, and fetchUpdates raises it after each page.
	 */
	public static int _CountForEnteries =0;
	/**
	 * Roll-up id of the last entry rendered by the previous fetch; fetchUpdates skips entries on a
	 * later page that carry the same id.
	 */
	public static String _UniqueRollUpId ="";
	public String withFocusEntryColor  = "" ;
	public String withoutFocusEntryColor = "" ;
	/**
	 * One-shot flag: setDisplayMessage sets it, and readandresetDisplayMessage returns it and
	 * clears it, so the success banner is shown only once.
	 */
	private static boolean displayMessage=false;
	/**
	 * Holds the last filter passed to fetchUpdates; it is written into hidden inputs of every
	 * rendered entry.
	 */
	public static String  useridForLaunchingBrowser ="";
	public static String useridForFwdingEntry ="";

	//icon for comment 
	private static String commentIconPath = null;  
	/**
	 * These file-URL strings stay null until fetchUpdates converts the bundle URLs below; the
	 * conversion is tried only while commentIconPath is still null, so a failure on the first
	 * conversion causes a retry on the next fetch.
	 */
	private static String communitiesImagePath = null;
	private static String activitiesImagePath= null;
	private static String filesImagePath =null ;
	private static String forumsImagePath = null;
	private static String wikisImagePath = null;
	private static String blogsImagePath = null;
	private static String  bookmarksImagePath= null;
	private static String  profilesImagePath = null;

	/**
	 * Icon URLs are looked up once, when the class loads, relative to the plug-in bundle;
	 * FileLocator.find returns null when a resource is absent.
	 */
	private static URL commentIconURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/Comment16.png"), //$NON-NLS-1$
				null);
	
	private static URL communitiesImageURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/CommunitiesGray16_32bit_preview.png"), //$NON-NLS-1$
				null);
	
	private static URL activitiesImageURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/ActivitiesGray16.png"), //$NON-NLS-1$
				null);
	
	private static URL filesImageURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/FilesGray16.png"), //$NON-NLS-1$
				null);

	private static URL forumsImageURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/ForumsGray16.png"), //$NON-NLS-1$
				null);

	private static URL wikisImageURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/WikisGray16.png"), //$NON-NLS-1$
				null);
	
	private static URL blogsImageURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/BlogsGray16.png"), //$NON-NLS-1$
				null);
	
	private static URL bookmarksImageURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/BookmarksGray16.png"), //$NON-NLS-1$
				null);
	
	private static URL profilesImageURL =
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/ProfilesGray16.png"), //$NON-NLS-1$
				null);


	/**
	 * Update time of the last entry from the previous fetch, sent with the next
	 * getJsonStatusUpdate call.
	 */
	private static String lastUpdateTimeStamp = "";

	/**
	 * Default feed with no filter; passing an empty header makes fetchHeader pick the title from
	 * the current feed.
	 */
	public String getSocialScript() { 
		return getSocialScript("", "");
	}

	/**
	 * Builds the full-refresh script in this order: size class, optional success banner, header,
	 * entry list, then the "more" link when a full page came back. recommenditems is either a feed
	 * filter (user or community URN, or empty) or a paging request; header is the text fetchHeader
	 * turns into _headertitle.
	 */
	public String getSocialScript(String recommenditems, String header) {
		String moreScript = "";
		String morediv = "";
		String displayMsg = "";		   
		// determine if to display the success message

		if (readandresetDisplayMessage()) {
			// readandresetDisplayMessage both reads and clears the flag, so the banner goes into
			// the first script built after setDisplayMessage(true) and into no later one.
			displayMsg = new String(
			"var hdrelement = document.getElementById(\"successMsgDsp\");" //$NON-NLS-1$
			+"hdrelement.innerHTML = \"");			
			displayMsg = displayMsg + getHeaderMessageScript()+ "\";";
		}
		// if we are in OpenSocial more state handle differently

		if (recommenditems.startsWith(_openSocialMoreUrl)) {
			// Paging appends to the existing list, so the entry numbering and the duplicate
			// tracking must survive; that is why this returns before they are reset below.
			return getSocialScriptForMoreLink(recommenditems);
		} else {
			// A fresh list restarts DOM ids at 0 and forgets the previous page's last roll-up id.
			_CountForEnteries = 0;
			_UniqueRollUpId ="";

		}
		// The first page is requested with startIndex 1; later pages come through
		// getSocialScriptForMoreLink.
		String recommendations0 =   fetchUpdates(recommenditems, 1);
		// Double quotes in the HTML become single quotes so the markup can sit inside a
		// double-quoted JS literal; escapeJava then escapes backslashes, newlines and non-ASCII
		// characters for that literal.
		recommendations0 = recommendations0.replaceAll("\"", "'");
		recommendations0 = StringEscapeUtils.escapeJava(recommendations0);
		String recommendations = new String(
		"var recommendations = document.getElementById('displayDiv');"
		+ "\n");
		recommendations = recommendations
		+ new String("recommendations.innerHTML = "
				+ "\"" + recommendations0 + "\";" + "\n");

		// Example: filter "urn:x:abc" gives "opensocialgetmore:urn:x:abc&startIndex=2"; an empty
		// filter gives "opensocialgetmore:&startIndex=2", the form that
		// getSocialScriptForMoreLink's first branch recognises.
		String moreurl = _openSocialMoreUrl + recommenditems + "&"
		+ _startIndex + "2";
		// if there are more items to be shown - then show the "more" link
		if (moreStatus) {				
			morediv = new String(
			"var morediv = document.getElementById('morelink');"
			+ "\n");
			String str = StatusUpdatesActivator.getResourceString("str.su.client.buzz.more");
			String anchorstyle =  "<a style='color: #1970b0' href='";
			String morediv0 = morediv
			+ new String("morediv.innerHTML = "
					+"\""+anchorstyle + moreurl + "'" + ">"+str+"</a>" +"\";");
		
				
			moreScript = moreScript + morediv0;
		} 
		String jsScript = recommendations.concat(moreScript);
		// fetchHeader also updates _headertitle; the string it returns uses only single-quoted
		// attributes, so it goes into the double-quoted literal without escaping.
		String headerstr = fetchHeader(header);
		
		String headerLabel = new String(
		"var header = document.getElementById(\"headerDiv\");"
		+ "\n");
		String headerLabel0 = headerLabel
		+ new String(
		"header.innerHTML = "
		+ "\"" + headerstr + "\";"
		+ "\n");
		String headerScript = displayMsg.concat(headerLabel0);		
		// The size class comes first so the body style is applied before content is injected.
		String entireJsContent = resolveSizeForSU().concat(headerScript.concat(jsScript));
		StatusUpdatesActivator.printthis("JS .. "+entireJsContent);
		Logger logger = StatusUpdatesActivator.getLogger();
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "JS to be executed "+entireJsContent);
		}
		// The wait cursor set by the view is cancelled once the script is ready, and the reference
		// is cleared so it is not cancelled twice.
		if ( StatusUpdatesView.getInstance().getCursor() != null ){
			StatusUpdatesView.getInstance().getCursor().cancelWaitCursor();
			StatusUpdatesView.getInstance().setCursor(null);				
		}								
		return entireJsContent;
	}

	/**
	 * Builds an append script for one "more" page. Two request forms are handled:
	 * "opensocialgetmore:&startIndex=N" for the default feed and
	 * "opensocialgetmore:<filter>&startIndex=N" for a filtered feed. The fetched HTML is added to
	 * displayDiv, and the morelink element is rewritten or emptied.
	 */
	public String getSocialScriptForMoreLink(String recommenditems) {
		String jsScript = "";
		String updateforentry = "";
		int startIndex = 0;
		String anchorstyle =  "<a style='color: #1970b0' href='";
		String moreurl = _openSocialMoreUrl + recommenditems + "&"
		+ _startIndex + "2";
		// Runs before the try block, so a tail that is not a number throws to the caller. Example:
		// "opensocialgetmore:&startIndex=3" gives 3.
		startIndex = parseIntMoreNumber(recommenditems);
		String jsmessage		="";
		try {
			// Default-feed form; the next link moves one page on, e.g. page 2 produces a link with
			// "startIndex=3".
			if (recommenditems.startsWith(_openSocialMoreUrl + "&"+ _startIndex)) {								
				jsmessage = fetchUpdates("", startIndex);
				moreurl = _openSocialMoreUrl + "&"+ _startIndex + (startIndex+1);
			}
			else {  // whats below handles other "more" requests					
				String userorcommunityid ="";
				// Filtered form: the filter lies between the marker and the "&" before
				// "startIndex=". Example: "opensocialgetmore:abc&startIndex=2" gives "abc".
				if ( recommenditems.contains(_openSocialMoreUrl) && 
						recommenditems.contains(_startIndex))
				{
					userorcommunityid = recommenditems.substring(_openSocialMoreUrl.length() , recommenditems.indexOf(_startIndex)-1 );
				}
				jsmessage = fetchUpdates(userorcommunityid, startIndex);
				moreurl = _openSocialMoreUrl + recommenditems + _startIndex + (startIndex+1);				
			}
		}
		catch(Exception e){
			jsmessage = "";
		}
		String morediv = "";
		//if there are more items to be shown then show "more" link
		if (moreStatus) {			 
			morediv = new String(
			"var morediv = document.getElementById(\"morelink\");"
			+ "\n");
			String str = StatusUpdatesActivator.getResourceString("str.su.client.buzz.more");
			
			String morediv0 = morediv  +  new String(
			"morediv.innerHTML = "
			+ "\""
			+ anchorstyle 
			+ moreurl + "'>"+str+"</a>"
			 + "\";");
			morediv = morediv0;

		}else {
			morediv = new String(
			"var morediv = document.getElementById(\"morelink\");"
			+ "\n");			
				
			String morediv0 = morediv  +  new String(
			"morediv.innerHTML = '';");
			morediv = morediv0;
		}

				
		// fetchUpdates' no-results markup is not empty, so it is still appended; only a failed
		// fetch yields an empty script that leaves the page and the more link as they were.
		if (!jsmessage.equals("")) {
			jsmessage = jsmessage.replaceAll("\"", "'");
			jsmessage = StringEscapeUtils.escapeJava(jsmessage);
			String recommendations = new String(
			"var recommendations = document.getElementById(\"displayDiv\");"
			+ "\n");

			// innerHTML is concatenated rather than replaced, so earlier pages stay on screen.
			updateforentry = new String(
					"recommendations.innerHTML = recommendations.innerHTML" + "+"
					+ "\"" + jsmessage + "\";" + "\n");
			jsScript = recommendations.concat(updateforentry); 
			
			jsScript = jsScript.concat(morediv);
			StatusUpdatesActivator.printthis("jsScripttoExec .. "+jsScript);
		}
		if ( StatusUpdatesView.getInstance().getCursor() != null ){
				StatusUpdatesView.getInstance().getCursor().cancelWaitCursor();
				StatusUpdatesView.getInstance().setCursor(null);				
		}	
		return jsScript;
	}

	/**
	 * Fetches one page of entries and renders each non-null entry as a clickable div. The layout
	 * depends on event type, content, attachments, likes and comments. Side effects: it sets
	 * moreStatus, lastUpdateTimeStamp, useridForLaunchingBrowser, _UniqueRollUpId and
	 * _CountForEnteries, which the callers and the next fetch rely on. It returns localized
	 * no-results markup when the stub returns null or an empty list.
	 */
	public String fetchUpdates(String userorcomm, int startIndex ) {
		String uid1 = "" ;
		boolean showPic = StatusUpdatesView.getInstance()
		.isDownloadImageEnabled();
		boolean rtl = StatusUpdatesView.isRTL;
		// what are the paths to the icon
		if ( null == commentIconPath) {
			try {
				commentIconPath = FileLocator.toFileURL(commentIconURL).toString();
				communitiesImagePath = FileLocator.toFileURL(communitiesImageURL).toString();
				activitiesImagePath = FileLocator.toFileURL(activitiesImageURL).toString();
				filesImagePath = FileLocator.toFileURL(filesImageURL).toString();
				forumsImagePath = FileLocator.toFileURL(forumsImageURL).toString();
				wikisImagePath = FileLocator.toFileURL(wikisImageURL).toString();
				blogsImagePath = FileLocator.toFileURL(blogsImageURL).toString();
				profilesImagePath = FileLocator.toFileURL(profilesImageURL).toString();
				bookmarksImagePath =  FileLocator.toFileURL(bookmarksImageURL).toString();
			}
			catch(Exception e){
			}
		} 

		Logger logger = StatusUpdatesActivator.getLogger();
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "fetchUpdates : downloadimages "+showPic);				
		}
		// Makes sure a feed is selected before fetching; the second getCurrentFeedName result is
		// not used.
		if (StatusUpdatesView.getInstance().getCurrentFeedName().equals("") ) {
			StatusUpdatesView.getInstance().setdefaultfeed();		
			StatusUpdatesView.getInstance().getCurrentFeedName();
		}
		String contextstring = "";
		useridForLaunchingBrowser = userorcomm;
		String entrystring = "<a class='lotustext' style='color:black;'>"
				+ StatusUpdatesActivator
						.getResourceString("str.su.client.noresults")+"</a>";
		ArrayList<Entry> messages = ProfileStatusStub.getJsonStatusUpdate(
				userorcomm, startIndex, lastUpdateTimeStamp);
		if (messages == null) {
			logger.log(Level.SEVERE,
					"fetchUpdates: null object returned from getJsonStatusUpdates");
			return entrystring;
		} else {
            // Example: 20 entries turn paging on, 7 turn it off; a final page of exactly 20 still
            // turns it on.
            if ( messages.size() == pageSize) {
                   moreStatus = true;
            }
            else {
                   moreStatus = false;
            }			
			if ( messages.size() > 0 ) {
				contextstring = "";
			}
			else {
				contextstring = entrystring;
			}
			String entryidbegin = "<div name='entries' class='entry connx'  onclick="; 
			String temp2 = "</div>";
			// Starts at -1 so the first non-null entry gets index 0; null entries are skipped
			// without using an index.
			int i = -1;
			String entrynavid = "";
			for (Entry entry : messages) {
				if (entry == null) {
					continue;
				}
				String like ="";
				i = i + 1;
				String temp1 = "";
				// After a first page, _CountForEnteries is above 0, so later pages keep counting
				// on from it. Example: a first page of 20 takes ids 0..19 from i and leaves the
				// counter at 19; the next page then starts at id 20.
				if (_CountForEnteries > 0) {
					
					_CountForEnteries++;
					// Produces the onclick expression, e.g. "highlightLinkById(20);", chosen by
					// the view's contrast settings.
					entrynavid = resolveColorsForSU(_CountForEnteries); 
					temp1 = entryidbegin +
					"\""+  entrynavid + "\" entrynavid='"+ _CountForEnteries+"' id='"
					+  _CountForEnteries + "'"+">";

				} else {
					entrynavid = resolveColorsForSU(i);
					temp1 = entryidbegin +
					"\"" + entrynavid + "\" entrynavid='"+ i+"' id='"
					+  i + "'"+">";
				}
				// Entries repeating the previous page's last roll-up id are dropped; uid1 is still
				// updated for skipped entries, and an id number has already been used for them.
				uid1 = entry.getUniqueRollUpId();
				if (_UniqueRollUpId.equalsIgnoreCase(uid1)) {
					if (startIndex > 0 ) {
						continue;
					}
				}

				String authorid = "";
				String uid = "";
				// Overwritten for each entry, so after the loop it holds the last entry's value,
				// which the next fetch sends.
				lastUpdateTimeStamp = entry.getLastUpdate();
				String uid2 = "";
				// Prefers the status author's id and name and falls back to the entry author; if
				// both authors are null, the status-author call in the second branch throws.
				if (entry.getAuthor() != null
						&& entry.getStatusAuthor() != null) {
					authorid = entry.getStatusAuthor().getUserId() != null ? entry
							.getStatusAuthor().getUserId()
							: entry.getAuthor().getUserId();
					uid = entry.getStatusAuthor().getName() != null ? entry
							.getStatusAuthor().getName() : entry.getAuthor()
							.getName();
				} else if (entry.getAuthor() == null) {
					authorid = entry.getStatusAuthor().getUserId() != null ? entry
							.getStatusAuthor().getUserId()
							: "";
					uid = entry.getStatusAuthor().getName() != null ? entry
							.getStatusAuthor().getName() : "";
				} else {
					authorid = entry.getAuthor().getUserId();
					uid = entry.getAuthor().getName();
				}

				String temploc = entry.getUrl() != null ? entry.getUrl() : ""; 
				
				// The author's user id selects the large photo, while the status author's id
				// selects the small inner photo.
				String augmentFlag = entry.getAuthor() != null ? entry.getAuthor().getUserId() : "";

				String authorprofileurl = entry.getAuthor() != null ?
						_userSpecificUrl + entry.getAuthor().getUserId() + "_"	: "";	
				String statusprofileurl = _userSpecificUrl + authorid + "_";
				String unameurl = null;
				String statusuname = null;
				  try {
					  unameurl =  entry.getAuthor() != null ? (entry.getAuthor().getName() != null ?
						  URLEncoder.encode(entry.getAuthor().getName(),"UTF-8") : "" ) : "";
					  statusuname = URLEncoder.encode(uid,"UTF-8");
				   } catch (UnsupportedEncodingException e) {
				      e.printStackTrace();
				   }
				authorprofileurl = authorprofileurl + unameurl;
				statusprofileurl = statusprofileurl + statusuname;
				
				String photoUrl ="";
				String statusPhotoUrl ="";
				
				String displayname = entry.getAuthor() != null ? (entry.getAuthor().getName() != null ? entry.getAuthor().getName() : "" ) : "";				
				displayname = StringEscapeUtils.escapeHtml(displayname);
				uid2 = entry.getAuthor() != null ? (entry.getAuthor().getUserId() != null ? entry.getAuthor().getUserId() : "" ) : "";
				// Photos are served from the profiles server as "/photo.do?userid=<id>".
				photoUrl = ProfileStatusNew.getProfilesServer() + "/photo.do?userid="+ augmentFlag;
				statusPhotoUrl = ProfileStatusNew.getProfilesServer() + "/photo.do?userid="+ authorid;
				
				if( showPic) {
					photoUrl = downloadToLocalAndUpdateImageUrl(photoUrl);
					statusPhotoUrl = downloadToLocalAndUpdateImageUrl(statusPhotoUrl);
				}
				photoUrl = photoUrl ==null ? "" : photoUrl;
				statusPhotoUrl = statusPhotoUrl ==null ? "" : statusPhotoUrl;
				
				// RTL mode selects mirrored CSS classes so the layout flips sides.
				String  lrFlag = rtl ? "photoRTL" : "photo";
				String  lrFlag1 = rtl ? "nameRTL" : "name";
				String  lrFlag2 = rtl ? "useridRTL" : "userid";
				
				String dphoto = "<br><div class=\"" + lrFlag + "\"><img src='"
						+ photoUrl + "' width='48' height='48'/>" + "</div>";
				
				String uid3 = entry.getId()== null ? "" : entry.getId() ;
				
				String dname = "<div class=\"" + lrFlag1 + "\">" +"<a style='color: #1970b0' href=\"" + authorprofileurl+"\">" + displayname + "</a>" +"</div>";  
				// Hidden inputs carry the author id and the current filter inside each entry's
				// markup.
				String uidfnl = dname.concat("<div class=\"" + lrFlag2 + "\" style=\"display:none\"><input name=\"userid\" type=\"hidden\" value=\"" + uid2 + "\" /></div> ");
				uidfnl = uidfnl.concat("<div class=\"" + lrFlag2 + "\" style=\"display:none\"><input name=\"useridForLaunchingBrowser\" type=\"hidden\" value=\"" + useridForLaunchingBrowser + "\" /></div> ");
				String entrytype = "<input style=\"display:none\" name=\"entryType\" type=\"hidden\" value=\"simpleEntry\" />";
				

				String ugid = "<div class=\"" + lrFlag2 + "\" style=\"display:none\"><input name=\"userid\" type=\"hidden\" value=\"" + authorid + "\" /></div> ";
				ugid = ugid.concat("<div class=\"" + lrFlag2 + "\" style=\"display:none\"><input name=\"useridForLaunchingBrowser\" type=\"hidden\" value=\"" + useridForLaunchingBrowser + "\" /></div> ");
				String urllink = "";
				// The entryUrl input is emitted only when the entry has a non-empty URL.
				if ( temploc != null && !temploc.isEmpty() ) {
					urllink = "<input style=\"display:none\" name=\"entryUrl\" type=\"hidden\" value=\"" + temploc + "\" />";
				}
				String dphoto1 = "<br><div class=\"" + (rtl ? "photoSmallRTL" : "photoSmall") + "\"><img src='"
						+ statusPhotoUrl + "' width='36' height='36'/>" + "</div>";	
				String dnamepart = "<div class=\"" + lrFlag1 + "\">" + "<a style='margin:0;color: #1970b0' href=\"" + statusprofileurl + "\">" + StringEscapeUtils.escapeHtml(uid) + "</a>" + "</div>";
				dnamepart = dnamepart.concat("<div class=\"" + lrFlag2 + "\" style=\"display:none\"><input name=\"userid\" type=\"hidden\" value=\"" + authorid + "\" /></div> ");
				dnamepart = dnamepart.concat("<div class=\"" + lrFlag2 + "\" style=\"display:none\"><input name=\"useridForLaunchingBrowser\" type=\"hidden\" value=\"" + useridForLaunchingBrowser + "\" /></div> ");

				 
				// Returns an empty string when the entry has no attachment.
				String alink = getImageTextForAttachmentsIcons(entry, showPic);
				
				// comment entry 
				String comment = "";
				String commentsurl = "";
				
				// Comment links are built only for commentable entries; getCommentsUrl reduces the
				// id to its last segment.
				if ( entry.isCommentable()) {
					commentsurl = getCommentsUrl(entry.getId());
					comment = getCommentEntry(entry,commentsurl);
				}

				String componentImageTag = "" ;
				String componentSrc = "";
				// The event-type prefix picks a product icon; "community.bookmark" is tested
				// before "communit", so community bookmarks get the bookmarks icon. getEventType
				// must not be null here, and an unknown type leaves the icon src empty.
				String eventType = entry.getEventType();
					if (eventType.startsWith("activit")) {
						componentSrc = activitiesImagePath;
					}else if (eventType.startsWith("files")) {
						componentSrc = filesImagePath;
					}else if (eventType.startsWith("forum")) {
						componentSrc = forumsImagePath;
					}else if (eventType.startsWith("wiki")) {
						componentSrc   = wikisImagePath;
					}else if (eventType.startsWith("blog") || eventType.startsWith("ideationblog")) {
						componentSrc = blogsImagePath;
					}else if (eventType.startsWith("profile")) {
						componentSrc = profilesImagePath;
					}else if (eventType.startsWith("dogear")) { 
						componentSrc  = bookmarksImagePath;
					}else if( eventType.startsWith("community.bookmark")){
						componentSrc = bookmarksImagePath;
					} else if (eventType.startsWith("communit")) {
						componentSrc = communitiesImagePath;
					} 			
					componentImageTag = "<br><br clear='"	+ (rtl? "right": "left") + "'><img style='vertical-align:bottom; " 
						+ (rtl ? "padding: 2px 0px 0px 5px;'":"padding: 2px 5px 0px 0px;'") + 
						" src='"+componentSrc +"'/>";
				 StatusUpdatesActivator.printthis("component image is "+componentImageTag);
				String timestampval = entry.getUpdated() == null ? "" : entry.getUpdated();

				String timevar = "";
				String lrFlag5 = "";
				// Plain status entries have no event type; their timestamp gets a clear line so it
				// drops below the floated photo.
				if ( entry.getEventType().equals("")) {
					lrFlag5 = rtl?"timeRTL" : "time";
					timevar = "<br clear='"+(rtl ? "right" : "left")+"'>" +"<div class=\"" + lrFlag5 + "\">" +timestampval+"</div>";
				}else {
					lrFlag5 = rtl?"timeRTL" : "time";
					timevar = "<div class=\"" + lrFlag5 + "\">" +timestampval+"</div>";
				}			
					
				// Both the singular and the plural text are loaded; 1 like uses the singular, more
				// than 1 the plural, and 0 shows nothing.
				String status = (new Integer(entry.getNumberOfLikes())).toString();
				String str1 = StatusUpdatesActivator.getResourceString(
						"str.su.client.like", status);
				String str2 = StatusUpdatesActivator.getResourceString(
						"str.su.client.likes", status);
				String anchorstyle = " | ";
				String div = "</div>";
				if (entry.getNumberOfLikes() == 1) {
					lrFlag5 = rtl?"timeRTL" : "time";
					like = "<div class=\"" + lrFlag5 + "\">" + "<a style='color: #666666;padding: 0px 2px 0px 2px;'>" + anchorstyle
							+ "</a>" ;
					lrFlag5 = rtl?"statusRTL" : "status";
					like += ("<a class=\"" + lrFlag5 + "\" style='margin:0px;color:black;'>" + str1 + "</a>" + div);
				} else if (entry.getNumberOfLikes() > 1) {
					lrFlag5 = rtl?"timeRTL" : "time";
					like = "<div class=\"" + lrFlag5 + "\">" + "<a style='color: #666666;padding: 0px 2px 0px 2px;'>" + anchorstyle
							+ "</a>" ; 
					lrFlag5 = rtl?"statusRTL" : "status";
					like +=("<a class=\"" + lrFlag5  + "\" style='margin:0px;color:black;'>" + str2 + "</a>"	+ div);
				} else {
					like = "";
				}
				
				// Both hidden inputs carry the same entry id.
				String selfLinkstring = "<div class=\"" + lrFlag1 +"\" style=\"display:none\"><input name=\"selflink\" type=\"hidden\" value=\"" + uid3 + "\" style=\"display:none\" /></div>";
				selfLinkstring = selfLinkstring + "<div class=\"" + lrFlag1 +"\" style=\"display:none\"><input name=\"selflink1\" type=\"hidden\" value=\"" + uid3 + "\" style=\"display:none\"/></div>";

				StatusUpdatesActivator.printthis("entry title "+entry.getTitle());
				StatusUpdatesActivator.printthis("entry content "+entry.getContent());
				StatusUpdatesActivator.printthis("entry author name "+displayname);
				
			    // A missing event title becomes "", and a present one is trimmed.
			    String etitle = entry.getEventTitle();
				if ( null != etitle) {
					etitle = etitle.trim();
				}
				etitle = etitle == null?"":etitle ;
				
				String econtent = entry.getContent() == null ? "" : entry.getContent();
				// Inline images in the content are replaced by local copies only when downloads
				// are enabled.
				econtent = showPic ? downloadImagesToLocalAndUpdateUrlsInHTML(econtent): econtent;
				String ptitle = entry.getPlainTitle() == null ? "" : StringEscapeUtils.escapeHtml(entry.getPlainTitle());
				
				// The plain title and the timestamp are also embedded as hidden divs next to the
				// visible layout.
				ptitle = "<div class=\"" +(rtl ? "statusRTL":"status") +"\" style=\"display:none\">" +ptitle+ "</div>";
				timestampval = "<div class=\""+(rtl ? "timeRTL":"time")+"\" style=\"display:none\" >"+timestampval+"</div>";
				etitle = "<div class=\"" + (rtl ? "lotusStatusRTL":"lotusStatus")  +"\" style=\'display:inline\'>"+etitle+(rtl ?"<br clear='right'>":"<br clear='left'>")+"</div>";

				// Opens the quoted-status block with a 4px grey border on the reading-start side;
				// statusEE closes it.
				String statusES = "<div "
					+ (rtl ? "style='margin:5px 2px 0px 0px;padding-right:5px;border-right-style:solid;border-right-width:4px;border-right-color:#d7d7d7'>"
							: "style='margin:5px 0px 0px 2px;padding-left:5px;border-left-style:solid;border-left-width:4px;border-left-color:#d7d7d7'>");
				String statusEE = div;
				
				// Replaces the community name in the content with a link. split treats the name as
				// a regex; when the name is not a valid pattern, the text is split at the first
				// literal occurrence instead. Only pieces 0 and 1 are joined around the link.
				if (entry.isCommunity()) {
					String tempi[] = new String[2];
					String cname = entry.getCommunity().getCommunityName();
					try
					{
						tempi = econtent.split(cname);
					}
					catch(PatternSyntaxException e )
					{
						int index = econtent.indexOf(cname);
						tempi[0] = econtent.substring(0, index);
						tempi[1] = econtent.substring(index+cname.length(), econtent.length());
					}
					String cid = entry.getCommunity() != null ? ((entry.getCommunity()
							.getCommunityId() != null) ? entry.getCommunity()
							.getCommunityId() : "") : "";

					cid = cid.substring(cid.indexOf("communityUuid=") + "communityUuid=".length());
					cid = _communitySpecificUrl +cid;
					try {
						cid = cid + "_" + URLEncoder.encode(cname,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String cn = "<div class=\"" + lrFlag1 + "\">" + "<a style='color: #1970b0' href=\"" + cid+"\">" + StringEscapeUtils.escapeHtml(cname) + "</a>" + "</div>";
					if ( tempi.length >1) {
						econtent = tempi[0] + cn +tempi[1];
					}
				}			
				// Non-empty content is wrapped in a status div; empty content stays "" so the next
				// test can detect it.
				econtent = !econtent.equals("") ? ( "<div class=\"" +(rtl ? "lotusStatusRTL":"lotusStatus")+"\">"+econtent + "<br>" +div) : econtent;
				String completeEntry ="";
				//handle separately for entry without event type
				if ( entry.getEventType().equals("")) {
					completeEntry = temp1 + dphoto + ugid + urllink + entrytype + selfLinkstring + uidfnl + econtent + alink
							+ timevar + like
							+ comment + temp2 + "<br>";
					
				} else {
					
					if(econtent.equals(""))
					{
						completeEntry = temp1 + dphoto + ugid + urllink + entrytype + selfLinkstring +ptitle + timestampval + etitle+alink
						  + componentImageTag + timevar
						+ like 
						+  comment + temp2 + "<br>";
					} else {
							if (entry.getContainAttachment() && !entry.getAttachment().isImage() ) {
								completeEntry = temp1 + dphoto + ugid + urllink + entrytype + selfLinkstring + ptitle 
								+ timestampval + etitle +statusES + dphoto1 + dnamepart+ econtent+ alink
								+ componentImageTag + timevar
								+ like 
								+  comment + statusEE + temp2 + "<br>";
							}
							else {
								completeEntry = temp1 + dphoto + ugid + urllink + entrytype + selfLinkstring + ptitle 
								+ timestampval + etitle +statusES + dphoto1 + dnamepart+ econtent
								+ alink
								+ componentImageTag + timevar
								+ like 
								+  comment + statusEE + temp2 + "<br>";
							}  						
					}				
				}
	
				contextstring = contextstring + completeEntry;
				
			}
			// The counter grows by i, the last zero-based index, not by the number of entries; the
			// last roll-up id is saved for the next page's duplicate check.
			_UniqueRollUpId = uid1;
			_CountForEnteries = _CountForEnteries + i;
		}
		return contextstring;
	}

	public String fetchHeader() {
		return fetchHeader("");
	}

	/**
	 * Returns only the back-link markup and sets _headertitle as a side effect: empty for the
	 * comments view, a decoded and capitalised name when one is given, otherwise the current feed
	 * name or the "my network" text.
	 */
	public String fetchHeader(String communitymatch) {
		String currentfeed = StatusUpdatesView
				.getInstance().getCurrentFeedName();
		// The parent-menu lookup result is not used.
		StatusUpdatesView.getInstance().getCurrentFeedParentMenu();
		
		StringBuffer headerBuffer = new StringBuffer();
		// construct the backbtn inorder to support turn off
		if (getBackBtnVisibility()) {
			headerBuffer.append("<h1 name='title1' class='title' tabindex='1'><a style='color: #1970b0' href='"
							+ _backUrl
							+ "'>"
							+ StatusUpdatesActivator
									.getResourceString("str.su.client.buzz.button.back2") + "</a>"
							+ "</h1>");
		}
		StatusUpdatesActivator.printthis("fetching header .. ");
		if (communitymatch.equals(_commentsView)) {
			_headertitle = "";
		} else {
			// Example: "my+team/" is decoded to "my team/", the trailing "/" is dropped, and
			// capitalising gives "My Team".
			if (!communitymatch.equals("")) {
				try {
					communitymatch = URLDecoder.decode(
							communitymatch, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (communitymatch.endsWith("/")) {
					_headertitle = (capitaliseFirstChar(communitymatch
							.substring(0, communitymatch.length() - 1)));
				} else {
					_headertitle = (capitaliseFirstChar(communitymatch
							.substring(0, communitymatch.length())));
				}
			} else {
				// With no name given, a set feed other than "my network" supplies the title; an
				// empty feed or the "my network" feed uses the "my network" resource text.
				if (!currentfeed.equals("") && !(currentfeed.equals(StatusUpdatesActivator
						.getResourceString("str.su.client.dropdownmenu.OS.mynetwork")))) {
					if (communitymatch.startsWith(_communitySpecificUrl)) {
						StatusUpdatesActivator.printthis("matched _communitySpecificUrl .. ");
						_headertitle = communitymatch.substring(_communitySpecificUrl.length());
						StatusUpdatesActivator.printthis("matched _communitySpecificUrl after conversion .. "+_headertitle);
					} else {
						_headertitle = currentfeed;
					}
				} else {
					_headertitle = StatusUpdatesActivator
							.getResourceString("str.su.client.header.mynetwork");
				}
			}
		}
		return headerBuffer.toString();
	}

	/**
	 * Removes only the first newline and trims the result; the input must contain "\n" or
	 * substring throws. Example: "a\nb\nc " gives "ab\nc".
	 */
	public String filter(String handlerInput) {
		int fstindex = handlerInput.indexOf("\n");
		String filtstr1 = handlerInput.substring(0, fstindex);
		String filtstr2 = handlerInput.substring(fstindex + 1,
				handlerInput.length());
		handlerInput = filtstr1 + filtstr2;
		return handlerInput.trim();
	}

	/**
	 * Hides the back link (0 is not above 1) and rebuilds the default feed.
	 */
	public String getJsonContent() {
		setBackBtnVisibility(0);
		return getSocialScript();
	}

	public String getCommentsUrl(String entryurl) {
		String tempentryUrl = entryurl;
		if ( tempentryUrl.contains(":")){
			tempentryUrl =tempentryUrl.substring( tempentryUrl.lastIndexOf(":") + 1 );
		}
		if ( tempentryUrl.contains("/")){
			tempentryUrl =tempentryUrl.substring( tempentryUrl.lastIndexOf("/") + 1 );
		}		
		return _commentsUrl + tempentryUrl;
	}

	public String getJsonContentForSelectedUser(String userorcomm, int backinc) {
		setBackBtnVisibility(backinc);
		String useridpart = userorcomm.substring(_userSpecificUrl.length(),
				userorcomm.length() - 1);
		if (useridpart.indexOf("_") > 0) {
			String userid = useridpart.substring(0, useridpart
					.indexOf("_"));
			// look up the real user id behind the link key
			String useridreal = UserAndCommId.getInstance().get(userid);
			StatusUpdatesActivator.printthis("user id parsed out "+useridreal);
			return getSocialScript(useridreal, userorcomm.substring(
					userorcomm.indexOf("_") + 1));
		} else {
			return getSocialScript();
		}
	}

	/**
	 * A bare prefix or "/" resets history to a single community entry and shows the default feed.
	 * Otherwise the "<key>_<name>" form is resolved through UserAndCommId and fetched under the
	 * communities URN, with the name as header text.
	 */
	public String getJsonContentForSelectedCommunity(String communityurl,
			int backinc) {
		setBackBtnVisibility(backinc);
		communityurl = communityurl
				.substring(_communitySpecificUrl.length());
		if (communityurl.equals("") || communityurl.equals("/")) {
			StatusUpdatesView.History.INSTANCE
					.clearHistory();
			StatusUpdatesView.History.INSTANCE
					.addToHistory(_communitySpecificUrl
							+ communityurl);
			// 1 does not exceed the threshold, so the back link stays hidden after the history
			// reset.
			setBackBtnVisibility(1);
			return getSocialScript();
		} else {
			communityurl = communityurl.substring(0, communityurl.length());
			String community = communityurl.substring(0, communityurl.indexOf("_"));
			community = UserAndCommId.getInstance().get(community);
			String uname = communityurl.substring(communityurl.indexOf("_") + 1);
			return getSocialScript(_communitiesUrl + community, uname);
		}
	}

	public String getJsonContentForMoreLink(String recommenditems) {
		return getSocialScript(recommenditems, "");
	}

	/**
	 * Only a history depth above 1 shows the back link; the history is also printed on each call.
	 */
	public void setBackBtnVisibility(int backInc) {
		StatusUpdatesView.History.INSTANCE.printHistory();
		if (backInc > 1) {
			displayHistory = true;				
		} else {
			displayHistory = false;
		}
	}

	public boolean getBackBtnVisibility() {
		return displayHistory;
	}

	/**
	 * Reads everything after the first "startIndex="; input without the paging marker gives 0, and
	 * a non-numeric tail throws NumberFormatException.
	 */
	public int parseIntMoreNumber(String recommenditems) {
		if (!recommenditems.contains(_openSocialMoreUrl)) {
			return 0;
		}
		return Integer.parseInt(recommenditems
				.substring(recommenditems.indexOf(_startIndex) + _startIndex
						.length()));
	}

	
	public String getLikeJS(Entry lentry) {
		return "";
		
	}

	/**
	 * Builds the footer of a commentable entry. With 0 comments it shows only an "add comment"
	 * link; otherwise an icon link with the count, a separator and "add comment". It always ends
	 * with an "open" link. The "#" added to the add-comment link makes getCommentsScript focus the
	 * comment textarea.
	 */
	public String getCommentEntry(Entry lentry, String newsubmiturlfinal) {
		Logger logger = StatusUpdatesActivator.getLogger();
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "start executing getEntryRecommendScriptForCommentsViewRTL");
		}
		boolean rtl = StatusUpdatesView.isRTL;
		String open = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.open");
		String addcomments = StatusUpdatesActivator.getResourceString("str.su.client.contextmenu.addcomment");
		String ahrefpre = " | ";
		String comment_html = "";
		int commentsCounter = lentry.getNumberOfComments();
		String status = (new Integer(commentsCounter)).toString();
		String commentsText = StatusUpdatesActivator.getResourceString("str.su.client.buzz.comments.counter", status);
		String oneCommentText = StatusUpdatesActivator.getResourceString("str.su.client.buzz.one.comment.counter");
		String anchorstyle ="<a style='color: #1970b0' href=\"";
		if (0 ==commentsCounter ) {
			comment_html = "<div class=\"comments\">" + "<br>" + anchorstyle +
			newsubmiturlfinal + "#" + "\">"
			+ addcomments + "</a>";
		} else {
			comment_html = "<div class=\"comments\">";
			String altText =  commentsCounter == 1? oneCommentText : commentsText;
			String commentImage = "<br><a title='"+ altText+"'"  + " href=\"" +  newsubmiturlfinal +"\">" 
				+ "<img alt='' src='" +commentIconPath+"' style='display:inline;vertical-align:bottom;border:0px;margin:0px; "
				+ (rtl ? "padding:0px 0px 0px 5px;'":"padding:0px 5px 0px 0px;'")+"/>" ;
			comment_html = comment_html + commentImage+ commentsCounter
			+ "</a>" ;				
			comment_html = comment_html +"<a style='color: #666666;padding: 0px 2px 0px 2px;'>" + ahrefpre + "</a>"	+ anchorstyle +
			newsubmiturlfinal + "#" + "\">"
			+ addcomments + "</a>";
		}
		//openurl
		String div = "</div>";
		String cstyle = "<a style='color: #1970b0' href=\"";
		String comment2_html =    "<a style='color: #666666;padding: 0px 2px 0px 2px;'>" +ahrefpre+"</a>"+cstyle  + newsubmiturlfinal + "\">"
			+ open + "</a>";
		comment_html = comment_html + comment2_html;
		comment_html =  comment_html + div;
		return comment_html;
	}	

	/**
	 * Builds a toggle script for the elements "showHideDiv<id>" and "displayText<id>": a visible
	 * panel is hidden, and a hidden one is shown and filled with like markup. The markup depends
	 * on whether the entry has likes and whether the logged-in user is among them.
	 */
	public static String getLikeInformationForEntryId(String entryId) {
		Entry entry = ProfileStatusStub.getRecommendInfoForEntry(entryId);
		
		String divId = "showHideDiv"+entryId;
		String displayId = "displayText"+entryId;
		StatusUpdatesActivator.printthis("divid being shown "+divId);
		StringBuffer jsScript=new StringBuffer("var ele = document.getElementById('"+divId+"');");
		jsScript.append("var txtele = document.getElementById('"+displayId+"');");
		jsScript.append("if(ele.style.display == \"block\") {");
		
		jsScript.append("txtele.innerHTML=\"Like Information >>\";");
		jsScript.append("ele.style.display = 'none';");
		
		
		jsScript.append("}else {");

		jsScript.append("ele.style.display = 'block';");

		jsScript.append("txtele.innerHTML=\"<< Hide Like Information\";");
		String loggedinuserid = StatusUpdatesView.getInstance().getLoggedinuserid();
		String likelink="";
		//check for loggedinuserid matches any of list of recommendedBy users
		if (entry.getNumberOfLikes() > 0) {
			if (loggedinUserLikesEntry(loggedinuserid,entry)) {
				String liketext =  "Undo";
				likelink = _recommend  + entryId;
				jsScript.append("ele.innerHTML=\"<div class='lotusChunk'> <div class='lotusLike'> <a class='lotusLikeCount lotusDisabled' title='" + entry.getNumberOfLikes() + "person likes this'"+" aria-label='"+ entry.getNumberOfLikes() + "person likes this'> <img alt='' src='blank.gif' class='lotusIconLike' dojoattachpoint='inlineSmiley' /><span class='lotusAltText'>Likes</span> <div role='presentation' class='lotusLikeText' dojoattachpoint='inlineLikeCount'>"+ entry.getNumberOfLikes() + "</div> <div class='lotusLikeConnector'></div> </a> <span dojoattachpoint='inlineLikeActions' aria-live='assertive'><span class='lotusLikeDescription'>You like this</span> <span role='presentation' class='lotusDivider'>-</span> <a id='TOGGLE_su_ee_1330592601628_recommendation' href='" + likelink +"' role='button' class='lotusLikeAction'>" + liketext +"</a>" + "\"");

			}
			
			
			else
			{
				jsScript.append(
				    "ele.innerHTML=\"<div class='lotusChunk'>" +
				    "<div class='lotusLike' id='su_ee_1330592601628_recommendation' widgetid='su_ee_1330592601628_recommendation'>" +
				        " <a dojoattachpoint='inlineLaunchPopup' class='lotusLikeCount lotusDisabled' title='1 "
				);
				jsScript.append(
				        "person likes this' aria-label='1 person likes this'>" +
				        " <img alt='' src='blank.gif' class='lotusIconLike' dojoattachpoint='inlineSmiley' />" +
				        "<span class='lotusAltText'>Likes</span>" +
				        " <div role='presentation' class='lotusLikeText' dojoattachpoint='inlineLikeCount'>" +
				        "1"
				);
				jsScript.append(
				        "</div> <div class='lotusLikeConnector'></div> </a>" +
				        " <a class='lotusLikeAction' role='button' href='" + _recommend + entryId + "' id='TOGGLE_file_ee_1330581142570_recommendation'>Like</a>" +
				    "</span</div>\""
				);
			}
		}
		else {
			jsScript.append("ele.innerHTML=\"<div class='lotusChunk'>");
		jsScript.append("<div class='lotusLike'>" + 
				" <a aria-label='0 people like this' title='0 people like this'"
		+ " class='lotusLikeCount lotusDisabled lotusNoLikes' >" + 				
				" <img class='lotusIconLike' src='blank.gif' alt='' />" +
				"<span class='lotusAltText'>Likes</span>" +
				" <div class='lotusLikeText' role='presentation'>&nbsp;</div>" +
				" <div class='lotusLikeConnector'></div> </a>" + 
				" <span aria-live='assertive'><a class='lotusLikeAction' role='button'" + " href='" 
				+_unrecommend + entryId + "' >Like</a></span></div></div>" + "\"");
		}
		
		jsScript.append("}");
		
		return jsScript.toString();
	}

	//checks if we logged in user has liked the entry
	public static boolean loggedinUserLikesEntry(String loggedinuserid, Entry entry) {
		StatusUpdatesActivator.printthis("loggedinuserid"+loggedinuserid);
		ArrayList<Recommendation> recommendations = entry.getRecommendations();
		for (Recommendation recommended: recommendations) {
			StatusUpdatesActivator.printthis("recommedor ::: "+recommended.getAuthor().getUserId());
			if (recommended.getAuthor().getUserId().equals(loggedinuserid)) {
				StatusUpdatesActivator.printthis("found match for userid");
	            return true;
	        }
		}		
		return false;
	}

	/**
	 * Upper-cases the first character of each whitespace-separated word and joins the words with
	 * single spaces, so tabs become spaces. Repeated whitespace creates an empty word whose charAt
	 * throws; the catch then returns the input unchanged, e.g. "my  team" stays as it is.
	 */
	public String capitaliseFirstChar(String toCap) {
		try {
			StringBuilder result = new StringBuilder(toCap.length());
			String words[] = toCap.split("\\s");
			for (int i = 0, l = words.length; i < l; ++i) {
				if (i > 0) {
					result.append(" "); //$NON-NLS-1$
				}
				char c = Character.toUpperCase(words[i].charAt(0));
				result.append(c).append(words[i].substring(1));
			}
			return result.toString();
		} catch (Exception e) {
			return toCap;			
		} 
	}

	/**
	 * Normalises the entry URL to end in "/" or "/#": "abc" gives "abc/", "abc#" gives "abc/#",
	 * "abc/#" is unchanged. It then builds, in order, size, header, main entry, like panel,
	 * comment list and post form. A trailing "#" in the original also adds a script that clears
	 * and focuses the textarea.
	 */
	public String getCommentsScript(String urlParam, int backInc) {
		int moreness = 0;
		String newurlParam = new String(urlParam);
		if (newurlParam.endsWith("#")) {
			if (newurlParam.charAt(newurlParam.length() - 2) != '/') {
				newurlParam = newurlParam.substring(0,newurlParam.length() - 1);
				newurlParam  = newurlParam + "/#";

			}
		} else {
			if (!newurlParam.endsWith("/")) {
				newurlParam = newurlParam + "/";
			}
		}	
		if ( urlParam.endsWith("#") ) {
			moreness  =1;

		}
		setBackBtnVisibility(backInc);

		String header = fetchHeader(_commentsView);
		String headerScript = new String(
		"var header = document.getElementById(\"headerDiv\");"
		+ "\n");
		headerScript = headerScript
		+ new String("header.innerHTML = " + "\"" + header
				+ "\";" + "\n");
		//header finished and added to script

		String commentsforEntry = fetchComments(newurlParam);
		String entryforComments = getEntryRecommendScriptForCommentsView(newurlParam);
		String MainEntryforComments = getMainEntryForCommentsView(newurlParam);
		
		// The main entry and the comment list are HTML, so they get the same quote replacement and
		// escapeJava step as the entry list before going into a literal.
		String mainEntryScript = StringEscapeUtils.escapeJava(MainEntryforComments.replaceAll("\"", "'"));
		String mainEntrySecScript = new String("var mainentrysec = document.getElementById(\"mainEntrySection\");"+ "\n");
		String mainEntryScript1 = mainEntrySecScript +  new String("mainentrysec.innerHTML = " + "\"" + mainEntryScript + "\";" + "\n"); 
		
		
		// The like panel is already a script, so it is appended as is.
		String recommendationsScript = entryforComments;

		String commentsScript = StringEscapeUtils.escapeJava(commentsforEntry.replaceAll("\"", "'"));
		String commentsDvScript = new String("var commentsSection = document.getElementById(\"commentsSection\");"+ "\n");
		String commentsDvScript1 = commentsDvScript + new String("commentsSection.innerHTML = " + "\""
				+ commentsScript + "\";" + "\n");

		// The form markup uses single-quoted attributes and goes into the literal without the
		// escaping step; it receives the "/#" form, which it strips itself.
		String postCommentsScript = getPostCommentsSectionScript(newurlParam);
		StringBuffer postCommentsDvScript = new StringBuffer("var postsection = document.getElementById(\"postCommentSection\");"+ "\n");
		postCommentsDvScript.append("postsection.innerHTML = " + "\""+postCommentsScript+ "\";" + "\n");
		String jsScript = resolveSizeForSU();
		
		
		StringBuffer jsScriptAfter = new StringBuffer("clearTextArea(); var textelement = document.getElementById(\"textareacomment\");");		
		jsScriptAfter.append("textelement.focus();");
		
		String comments = "";
		
		if ( moreness == 1) {		
			comments = jsScript  + headerScript + mainEntryScript1 + ";"+recommendationsScript
			+ ";" +commentsDvScript1 +";"+postCommentsDvScript+';'+jsScriptAfter;
		} else {
			comments = jsScript + headerScript  + mainEntryScript1 + ";"+recommendationsScript
			+ ";" +commentsDvScript1 +";"+postCommentsDvScript+';';
		}
		return comments;
	}

	/**
	 * Renders the comment thread of an entry as HTML with a localized count heading; RTL mode is
	 * handled by fetchCommentsRTL. Each comment shows a photo, a profile link, hidden ids, the
	 * content and the time. The wait cursor is cancelled once the comments have arrived.
	 */
	public String fetchComments(String entryurl){
		if (StatusUpdatesView.isRTL) {
			return fetchCommentsRTL(entryurl);
		}
		boolean downloadImages = StatusUpdatesView.getInstance().isDownloadImageEnabled();
		ArrayList<Entry> comments = ProfileStatusStub.getJsonCommentsForEntry(entryurl);
		String photoUrl = "";
		String photoUrl0 = ProfileStatusNew.getProfilesServer();
		
		if ( StatusUpdatesView.getInstance().getCursor() != null ){
			StatusUpdatesView.getInstance().getCursor().cancelWaitCursor();
			StatusUpdatesView.getInstance().setCursor(null);				
		}	
		StringBuffer content = new StringBuffer();
		if ( comments.size() > 0) {
			String ccountstr = (new Integer(comments.size())).toString();
			String str = StatusUpdatesActivator.getResourceString("str.su.client.comments.page.comments", ccountstr);
			content.append("<div style='margin-left: 10px;'><strong>"+ str + "</strong>");
			content.append("<div name='entries'><div class='lotusCommentBubble'>");
			for (Entry comment : comments) {
				String timestampval;
				StringBuffer csection = new StringBuffer();
				csection.append("<div class='lotusCommentBubbleBody'>");
				String cid =_userSpecificUrl + comment.getAuthor().getUserId()+"_";
				String cidname = "";
				try {
					cidname = URLEncoder.encode(comment.getAuthor().getName(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				cid += cidname;
	            
				photoUrl = photoUrl0 + "/photo.do?userid=" + comment.getAuthor().getUserId();
				if ( downloadImages ) {
		        	photoUrl = downloadToLocalAndUpdateImageUrl(photoUrl);    
		        }
				csection.append("<br><div class='photo'><img src='");
				csection.append(photoUrl);
				csection.append("' width='48' height='48'/></div>");
				csection.append("<div class=\"userid\"><a style='color: #1970b0' href=\""+cid+"\">"+StringEscapeUtils.escapeHtml(comment.getAuthor().getName())+"</a></div>");
				csection.append("<div style=\"display:none\" type=\"hidden\" class=\"name\"><a href=\""+cid+"\">"+StringEscapeUtils.escapeHtml(comment.getAuthor().getName())+"</a></div>");
				csection.append("<div class=\"userid\"><input name=\"userid\" type=\"hidden\" value=\""+ comment.getAuthor().getUserId()+"\" style=\"display:none\" /></div> ");
				csection.append("<div class=\"userid\" style=\"display:none\"><input name=\"useridForLaunchingBrowser\" type=\"hidden\" value=\"" + comment.getAuthor().getUserId()+"\" /></div>");
				csection.append("<input name=\"entryType\" type=\"hidden\" value=\"simpleEntry\" />");
				csection.append("<div class=\"status\">&nbsp;"+ comment.getContent()+"</div>");
				timestampval = "<div class='time'>"+comment.getUpdated()+"</div>";
				csection.append(timestampval);
				String comment_deleteurl =  ProfileStatusNew.getDeleteUrl();
				// Delete target = delete base URL + note URN prefix + entry URL + "comments/" +
				// comment URN prefix + comment id. The entry URL already ends in "/" from
				// getCommentsScript, e.g. "abc/" and "c9" give "...abc/comments/...c9".
				String newdelurl = comment_deleteurl + "urn:lsid:lconn.ibm.com:profiles.note:"+entryurl+"comments/"+"urn:lsid:lconn.ibm.com:profiles.comment:"+comment.getId();
				newdelurl = "<div class=\"userid\" style=\"display:none\"><input name=\"selflink\" type=\"hidden\" value=\"" + newdelurl + "\" style=\"display:none\"/></div>";
				csection.append(newdelurl + "<div class=\"userid\" style=\"display:none\"><input name=\"selflink1\" type=\"hidden\" value=\""
						+comment_deleteurl +"urn:lsid:lconn.ibm.com:profiles.note:"+entryurl+"comments/"+"urn:lsid:lconn.ibm.com:profiles.comment:"+comment.getId()
						+ "\" style=\"display:none\"/></div>");
				
				content.append("</div>" + csection);
			}  
			content.append("</div></div>");
		} else
		{
			String str = StatusUpdatesActivator.getResourceString("str.su.client.comments.page.comments", "0");
			content.append("<div style='margin-left: 10px;'><strong>"+ str + "</strong>");
		}		
		return content.toString();
	}
	
	/**
	 * Mirror of fetchComments with RTL classes and right-aligned headings; it builds the same
	 * fields and the same delete target.
	 */
	public String fetchCommentsRTL(String entryurl){
		boolean downloadImages = StatusUpdatesView.getInstance().isDownloadImageEnabled();
		ArrayList<Entry> comments = ProfileStatusStub.getJsonCommentsForEntry(entryurl);
		String photoUrl = "";
		String photoUrl0 = ProfileStatusNew.getProfilesServer();
		
		if ( StatusUpdatesView.getInstance().getCursor() != null ){
			StatusUpdatesView.getInstance().getCursor().cancelWaitCursor();
			StatusUpdatesView.getInstance().setCursor(null);				
		}	
		StringBuffer content = new StringBuffer();
		if ( comments.size() > 0) {
			String ccountstr = (new Integer(comments.size())).toString();
			String str = StatusUpdatesActivator.getResourceString("str.su.client.comments.page.comments", ccountstr);
			
			content.append("<div style=\"text-align:right;margin-right:10px;\"><br><strong>"+ str + "</strong>");			
			content.append("<div name='entries'><div class='lotusCommentBubbleRTL'>");
			for (Entry comment : comments) {
				String timestampval;
				StringBuffer csection = new StringBuffer();
				csection.append("<div class='lotusCommentBubbleBodyRTL'>");
				
				csection.append("<br><div class='photoRTL'><img src='");
				photoUrl = photoUrl0 + "/photo.do?userid=" + comment.getAuthor().getUserId();
				if ( downloadImages ) {
		        	photoUrl = downloadToLocalAndUpdateImageUrl(photoUrl);    
		        }
				csection.append(photoUrl);
				csection.append("' width='48' height='48'/></div>");
				String cid =_userSpecificUrl + comment.getAuthor().getUserId()+"_";
				String cidname = "";
				try {
					cidname = URLEncoder.encode(comment.getAuthor().getName(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				cid += cidname;
				csection.append("<div class=\"useridRTL\"><a style='color: #1970b0' href=\""+cid+"\">"+StringEscapeUtils.escapeHtml(comment.getAuthor().getName())+"</a></div>");
				csection.append("<div style=\"display:none\" type=\"hidden\" class=\"nameRTL\"><a href=\""+cid+"\">"+StringEscapeUtils.escapeHtml(comment.getAuthor().getName())+"</a></div>");
				csection.append("<div class=\"useridRTL\" style=\"display:none\"><input name=\"userid\" type=\"hidden\" value=\""+ comment.getAuthor().getUserId()+"\" style=\"display:none\"/></div> ");
				csection.append("<div class=\"userid\" style=\"display:none\"><input name=\"useridForLaunchingBrowser\" type=\"hidden\" value=\"" + comment.getAuthor().getUserId()+"\" /></div>");
				csection.append("<input name=\"entryType\" type=\"hidden\" value=\"simpleEntry\" style=\"display:none\"/>");
				csection.append("<div class=\"status\">&nbsp;"+ comment.getContent()+"</div>");
				timestampval = "<div class='timeRTL'>"+comment.getUpdated()+"</div>";
				csection.append(timestampval);
				String comment_deleteurl =  ProfileStatusNew.getDeleteUrl();
				String newdelurl = comment_deleteurl + "urn:lsid:lconn.ibm.com:profiles.note:"+entryurl+"comments/"+"urn:lsid:lconn.ibm.com:profiles.comment:"+comment.getId();
				newdelurl = "<div class=\"name\" style=\"display:none\"><input name=\"selflink\" type=\"hidden\" value=\"" + newdelurl + "\" style=\"display:none\"/></div>";
				csection.append(newdelurl + "<div class=\"name\" style=\"display:none\"><input name=\"selflink1\" type=\"hidden\" value=\""
						+comment_deleteurl +"urn:lsid:lconn.ibm.com:profiles.note:"+entryurl+"comments/"+"urn:lsid:lconn.ibm.com:profiles.comment:"+comment.getId()
						+ "\" style=\"display:none\"/></div>");				
				content.append("</div>" + csection);
			}  
			content.append("</div></div>");
		} else
		{
			String str = StatusUpdatesActivator.getResourceString("str.su.client.comments.page.comments", "0");
			content.append("<div style='text-align:right;margin-right: 10px;'><br><strong>" + str + "</strong>");
		}		
		return content.toString();
	}

	/**
	 * Returns a script that fills the likeSection element with one of three states. If the
	 * logged-in user likes the entry: count, "you like" text and an undo link to _unrecommend. If
	 * others like it: count and a Like link to _recommend. If no one does: a Like link with the
	 * "no one likes" title. For 1 like the title uses the one-like text; otherwise the people-like
	 * text formatted with the count.
	 */
	public static String getEntryRecommendScriptForCommentsView(String newurlParam) {
		boolean rtl = StatusUpdatesView.isRTL;
		//Start section for like and recommend
		Logger logger = StatusUpdatesActivator.getLogger(); 
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "getEntryRecommendScriptForCommentsView rtl was "+StatusUpdatesView.isRTL);
		}

		String likestr = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.like");
		String undostr = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.undo");
		String youlikestr = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.youlike");
		String peoplelikestr = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.noonelikes");
		String peoplelikestr2 = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.onelikes");
		URL fileURL = null;  
		// The like icon is resolved on every call; a failed conversion leaves imgSrc null.
		fileURL =
			FileLocator.find(
					StatusUpdatesActivator.getDefault().getBundle(),
					new Path("/../icons/LikeIcon.jpg"), //$NON-NLS-1$
					null);
		String imgSrc = null;
		try {
			imgSrc = FileLocator.toFileURL(fileURL).toString();
		} catch (Exception e) {
		} 
		Entry recommendInfo = ProfileStatusStub.getRecommendInfoForEntry(newurlParam);
		String loggedinuserid = StatusUpdatesView.getInstance().getLoggedinuserid();
		StringBuffer jsScript=new StringBuffer("var ele = document.getElementById('likeSection');");
		StatusUpdatesActivator.printthis(
				"Number of likes for this entry : " + recommendInfo.getNumberOfLikes());
		if (recommendInfo.getNumberOfLikes()>0) {
			String likeStrz = StatusUpdatesActivator
			.getResourceString("str.su.client.comments.page.peoplelike",(new Integer(recommendInfo.getNumberOfLikes())).toString());
			if (loggedinUserLikesEntry(loggedinuserid,recommendInfo)) {
				
				if (rtl) {
					jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-right: 10px;'><div class='lotusLikeRTL'>");
					jsScript.append(
				    	(" <a class='lotusLikeCountRTL lotusDisabledRTL' title='"
				    			+(recommendInfo.getNumberOfLikes() ==1 ? peoplelikestr2 :likeStrz)) +"' aria-label='"
				    			+ (recommendInfo.getNumberOfLikes() ==1 ? peoplelikestr2 :likeStrz ) +"'>"
				    );
					jsScript.append(" <img alt='' src='"+imgSrc+"' class='lotusIconLike' dojoattachpoint='inlineSmiley' />" +
				        "<span class='lotusAltText'>"+likestr +"</span>" +
				        " <div role='presentation' class='lotusLikeText' dojoattachpoint='inlineLikeCount'>"+recommendInfo.getNumberOfLikes() 
				        
				        );
					jsScript.append("</div> <div class='lotusLikeConnectorRTL'></div> </a>" +
				        " <span dojoattachpoint='inlineLikeActions' aria-live='assertive'></span>"+
				        "<span class='lotusLikeDescription'>"+youlikestr+"</span>"
					        );
					jsScript.append(
				    	(" <span role='presentation' class='lotusDividerRTL'>-</span> <a href='" + _unrecommend + newurlParam + "' " +
				        "role=\'button\' class=\'lotusLikeAction\'>"+ undostr +"</a></div></div><br>\"")
				        );
				}
				else {
					jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-left: 10px;'><div class='lotusLike'>");
					jsScript.append(
							(" <a class='lotusLikeCount lotusDisabled' title='"
								+(recommendInfo.getNumberOfLikes() ==1 ? peoplelikestr2 :likeStrz)) +"' aria-label='"
								+ (recommendInfo.getNumberOfLikes() ==1 ? peoplelikestr2 :likeStrz ) +"'>"
					);
					jsScript.append(" <img alt='' src='"+imgSrc+"' class='lotusIconLike' dojoattachpoint='inlineSmiley' />" +
							"<span class='lotusAltText'>"+likestr +"</span>" +
							" <div role='presentation' class='lotusLikeText' dojoattachpoint='inlineLikeCount'>"+recommendInfo.getNumberOfLikes() 
					);
					jsScript.append("</div> <div class='lotusLikeConnector'></div> </a> <span dojoattachpoint='inlineLikeActions' aria-live='assertive'></span>"+
							"<span class='lotusLikeDescription'>"+youlikestr+"</span>"
					);
					jsScript.append(
							(" <span role='presentation' class='lotusDivider'>-</span> <a href='" + _unrecommend + newurlParam + "' " +
							"role=\'button\' class=\'lotusLikeAction\'>"+ undostr +"</a></div></div><br>\"")
					);
				}
			}
			else {		
				
				if(rtl) {
					jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-right: 10px;'><div class='lotusLikeRTL'> <a dojoattachpoint='inlineLaunchPopup' class='lotusLikeCountRTL lotusDisabledRTL' title='");
					jsScript.append(
					(recommendInfo.getNumberOfLikes() ==1 ? peoplelikestr2 : likeStrz) + "' aria-label='"
							+ (recommendInfo.getNumberOfLikes() ==1 ? peoplelikestr2 : likeStrz)
							+ "'> <img alt='' src='"+imgSrc+"' class='lotusIconLike' dojoattachpoint='inlineSmiley' /><span class='lotusAltText'>"+likestr +"</span>" +
							" <div role='presentation' class='lotusLikeText' dojoattachpoint='inlineLikeCount'>"+recommendInfo.getNumberOfLikes() 
					);
					jsScript.append("</div> <div class='lotusLikeConnectorRTL'></div> </a>"
							+ " <a class='lotusLikeAction' role='button' href='" + _recommend + newurlParam + "' >" + likestr + "</a></div></div><br>\"");
				} 
				else {
					jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-left: 10px;'><div class='lotusLike'> <a dojoattachpoint='inlineLaunchPopup' class='lotusLikeCount lotusDisabled' title='");
					jsScript.append(
					(recommendInfo.getNumberOfLikes() ==1 ? peoplelikestr2 : likeStrz) + "' aria-label='"
							+ (recommendInfo.getNumberOfLikes() ==1 ? peoplelikestr2 : likeStrz)
							+ "'> <img alt='' src='"+imgSrc+"' class='lotusIconLike' dojoattachpoint='inlineSmiley' /><span class='lotusAltText'>"+likestr +"</span>" +
							" <div role='presentation' class='lotusLikeText' dojoattachpoint='inlineLikeCount'>"+recommendInfo.getNumberOfLikes() 
					);
					jsScript.append("</div> <div class='lotusLikeConnector'></div> </a>"
							+ " <a class='lotusLikeAction' role='button' href='" + _recommend + newurlParam + "' >" + likestr + "</a></div></div><br>\"");
				}
			}
		}//if no recommendation
		else {
            
			if (rtl) {
				jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-right: 10px;'>");

				jsScript.append("<div class='lotusLikeRTL'> <a class='lotusLikeCountRTL lotusDisabledRTL lotusNoLikesRTL' "
						+ ("aria-label='" + peoplelikestr + "'" ) + " title='"
						+ (peoplelikestr ) + "'" + "> <img class='lotusIconLike' src='"
						+ imgSrc+ "' alt='' /><span class='lotusAltText'>"+likestr +"</span>" +
						" <div class='lotusLikeText' role='presentation'>&nbsp;</div> <div class='lotusLikeConnectorRTL'></div> </a>" 
						+ " <span aria-live='assertive'><a class='lotusLikeAction' role='button' href='" 
						+ _recommend + newurlParam + "' >" + likestr + "</a></span></div></div><br>\""
				);
			}
			else {
				jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-left: 10px;'>");

				jsScript.append("<div class='lotusLike'> <a class='lotusLikeCount lotusDisabled lotusNoLikes' "
						+ ("aria-label='" + peoplelikestr + "'" ) + " title='"
						+ (peoplelikestr ) + "'" + " > <img class='lotusIconLike' src='"
						+ imgSrc+ "' alt=''><span class='lotusAltText' />"+likestr +"</span>" +
						" <div class='lotusLikeText' role='presentation'>&nbsp;</div> <div class='lotusLikeConnector'></div> </a>" 
						+ " <span aria-live='assertive'><a class='lotusLikeAction' role='button' href='" 
						+ _recommend + newurlParam + "' >" + likestr + "</a></span></div></div><br>\""
				);
			}
		}
		return jsScript.toString();
	}
	
	/**
	 * Builds the like panel with RTL classes only; getEntryRecommendScriptForCommentsView handles
	 * both directions through isRTL.
	 */
	@Deprecated
	public static String getEntryRecommendScriptForCommentsViewRTL(String newurlParam) {
		//Start section for like and recommend
		Logger logger = StatusUpdatesActivator.getLogger(); 
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "start executing getEntryRecommendScriptForCommentsViewRTL");
		}

		String likestr = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.like");
		String undostr = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.undo");
		String youlikestr = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.youlike");
		String peoplelikestr = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.peoplelike");
		String peoplelikestr2 = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.noonelikes");
		String peoplelikestr3 = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.onelikes");
		URL fileURL = null;  
		fileURL =
			FileLocator.find(
					StatusUpdatesActivator.getDefault().getBundle(),
					new Path("/../icons/LikeIcon.jpg"), //$NON-NLS-1$
					null);
		String imgSrc = null;
		try {
			imgSrc = FileLocator.toFileURL(fileURL).toString();
		} catch (Exception e) {
		}
		Entry recommendInfo = ProfileStatusStub.getRecommendInfoForEntry(newurlParam);
		String loggedinuserid = StatusUpdatesView.getInstance().getLoggedinuserid();
		StringBuffer jsScript=new StringBuffer("var ele = document.getElementById('likeSection');");
		StatusUpdatesActivator.printthis(
				"Number of likes for this entry : " + recommendInfo.getNumberOfLikes());
		if (recommendInfo.getNumberOfLikes()>0) {
			if (loggedinUserLikesEntry(loggedinuserid,recommendInfo)) {
				jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-left: 10px;'> <div class='lotusLikeRTL'> <a class='lotusLikeCountRTL lotusDisabledRTL' title='" + recommendInfo.getNumberOfLikes());
				jsScript.append(
					"&nbsp;" + peoplelikestr + "' aria-label='"
							+ (recommendInfo.getNumberOfLikes()));
				jsScript.append(
					"&nbsp;" + peoplelikestr + "'> <img alt='' src='"+imgSrc+"' class='lotusIconLikeRTL' dojoattachpoint='inlineSmiley' /><span class='lotusAltText'>Likes</span> <div role='presentation' class='lotusLikeText' dojoattachpoint='inlineLikeCount'>"+recommendInfo.getNumberOfLikes() 
				);
				jsScript.append("</div> <div class='lotusLikeConnectorRTL'></div> </a> <span dojoattachpoint='inlineLikeActions' aria-live='assertive'><span class='lotusLikeDescription'>"+youlikestr+"</span>" +
						" <span role='presentation' class='lotusDividerRTL'>-</span> <a href='" + _unrecommend + newurlParam + "' " +
						"role=\'button\' class=\'lotusLikeAction\'>"+ undostr +"</a><br><br>\"");
			}
			else {			
				jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-left: 10px;'><div class='lotusLikeRTL'> <a dojoattachpoint='inlineLaunchPopup' class='lotusLikeCountRTL lotusDisabledRTL' title='");
				jsScript.append(
					(peoplelikestr3) + "' aria-label='"
							+ (peoplelikestr3)
							+ "'> <img alt='' src='"+imgSrc+"' class='lotusIconLikeRTL' dojoattachpoint='inlineSmiley' /><span class='lotusAltText'>"+likestr+"</span> <div role='presentation' class='lotusLikeText' dojoattachpoint='inlineLikeCount'>1"
				);
				jsScript.append("</div> <div class='lotusLikeConnectorRTL'></div> </a>"
						+ " <a class='lotusLikeAction' role='button' href='" + _recommend + newurlParam + "' >" + likestr + "</a></span</div><br><br>\"");
			}
		}//if no recommendation
		else {
            
			jsScript.append("ele.innerHTML=\"<div class='lotusChunk' style='margin-left: 10px;'>");

			jsScript.append("<div class='lotusLikeRTL'> <a "
					+ ("aria-label='" + peoplelikestr2 + "'" ) + " title='"
					+ (peoplelikestr2 ) + "'" + " class='lotusLikeCountRTL lotusDisabledRTL lotusNoLikesRTL' > <img class='lotusIconLikeRTL' src='"
					+ imgSrc+ "' alt='' /><span class='lotusAltText'>"+likestr+"</span>" +
					" <div class='lotusLikeText' role='presentation'>&nbsp;</div> <div class='lotusLikeConnectorRTL'></div> </a>" 
					+ " <span aria-live='assertive'><a class='lotusLikeAction' role='button' href='" 
					+ _recommend + newurlParam + "' >" + likestr + "</a></span></div></div><br>\""
			);
		}
		return jsScript.toString();
	}

	/**
	 * Returns HTML, not a script, for the entry at the top of a comment thread: author link,
	 * hidden ids, title and update time on one line, then the photo and the body. The body text is
	 * the title, or the content when the title is null or empty. getCommentsScript escapes the
	 * result.
	 */
	public static String getMainEntryForCommentsView(String newurlParam) {
		boolean showpic = StatusUpdatesView.getInstance().isDownloadImageEnabled();
		Entry MainEntry = ProfileStatusStub.getEntryDetails(newurlParam);
		String userid = MainEntry.getAuthor().getUserId();
		String photoUrl = ProfileStatusNew.getProfilesServer() + "/photo.do?userid="+ userid;		
		String textPicture = "";
		String timestampval = "";
		
		if( showpic) {
			photoUrl = downloadToLocalAndUpdateImageUrl(photoUrl); 
		}
		StringBuffer content = new StringBuffer("<div class='status'>");
		String cid =_userSpecificUrl + MainEntry.getAuthor().getUserId()+"_";
		String cidname = "";
		try {
			cidname = URLEncoder.encode(MainEntry.getAuthor().getName(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cid += cidname;
	
		textPicture = "";
		String title = "";
		String etitle = "";
		
			if( MainEntry.getTitle() != null && !MainEntry.getTitle().equals(""))
			{
				title = MainEntry.getTitle();
			}
			else {
				title = MainEntry.getContent();
			}
		if (StatusUpdatesView.isRTL) {
			content.append("<div class=\"lotuslikeRTL\" style='margin-right:10px;padding-bottom:5px;'>"+
				"<br><a style='color: #1970b0;font-size:0.9em;' href=\""+cid+"\">"+StringEscapeUtils.escapeHtml(MainEntry.getAuthor().getName())+"</a>");
			content.append("<div style=\"display:none\" type=\"hidden\" class=\"nameRTL\"><a href=\""+cid+"\">"+StringEscapeUtils.escapeHtml(MainEntry.getAuthor().getName())+"</a></div>");
			content.append("<div class=\"useridRTL\"><input name=\"userid\" type=\"hidden\" value=\"" + MainEntry.getAuthor().getUserId()+"\" style=\"display:none\" /></div> ");
			content.append("<div class=\"useridRTL\" style=\"display:none\"><input name=\"useridForLaunchingBrowser\" type=\"hidden\" value=\"" + MainEntry.getAuthor().getUserId()+"\" /></div>");
			content.append("<input name=\"entryType\" type=\"hidden\" value=\"simpleEntry\" />");
			content.append("<div style='color:#C1C1C1;display:inline;font-size:0.8em;'>&nbsp;|&nbsp;</div>");
			content.append("<div class='timeRTL'>"+(MainEntry.getTitle()==null?"":MainEntry.getTitle())+"</div>") ;
			timestampval = "<div class='timeRTL'>"+MainEntry.getUpdated()+"</div>";
			content.append(timestampval+"</div>");
			textPicture = "";			 
			textPicture = "<br clear=right>" + "<div class='photoRTL' style='margin-right: 10px;'>"+ textPicture + "<img src='"+photoUrl+"' width='48' height='48'/>"  +"</div>";
			etitle = "<div class='lotusStatusRTL'>" + title + "</div>" + "<br clear=right><br>";
		} 
		else {
			content.append("<div class=\"lotuslike\" style='margin-left:10px;padding-bottom:5px;'>"+
			"<br><a style='color: #1970b0;font-size:0.9em;' href=\""+cid+"\">"+StringEscapeUtils.escapeHtml(MainEntry.getAuthor().getName())+"</a>");
			content.append("<div style=\"display:none\" type=\"hidden\" class=\"name\"><a href=\""+cid+"\">"+StringEscapeUtils.escapeHtml(MainEntry.getAuthor().getName())+"</a></div>");
			content.append("<div class=\"userid\"><input name=\"userid\" type=\"hidden\" value=\"" + MainEntry.getAuthor().getUserId()+"\" style=\"display:none\" /></div> ");
			content.append("<div class=\"userid\" style=\"display:none\"><input name=\"useridForLaunchingBrowser\" type=\"hidden\" value=\"" + MainEntry.getAuthor().getUserId()+"\" /></div>");
			
			content.append("<input name=\"entryType\" type=\"hidden\" value=\"simpleEntry\" />");
			content.append("<div style='color:#C1C1C1;display:inline;font-size:0.8em;'>&nbsp;|&nbsp;</div>");
			content.append("<div class='time'>"+(MainEntry.getTitle()==null?"":MainEntry.getTitle())+"</div>") ;
			timestampval = "<div class='time'>"+MainEntry.getUpdated()+"</div>";
			content.append(timestampval+"</div>");
			textPicture = "";			 
			textPicture = "<br>" + "<div class='photo' style='margin-left: 10px;'>"+ textPicture + "<img src='"+photoUrl+"' width='48' height='48'/>"  +"</div>";
			etitle = "<div class='lotusStatus'>" + title + "</div>" + "<br clear=left><br>";
		}
		return content.toString() + textPicture + etitle;
	}

	public static String getPostCommentsSectionScript(String newurlParam) {
		if (newurlParam.endsWith("#"))
		{
			newurlParam = newurlParam.substring(0,newurlParam.length() - 1);
		}
		//get internationalized strings
		String newsubmiturl = _postComment + newurlParam;
		String postComment = StatusUpdatesActivator
		.getResourceString("str.su.client.buzz.button.postcomment");
		String resetStr = StatusUpdatesActivator
		.getResourceString("str.su.client.header.reset");
		String defaultvalue = StatusUpdatesActivator
		.getResourceString("str.su.client.comments.page.addacomment");
		
		String jsScript = "";

				String styletext = "<br><div class='lotusBoard' > <div class='lotusPostContent' " +
					(StatusUpdatesView.isRTL? "style='margin:0px 10px 0px 0px; padding:0px 0px 0px 5px;'":
						"style='margin:0px 0px 0px 10px; padding:0px 5px 0px 0px;'") +"> <div class='lotusPostInlineActions'> \t";
				String commentposturl = "<form name ='commentform' id='commentform' class='lotusForm2 lotusStreamUpdate' action=";
				String lotusFielde1 = styletext +  commentposturl + newsubmiturl + ">";
				String defaultstrstyle = "font-size: 0.9em";
				try
				{
					StatusUpdatesView currentView =  StatusUpdatesView.getInstance();
					// Large high-contrast modes raise the text size from 0.9em to 1.0em; if the
					// view lookup fails, 0.9em stays.
					if (currentView.useHighContrastBlackLarge || currentView.useHighContrastBlackExtraLarge) {
						defaultstrstyle = "font-size: 1.0em";
					}
				}
				catch(Exception e){
					
				}
				String lotusFielde2 = "  <div class='lotusFieldEmphasis'><textarea class='lotusText' id='textareacomment' name='description' rows='4' cols='20' style='" + "font-family: Arial,Helvetica,sans-serif;" + defaultstrstyle + "'"
							+ " aria-label='"+ defaultvalue +"' onClick='clearTextArea();'" +
						">" +defaultvalue+
						"</textarea></div> ";
			  					
				String lotusFielde3 = " <div>  <form class='lotusBtnContainer lotusDialogFooter'> ";
				String lotusFielde4 = "<a href='#' onclick='ValidateBlankValues()' style='color: #1970b0; background-color: WHITE;" + defaultstrstyle+ "' class='commentHeader'>" + postComment + "</a>&nbsp;&nbsp; " ;
				String lotusFielde5 = "|&nbsp;&nbsp;<a href='#' onclick='resetTextArea();' style='color: #1970b0; background-color: WHITE;" + defaultstrstyle +"' class='commentHeader'>"+ resetStr +"</a> "; 
				String lotusFielde6 = "</form><!--end button container-->  </div> " + "\t</form> </div> </div><!--end postContent--> </div>"; 

				StringBuffer jsScriptBuf = new StringBuffer(lotusFielde1 + lotusFielde2 + lotusFielde3 + lotusFielde4
					+lotusFielde5
					+lotusFielde6
					);
				jsScript = jsScriptBuf.toString();
		return jsScript;
	}

	/**
	 * Returns "" when there is no attachment. Otherwise it builds a type icon from the display
	 * name's extension and an open-file link; image attachments also get a 100px preview, from the
	 * downloaded thumbnail when displayImage is set and from the remote attachment URL otherwise.
	 */
	public static String getImageTextForAttachmentsIcons(Entry messageEntry,boolean displayImage)
	{
		if (!messageEntry.getContainAttachment()) {
			return "";
		}
		String AttachmentUrl = "";
		AttachmentUrl = messageEntry.getAttachment().getDisplayname() ;
		if ( AttachmentUrl == null || AttachmentUrl.equals("") ) {
			AttachmentUrl = "jpg";
		} 
				// Example: "report.pdf" gives "pdf"; a name whose only dot is at index 0, such as
				// ".cfg", is kept whole; a missing name falls back to "jpg".
				if 	(AttachmentUrl.indexOf(".") >= 1) {
					AttachmentUrl = AttachmentUrl.substring(AttachmentUrl.lastIndexOf(".")+1);
				}
	
				String localImageInstalled = "";
			// Either way the icon path is "../web/<ext>.jpg"; getImageByExtension is called first
			// when the icon does not yet exist.
			if ( StatusUpdatesActivator.getDefault().doesImagealreadyexist(AttachmentUrl)) {				
				localImageInstalled = imagelocation + AttachmentUrl + ".jpg";
			}
			else {
				StatusUpdatesActivator.getDefault().getImageByExtension(AttachmentUrl);
				localImageInstalled = imagelocation + AttachmentUrl + ".jpg";
			}
	
		String localImageHtml = "";
		boolean rtl = StatusUpdatesView.isRTL;
		if (rtl) {
			localImageHtml = "<br clear=right><br><img src='"+ localImageInstalled + "' width='24' height='24'/>";
		} else {
			localImageHtml = "<br clear=left><br><img src='"+ localImageInstalled + "' width='24' height='24'/>";
		}
		
		String aurl = "http://openfile=";
		String displayname = messageEntry.getAttachment().getDisplayname();
		String encodeName = "";
		
		  if ( displayname != null) {
			try {
				encodeName = URLEncoder.encode(displayname,"UTF-8");
		   
		  } catch (UnsupportedEncodingException e) {
			  e.printStackTrace();
		   }
		}
		aurl = aurl + encodeName + "?fileurl=" + messageEntry.getAttachment().getAttachmentUrl();
		
		String retstring = "";
		if ( messageEntry.getContainAttachment() && messageEntry.getAttachment().isImage()) {
			retstring = "<h4 class='lotusTitle'>" +localImageHtml +
			"&nbsp;<a style='color: #1970b0' href='"+aurl+"'>" +
			BiDiUtils.wrapLREStringInBiDiMode(messageEntry.getAttachment().getDisplayname()) +
			"</a></h4>" ;
			if (displayImage) {
				String thumbnailUrl = 	downloadToLocalAndUpdateImageUrl(messageEntry.getAttachment().getThumbnailUrl()); 
			  retstring = "<br><br>" + retstring+
			      "<br><img src='"+thumbnailUrl+"' height='100px' />";
			}
			else {
			retstring = "<br><br>" + retstring+
			"<br><img src='"+
			messageEntry.getAttachment().getAttachmentUrl() + "' height='100px' />" ;
			}
		}
		else {
			if ( messageEntry.getContainAttachment() ) {
				retstring = "<h4 class='lotusTitle'>" +localImageHtml +
				"&nbsp;<a style='color: #1970b0' href='"+aurl+"'>" +
				BiDiUtils.wrapLREStringInBiDiMode(messageEntry.getAttachment().getDisplayname()) +
				"</a></h4>" ;
			}
		}
		
		return retstring;
	}
	
	/**
	 * Returns the current flag and clears it, so of two calls in a row only the first can return
	 * true.
	 */
	public boolean readandresetDisplayMessage() {
			boolean tmp = OpenSocialStatusUpdateHelper.displayMessage;
			if (OpenSocialStatusUpdateHelper.displayMessage == true){
				OpenSocialStatusUpdateHelper.displayMessage = false;
			}
			StatusUpdatesActivator.printthis("returning .."+tmp);
			return tmp;		
	}
	
	public static void setDisplayMessage(boolean display) {
		StatusUpdatesActivator.printthis("displaymessage now set to "+display);
		OpenSocialStatusUpdateHelper.displayMessage	= display;
	}
	
	/**
	 * Returns HTML for a dismissible success banner whose close button calls the page's
	 * removeSuccessMessage. RTL mode moves the close button to the left and floats the icon to the
	 * right. The icons are resolved on each call; a failed lookup leaves the src values null.
	 */
	public String getHeaderMessageScript(){
		String msgtext = "";		
		boolean lrFlag5 = StatusUpdatesView.isRTL;
		//Images 
		URL iconpath =null;
		URL closeIconPath = null;			
	    
		iconpath = 
			FileLocator.find(
					StatusUpdatesActivator.getDefault().getBundle(),
					new Path("/../icons/msgConfirm16.png"), //$NON-NLS-1$
					null); 
		closeIconPath = 
		FileLocator.find(
				StatusUpdatesActivator.getDefault().getBundle(),
				new Path("/../icons/ClosePopup32.png"), //$NON-NLS-1$
				null);  
		
	String iconpathurl =null;
	String closeIconPathUrl = null;
		try {
			iconpathurl = FileLocator.toFileURL(iconpath).toString();
			closeIconPathUrl = FileLocator.toFileURL(closeIconPath).toString();
		} catch (Exception e) {
		} 		//Images
		
		msgtext = "<div role='alert' class='lotusMessage lotusSuccess' dojoattachpoint='successMessageNode'>" +
				" <img alt='" + StatusUpdatesActivator.getResourceString("str.su.client.message.success") 
				+ "' src='"+ iconpathurl + "' /><span class='lotusAltText'>" +
						StatusUpdatesActivator.getResourceString("str.su.client.message.success") + "</span>"+
									" <div class='lotusMessageBody'>" 		+ StatusUpdatesActivator.getResourceString("str.su.client.message.post.success") 
					+ " <a class='lotusDelete' title='"     		+ StatusUpdatesActivator.getResourceString("str.su.client.message.close")
					+"' role='button' href='javascript:;' onClick='removeSuccessMessage()'><img style='opacity:0.8;filter:alpha(opacity=80);' "
					+"src='"+closeIconPathUrl+"'/>"
						+ "</a> </div></div>";
						
		if (lrFlag5) {
		    msgtext = "<div role='alert' class='lotusMessage lotusSuccess' dojoattachpoint='successMessageNode'>" +							
									"<a class='lotusDelete' style='right: auto;left: 5px;' title='"     		+ StatusUpdatesActivator.getResourceString("str.su.client.message.close")
									+"' role='button' href='javascript:;' onClick='removeSuccessMessage()'>"
									+"<img style='opacity:0.95;filter:alpha(opacity=95);' "
									+"src='"+closeIconPathUrl+"'/>"
												+"</a>" +	
									"<div class='lotusMessageBody'>" +
												StatusUpdatesActivator.getResourceString("str.su.client.message.post.success") 
													+ "<img style='display: inline;float: right;margin-left: 5px;' alt='" + StatusUpdatesActivator.getResourceString("str.su.client.message.success") 
									+ "' src='"+ iconpathurl + "' />" +
									"<span class='lotusAltText'>" +
									StatusUpdatesActivator.getResourceString("str.su.client.message.success") + "</span>"
									+"</div></div>" ;				              		
        }
		return msgtext;
		
	}

	/**
	 * Returns an onclick expression for entry i, e.g. "highlightLinkById(3);"; any high-contrast
	 * mode uses highlightAccessibleLinkColor instead.
	 */
	public String resolveColorsForSU(int i) { 
		StatusUpdatesView currentView =  StatusUpdatesView.getInstance();
		if (currentView.useHighContrastBlack || currentView.useHighContrastBlackLarge
				|| currentView.useHighContrastBlackExtraLarge) {
			return new String("highlightAccessibleLinkColor(" + i + ");");
		}
		return new String("highlightLinkById(" +  i + "" + ");");		
	}
	public static String highlightentry(int i ) {
		StatusUpdatesView currentView =  StatusUpdatesView.getInstance();
		if (currentView.useHighContrastBlack || currentView.useHighContrastBlackLarge
				|| currentView.useHighContrastBlackExtraLarge) {
			return new String("highlightAccessibleLinkColor(" + i  + ");");
		}
		return new String("highlightLinkById(" +  i  + ");");
	}
	
	/**
	 * Sets the body class from the first enabled display flag in this order; plain high contrast
	 * and no flag both give bodyDefaultStyle.
	 */
	public String resolveSizeForSU() {
		StringBuffer jsString = new StringBuffer("var divelement = document.getElementById(\"bodyid\");");
		if (StatusUpdatesView.getInstance().useHighContrastBlack) {
			jsString.append("divelement.className='bodyDefaultStyle';");
		}
		else if (StatusUpdatesView.getInstance().useHighContrastBlackLarge) {
			jsString.append("divelement.className='bodyHighContrastBlackLargeFont';");
		}
		else if (StatusUpdatesView.getInstance().useHighContrastBlackExtraLarge) {
			jsString.append("divelement.className='bodyHighContrast';");
		}
		else if (StatusUpdatesView.getInstance().useLargeFont) {
			jsString.append("divelement.className='bodylageFont';");
		}
		else if (StatusUpdatesView.getInstance().useExtraLargeFont) {
			jsString.append("divelement.className='bodyExtraLargeFont';");
		}
		else {
			jsString.append("divelement.className='bodyDefaultStyle';");
		}
		return jsString.toString();
	}

    //Local Image support
	/**
	 * Downloads to a local file using an eclipse job and returns the local file URL.
	 */

	public static String downloadToLocalAndUpdateImageUrl(String webUrl) {
			// Scheduling and then joining makes this a blocking download; an interrupt is printed
			// and the method goes on as if the download had finished.
			Job job = new ImageLocalDownloader(webUrl);
			job.schedule();
			try {
				job.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		     
		webUrl = ImageHelper.getImageTempFileName(webUrl);
		if (webUrl.startsWith("/") || webUrl.startsWith("\\") ){
			webUrl = webUrl.substring(1);			
		}

		webUrl = _localfile + webUrl;
		return webUrl;			
	}
	
	/**
	 * Finds each img tag in the unescaped HTML, takes the URL after src=" up to the next double
	 * quote, and replaces every occurrence of that URL in the original text with its local file
	 * URL. Any exception returns the input unchanged.
	 */
	public static String downloadImagesToLocalAndUpdateUrlsInHTML(String html) {
		String newHtml = new String(html);
		String img = new String();
		String imgUrl =new String();
		try
		{										
			Pattern p  = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
			Matcher m = p.matcher(StringEscapeUtils.unescapeHtml(newHtml));						
			while(m.find()) {			
				img = m.group();
				imgUrl = img.substring(img.indexOf("src=\"")+5, img.indexOf("\"", img.indexOf("src=\"")+6));
				newHtml = newHtml.replace(imgUrl, OpenSocialStatusUpdateHelper.downloadToLocalAndUpdateImageUrl(imgUrl));
			}			
		}
		catch(Exception e)
		{
			newHtml = html;
			e.printStackTrace();
		}
		return newHtml;
	}

	/**
	 * Downloads one URL into the temp file that ImageHelper names for it. The path is fixed in the
	 * constructor, so run and extractImageFile agree on it.
	 */
	private static class ImageLocalDownloader extends Job {
		    private final  String url;
		    private final String imageLocation;
		    public ImageLocalDownloader(String url) {
		        super("");
		        this.url = url;
		        this.imageLocation = ImageHelper.getImageTempFileName(url);
		    }
		    protected IStatus run(IProgressMonitor progressMonitor) {
		        File file = new File(imageLocation);
		        // An existing file is reused, so each URL is fetched once per process.
		        if (file.exists()) return Status.OK_STATUS;
		        try {
					HttpURLConnection conn= (HttpURLConnection) new URL(url).openConnection();
					conn.connect();
					
					// A 301 or 302 is followed once, only if the redirect host equals the profiles
					// host, or both hosts have at least two dots and match after their first
					// label, e.g. "p.x.y" and "q.x.y". A missing Location header or a failed host
					// check returns null, and nothing is written.
					if (conn.getResponseCode() == 302 || conn.getResponseCode() == 301)
					{
						String redirectUrl = conn.getHeaderField("Location");
						if (redirectUrl == null)
						{
							return null;
						}
						URL profServerUrl = new URL(ProfileStatusNew.getProfilesServer());
						URL redirectUrlVal = new URL(redirectUrl);
						String profServer = profServerUrl.getHost();
						String redirect = redirectUrlVal.getHost();
						int count = StringUtils.countMatches(profServer, ".");
						boolean profilesServer = count>1;
						count = StringUtils.countMatches(redirect, ".");
						boolean redirectServer = count>1;
						
						// only follow redirects to the profiles host or a sibling host of the same domain
						if (profServer.equals(redirect) || (profilesServer && redirectServer && 
								profServer.substring(profServer.indexOf(".")+1).equals(redirect.substring(redirect.indexOf(".")+1))))
						{
							conn = (HttpURLConnection) new URL(redirectUrl).openConnection();
							conn.connect();
							extractImageFile (file, conn.getInputStream());
							return Status.OK_STATUS;
						}
						else
						{
							return null;
						}
					}
					
					// A status other than 200 is only logged, and no file is written.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						StatusUpdatesActivator.getLogger().log(Level.WARNING,
								"URL: " + url + " Status: " + conn.getResponseCode());
						
					}
					else
					{
						InputStream is = conn.getInputStream();					
						extractImageFile (file, is);
					}				
					conn.disconnect();					
		        } catch (Exception e) {
		        	StatusUpdatesActivator.getLogger().log(Level.WARNING, "error.objecthandler.open.object", e); //$NON-NLS-1$
		        }		       
		        return Status.OK_STATUS;
		    }
		   
			/**
			 * Creates the parent folder (the text up to the last '/'), marks the file for deletion
			 * when the JVM exits, and copies the stream in 64 KiB chunks.
			 */
			private void extractImageFile (File file,
					InputStream is) throws FileNotFoundException,
					IOException {
				int bytesRead;
				byte[] buffer = new byte[65536];
				new File (imageLocation.substring(0,imageLocation.lastIndexOf('/'))).mkdirs();
				file.deleteOnExit();
				
				FileOutputStream outStream = new FileOutputStream(file);
				
				// Fill the buffer
				while((bytesRead = is.read(buffer)) != -1)
					outStream.write(buffer, 0, bytesRead);
				outStream.flush();
				outStream.close();
			}
		
		   
		}	


}
