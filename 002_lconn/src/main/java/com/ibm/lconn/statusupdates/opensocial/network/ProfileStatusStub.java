/*
 * Wraps ProfileStatusNew for profile status operations and turns JSON feeds from the server into
 * model objects. Most methods pass their arguments straight through. getJsonStatusUpdate picks a
 * feed URL from the user id and the feed name currently selected in StatusUpdatesView, adds an
 * updatedBefore parameter for pages after the first, fetches the feed and hands the text to
 * ConnectionsNetworkUpdatesParser. The other fetch methods follow the same
 * read-to-string-then-parse path with their own parsers, sharing convertStreamToString, which
 * reads a whole stream as UTF-8 and closes it.
 */
package com.ibm.lconn.statusupdates.opensocial.network;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.exception.DisconnectException;
import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Entry;
import com.ibm.lconn.statusupdates.opensocial.parser.ConnectionsEntryNetworkUpdatesParser;
import com.ibm.lconn.statusupdates.opensocial.parser.ConnectionsNetworkUpdatesParser;
import com.ibm.lconn.statusupdates.opensocial.parser.EntryRecommendInfoParser;
import com.ibm.lconn.statusupdates.opensocial.parser.OpenSocialCommentsParser;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.logging.Level;

public class ProfileStatusStub {

	/**
	 * Returns true if ProfileStatusNew is enabled.
	 * 
	 * @return true iff ProfileStatusNew is enabled.
	 */
	public boolean isEnabled() {
		return ProfileStatusNew.isEnabled();
	}

	/**
	 * Set the text for the status message on the server.
	 */
	public boolean setStatus(String message) {
		return ProfileStatusNew.setStatus(message);
	}

	public static String getProfilesUrl(String userId) {
		return ProfileStatusNew.getProfilesUrl(userId);
	}

	public static String getAllUrl() {
		return ProfileStatusNew.getAllUrl();
	}

	public static String getBuzzUrl() {
		return ProfileStatusNew.getBuzzUrl();
	}

	public static String getMyNetworkUrl() {
		return ProfileStatusNew.getMyNetworkUrl();
	}

	public static void clearStatus() {
		ProfileStatusNew.clearStatus();
	}

	public static String getImageUrl(String userId) {
		return ProfileStatusNew.getImageUrl(userId);
	}

	public static InputStream getFeed(String url) {
		return ProfileStatusNew.getFeed(url);
	}

	public static String getStatusUpdate(String url) {
		return ProfileStatusNew.getStatusUpdate(url);
	}

	public static InputStream getBuzz() {
		return ProfileStatusNew.getBuzz();
	}

	public static InputStream getMyNetwork() {
		return ProfileStatusNew.getMyNetwork();
	}

	public static boolean postComment(String m_userid, String message) {
		return ProfileStatusNew.postComment(m_userid, message);
	}

	public static void deleteStatusMessage(String message) {

		ProfileStatusNew.deleteStatusMessage(message);
	}

	public static void setUserid(String userid, String message) {
		ProfileStatusNew.setUserid(userid, message);
	}

	public static String getMyStatusUpdate() {
		return ProfileStatusNew.getMyStatusUpdate();
	}

	public static String getMyStatusUpdateTimestamp() {
		return ProfileStatusNew.getMyStatusUpdateTimestamp();
	}

	public static String getPeopleIAmFollowingUrl() {
		return ProfileStatusNew.getPeopleIAmFollowingUrl();
	}

	public static InputStream getPeopleIAmFollowing() {
		return ProfileStatusNew.getPeopleIAmFollowing();
	}

	/**
	 * userid must be non-null. count only marks the page: 1 or less fetches the first page, and
	 * anything larger adds updatedBefore with the given updated value. The log text calls count
	 * "startindex".
	 */
	public static ArrayList getJsonStatusUpdate(String userid, int count,
			String updated) {

		// Guarded by isLoggable so the message string is built only when INFO is enabled.
		if (StatusUpdatesActivator.getLogger()
				.isLoggable(Level.INFO))
			StatusUpdatesActivator
					.getLogger()
					.log(Level.INFO,
							"getJsonStatusUpdate userid "
									+ userid + "startindex " + count);

		InputStream in = null;
		String networkUrl = "";
		// The view's current feed name decides the branch below. It must be non-null, since equals
		// and equalsIgnoreCase are called on it.
		String mimetypefilter = StatusUpdatesView.getInstance()
				.getCurrentFeedName();

		StatusUpdatesActivator.printthis("userid " + userid + mimetypefilter + " startindex" + count);

		// Branches are tried in order. An empty userid with an empty or status-updates feed name
		// gets all status updates. The discover and my-network names match whatever the userid is.
		// Any other name with an empty userid goes through the label sets below. A non-empty
		// userid otherwise gets that user's network feed.
		if (userid.equals("")
				&& (mimetypefilter.equals("") || mimetypefilter
						.equals(Activator.getResourceString("str.statusupdates")))) {
			// getting status updates

			networkUrl = ProfileStatusNew.getAllStatusUpdatesUrl();

			if (count > 1)
				networkUrl = getStartIndex(networkUrl, count, updated);

		} else if (mimetypefilter
				.equals(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.discover"))) {

			// getting discover feed

			networkUrl = ProfileStatusNew.getAllUpdatesUrl();

			if (count > 1)
				networkUrl = getStartIndex(networkUrl, count, updated);

		} else if (mimetypefilter
				.equalsIgnoreCase(StatusUpdatesActivator.getResourceString("str.su.client.dropdownmenu.OS.mynetwork"))) {
			// getting the user's network feed

			networkUrl = ProfileStatusNew.getJsonNetworkUrlBasedOnUserid(userid);

			if (count > 1)
				networkUrl = getStartIndex(networkUrl, count, updated);

		} else if (userid.equals("")) {

			
			// The three label sets differ by trailing spaces, and the full name, spaces included,
			// is passed on to ProfileStatusNew. For a communities label "Communities":
			// "Communities " picks the discover filter URL, "Communities" picks the following
			// filter URL, and "Communities  " with two spaces picks the status-update filter URL.
			// For the all label, two spaces pick the following filter and no space picks the
			// status-update filter.
			if (mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.all") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.statusupdates") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.activities") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.blogs") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.bookmarks") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.communities") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.files") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.forums") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.profiles") + " ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.wikis") + " ")) {
				networkUrl = ProfileStatusNew.getDiscoverFilterURL(mimetypefilter);

				if (count > 1)
					networkUrl = getStartIndex(networkUrl, count, updated);

			} else if (mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.all") + "  ")
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.statusupdates"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.activities"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.blogs"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.bookmarks"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.communities"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.files"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.forums"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.people"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.wikis"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.tags"))) {
				networkUrl = ProfileStatusNew.getFollowingFilterURL(mimetypefilter);

				if (count > 1)
					networkUrl = getStartIndex(networkUrl, count, updated);
			} else if (mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.all"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.mynetworkandpeople"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.mynetwork"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.peopleifollow"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.myupdates"))
					|| mimetypefilter.equalsIgnoreCase(Activator.getResourceString("str.communities") + "  ")) {
				networkUrl = ProfileStatusNew.getSUFilterURL(mimetypefilter);
				if (count > 1)
					networkUrl = getStartIndex(networkUrl, count, updated);
			}
		}else {

			// network feed for the given user id

			networkUrl = ProfileStatusNew.getJsonNetworkUrlBasedOnUserid(userid);

			if (count > 1)
				networkUrl = getStartIndex(networkUrl, count, updated);

		}

		// If no label matched, networkUrl is still the empty string here, and that empty string is
		// what gets logged and fetched.
		StatusUpdatesActivator.printthis("network url ... " + networkUrl);
		if (StatusUpdatesActivator.getLogger().isLoggable(
				Level.INFO))
			StatusUpdatesActivator
			.getLogger()
			.log(Level.INFO,
					"getJsonStatusUpdate network url  " + networkUrl);

		// On DisconnectException the stream stays null and the view shows its server-connection
		// message. The method carries on: convertStreamToString returns null for the null stream,
		// so an empty list is returned.
		try {
			in = ProfileStatusNew.getJsonStatusUpdate(networkUrl);
		} catch (DisconnectException dex) {

			// which means user is disconnect because of this url failed to send
			// request

			if (StatusUpdatesActivator.getLogger().isLoggable(
					Level.INFO))
				StatusUpdatesActivator
				.getLogger()
				.log(Level.INFO,
						"getJsonStatusUpdate disconnecting from SU sidebar because this url failed : "
								+ networkUrl);

			// setting status updates based no connection to server
			StatusUpdatesView.getInstance().setText(StatusUpdatesView.getInstance()
			.getErrorMessageDueToServerConnection(), false, true);
		}

		String jstring = convertStreamToString(in);

		ArrayList entList = null;

		// A null string, from any read failure, gives an empty list rather than null.
		if (jstring != null) {
			ConnectionsNetworkUpdatesParser json = new ConnectionsNetworkUpdatesParser();
			entList = json.parseJson(jstring);
		} else {
			entList = new ArrayList(0);
		}

		return entList;
	}

	public static String convertStreamToString(InputStream is) {
		try {
			// 65536 chars is both the writer's starting capacity and the size of each read. The
			// loop reads until -1, so longer streams are still read in full.
			int numberOfChars = 65536;
			Writer writer = new StringWriter(numberOfChars);
			char[] buffer = new char[numberOfChars];
			// A null stream makes the InputStreamReader constructor throw NullPointerException,
			// which the catch below turns into null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			writer.flush();
			reader.close();
     return writer.toString();
		} catch (Exception ioex) {
			// Any exception, including an unsupported charset or a read error, returns null;
			// getJsonStatusUpdate treats that as no entries.
			return null;
		} finally {
			// The stream is closed on both the success and failure paths. On success reader.close
			// has already closed it, and any exception from this second close is ignored.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static Entry getRecommendInfoForEntry(String entryid) {
		StatusUpdatesActivator.printthis("getRecommendInfoForEntry called for entry" + entryid);
		InputStream in = ProfileStatusNew.getRecommendInfoForEntry(entryid);
		// The string from convertStreamToString goes to EntryRecommendInfoParser without a null
		// check, so a read failure hands the parser null.
		String jstring = convertStreamToString(in);
		EntryRecommendInfoParser json = new EntryRecommendInfoParser();
		return json.parseJson(jstring);
	}

	public static ArrayList getJsonCommentsForEntry(String commenturl) {
		ArrayList list = null;
		InputStream in = ProfileStatusNew.getJsonComments(commenturl);
		// Same read-then-parse steps as getRecommendInfoForEntry, here with
		// OpenSocialCommentsParser and the same lack of a null check.
		String jstring = convertStreamToString(in);

		OpenSocialCommentsParser json = new OpenSocialCommentsParser();
		list = json.parseJson(jstring);

		return list;
	}

	public static Entry getEntryDetails(String entryurl) {
		InputStream in = ProfileStatusNew.getEntryDetails(entryurl);
		// Same read-then-parse steps again, with ConnectionsEntryNetworkUpdatesParser.
		String jstring = convertStreamToString(in);
		ConnectionsEntryNetworkUpdatesParser json = new ConnectionsEntryNetworkUpdatesParser();
		return json.parseJson(jstring);
	}

	/**
	 * Appends updatedBefore, joining with & when the URL already contains ? and with ? otherwise.
	 * For "feed?ps=10", count 2 and updated "X", the result is "feed?ps=10&updatedBefore=X". The
	 * value is appended as given, so a null updated becomes the text "null". A count of 1 or less
	 * returns the URL unchanged.
	 */
	public static String getStartIndex(String url, int count, String updated) {

		if (count > 1) {
			if (url.contains("?"))
				url = url.concat("&updatedBefore=" + updated);
			else
				url = url.concat("?updatedBefore=" + updated);

		}

		return url;
	}
}
