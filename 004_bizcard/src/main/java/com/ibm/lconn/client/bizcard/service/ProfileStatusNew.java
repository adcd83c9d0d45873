package com.ibm.lconn.client.bizcard.service;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.exception.AuthorizationException;
import com.ibm.lconn.client.base.exception.DisconnectException;
import com.ibm.lconn.client.base.exception.GenericException;
import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

/**
 * The status updates of the signed-in user and the people and communities around them, as the
 * status updates sidebar reads and writes them: the Profiles (version 3) status and board feeds,
 * the OpenSocial (version 4) activity streams and micro-blog (post, comment, like, delete), the
 * profile and community search and the Files upload. All requests go to the service accounts
 * that the service discovery made, signed in as the Profiles user (or with the OAuth token).
 */
public class ProfileStatusNew {

	/** The server's version, four parts ("4.0.0.0"); read from the service configuration. */
	public static String _serverVersion = null;

	private static final String COMMUNITY_PREFIX = "urn:lsid:lconn.ibm.com:communities.community:";

	/** The people whose board the version 3 feeds show ("userid", "email" or "key"). */
	private static String _useridType = null;
	private static String _userid = null;
	private static MemberProfile _member = null;

	private static Logger getLogger() {
		return Logger.getLogger(ProfileStatusNew.class.getName());
	}

	// ---- servers

	private static String getServer(String service) {
		Account account = AccountsHelper.getDefault().getAccountByName(service);
		String server = account == null ? null : account.getProperty("server");
		if (server != null && server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		return server;
	}

	public static String getProfilesServer() {
		String server = ProfileService.getInstance().getBaseUrl();
		return server != null && server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}

	public static String getCommunitiesUrl() {
		return getServer("communities");
	}

	public static String getFilesUrl() {
		return getServer("files");
	}

	public static String getHomeUrl() {
		return getServer("homepage");
	}

	/** The OpenSocial server; throws when its account is missing. */
	public static String getOpenSocialUrl() {
		String server = getServer("opensocial");
		if (server == null)
			throw new IllegalStateException("no opensocial account");
		return server;
	}

	public static boolean checkifConnectionsAccountExist() {
		return AccountsHelper.getDefault().isConnectionsAccountAvailable() && getProfilesServer() != null;
	}

	public static boolean isEnabled() {
		return getProfilesServer() != null;
	}

	// ---- versions

	/** The version the service configuration's generator names ("4.0.0.0"), or null. */
	public static String getServerVersionFromConfig() {
		String url = ServiceFeedUtil.getServiceFeedUrl("");
		if (url == null)
			return null;
		ServerVersionHandler handler = new ServerVersionHandler();
		try (InputStream in = request("GET", url, null, null)) {
			newParser().parse(in, handler);
		} catch (Exception e) {
			getLogger().log(Level.FINE, url, e);
			return null;
		}
		if (handler.getServerVersion() != null)
			_serverVersion = handler.getServerVersion();
		return handler.getServerVersion();
	}

	public static String getLCServerVersion() {
		if (_serverVersion == null)
			getServerVersionFromConfig();
		return _serverVersion;
	}

	// ---- the signed-in member and other people

	public static MemberProfile getMember() {
		if (_member == null)
			_member = getMember(null);
		return _member;
	}

	/** The profile of the user (null: the signed-in user), or null. */
	public static MemberProfile getMember(String userid) {
		String url = getProfilesServer() + "/atom/profileService.do" + (userid == null ? "" : "?userid=" + encode(userid));
		try (InputStream in = request("GET", url, null, null)) {
			MemberProfile member = new MemberProfileParser().parse(in, new URL(url));
			return member == null || member.getMemberId() == null ? null : member;
		} catch (Exception e) {
			getLogger().log(Level.FINE, url, e);
			return null;
		}
	}

	/** Reads the server's version again and forgets the signed-in member (true: read it again now). */
	public static void refresh(boolean reload) {
		_member = null;
		getServerVersionFromConfig();
		if (reload)
			getMember();
	}

	public static void setUserid(String useridType, String userid) {
		_useridType = useridType;
		_userid = userid;
	}

	private static String subjectQuery() {
		if (_userid != null && _userid.length() > 0)
			return (_useridType == null ? "userid" : _useridType) + "=" + encode(_userid);
		MemberProfile me = getMember();
		return me == null ? "" : "userid=" + encode(me.getMemberId());
	}

	public static String getImageUrl(String user) {
		return getProfilesServer() + "/photo.do?userid=" + encode(user);
	}

	public static String getProfilesUrl(String userId) {
		return getProfilesServer() + "/html/profileView.do?userid=" + encode(userId);
	}

	// ---- Profiles (version 3): status and board

	public static String getAllUrl() {
		return getProfilesServer() + "/atom/mv/theboard/entries/all.do";
	}

	public static String getBuzzUrl() {
		return getProfilesServer() + "/atom/mv/theboard/entries.do?" + subjectQuery();
	}

	public static String getMyNetworkUrl() {
		return getProfilesServer() + "/atom/mv/theboard/entries/related.do?" + subjectQuery();
	}

	public static String getPeopleIAmFollowingUrl() {
		return getProfilesServer() + "/atom/stories/statusupdates?source=following";
	}

	/** The feed at the URL (signed in), or null when it cannot be read. */
	public static InputStream getFeed(String url) {
		try {
			return request("GET", url, null, null);
		} catch (Exception e) {
			getLogger().log(Level.FINE, url, e);
			return null;
		}
	}

	public static InputStream getBuzz() {
		return getFeed(getBuzzUrl());
	}

	public static InputStream getMyNetwork() {
		return getFeed(getMyNetworkUrl());
	}

	public static InputStream getPeopleIAmFollowing() {
		return getFeed(getPeopleIAmFollowingUrl());
	}

	private static String statusUrl() {
		MemberProfile me = getMember();
		return getProfilesServer() + "/atom/mv/thebuzz/entry/status.do" + (me == null ? "" : "?userid=" + encode(me.getMemberId()));
	}

	private static StatusHandler readStatus(String url) {
		StatusHandler handler = new StatusHandler();
		try (InputStream in = request("GET", url, null, null)) {
			newParser().parse(in, handler);
		} catch (Exception e) {
			getLogger().log(Level.FINE, url, e);
		}
		return handler;
	}

	public static String getMyStatusUpdate() {
		return readStatus(statusUrl()).getContent();
	}

	public static String getMyStatusUpdateTimestamp() {
		return readStatus(statusUrl()).getUpdated();
	}

	/** The text of the status entry at the URL (or of the entry with that id), or null. */
	public static String getStatusUpdate(String statusId) {
		String url = statusId.startsWith("http") ? statusId
				: getProfilesServer() + "/atom/mv/theboard/entry.do?entryId=" + encode(statusId);
		return readStatus(url).getContent();
	}

	public static boolean setStatus(String message) {
		return send("PUT", statusUrl(), atomEntry(message));
	}

	public static void clearStatus() {
		send("DELETE", statusUrl(), null);
	}

	/** Comments on the board entry (its URL or id). */
	public static boolean postComment(String url, String text) {
		String entry = url.startsWith("http") ? url : getProfilesServer() + "/atom/mv/theboard/entry.do?entryId=" + encode(url);
		return send("POST", entry.replace("/entry.do", "/comments.do"), atomEntry(text));
	}

	public static void deleteStatusMessage(String url) {
		send("DELETE", url.startsWith("http") ? url : getProfilesServer() + "/atom/mv/theboard/entry.do?entryId=" + encode(url), null);
	}

	private static String atomEntry(String text) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><entry xmlns=\"http://www.w3.org/2005/Atom\">"
				+ "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"entry\"/><content type=\"text\">"
				+ text.replace("&", "&amp;").replace("<", "&lt;") + "</content></entry>";
	}

	// ---- OpenSocial (version 4): activity streams and micro-blog

	private static String streams() {
		return getOpenSocialUrl() + "/rest/activitystreams/";
	}

	private static String ublog() {
		return getOpenSocialUrl() + "/rest/ublog/";
	}

	/** The status updates of everyone. */
	public static String getAllStatusUpdatesUrl() {
		return streams() + "@me/@all/@status";
	}

	/** Discover: everything public. */
	public static String getAllUpdatesUrl() {
		return streams() + "@public/@all/@all";
	}

	/** The status updates of a person (user id) or of a community (its URN). */
	public static String getJsonNetworkUrlBasedOnUserid(String userid) {
		if (userid == null || userid.length() == 0)
			return streams() + "@me/@friends/@all";
		if (userid.startsWith(COMMUNITY_PREFIX))
			return streams() + userid + "/@all/@all";
		return streams() + userid + "/@involved/@all";
	}

	/** The application of a filter label (the views' menus name filters by label). */
	private static String application(String label) {
		String l = label.trim();
		String[][] apps = { { "str.all", "@all" }, { "str.statusupdates", "@status" }, { "str.activities", "activities" },
				{ "str.blogs", "blogs" }, { "str.bookmarks", "bookmarks" }, { "str.communities", "communities" },
				{ "str.files", "files" }, { "str.forums", "forums" }, { "str.profiles", "profiles" }, { "str.people", "profiles" },
				{ "str.wikis", "wikis" }, { "str.tags", "tags" } };
		for (String[] a : apps)
			if (l.equalsIgnoreCase(com.ibm.lconn.client.base.Activator.getResourceString(a[0])))
				return a[1];
		return "@all";
	}

	public static String getDiscoverFilterURL(String label) {
		return streams() + "@public/@all/" + application(label);
	}

	public static String getFollowingFilterURL(String label) {
		return streams() + "@me/@following/" + application(label);
	}

	/** Status updates filtered: all, my network and the people I follow, my network, people I follow, mine, communities. */
	public static String getSUFilterURL(String label) {
		String l = label.trim();
		String group = "@all";
		String app = "@status";
		if (l.equalsIgnoreCase(com.ibm.lconn.client.base.Activator.getResourceString("str.mynetworkandpeople")))
			group = "@friends,@following";
		else if (l.equalsIgnoreCase(com.ibm.lconn.client.base.Activator.getResourceString("str.mynetwork")))
			group = "@friends";
		else if (l.equalsIgnoreCase(com.ibm.lconn.client.base.Activator.getResourceString("str.peopleifollow")))
			group = "@following";
		else if (l.equalsIgnoreCase(com.ibm.lconn.client.base.Activator.getResourceString("str.myupdates")))
			group = "@self";
		else if (l.equalsIgnoreCase(com.ibm.lconn.client.base.Activator.getResourceString("str.communities")))
			app = "communities";
		return streams() + "@me/" + group + "/" + app;
	}

	/** The stream at the URL; a failed request disconnects the sidebar. */
	public static InputStream getJsonStatusUpdate(String url) throws DisconnectException {
		try {
			return request("GET", url, null, null);
		} catch (Exception e) {
			getLogger().log(Level.INFO, url, e);
			throw new DisconnectException();
		}
	}

	/** The micro-blog entry of an id (its URN, URL or bare id, a trailing "/" allowed). */
	private static String entryUrl(String id) {
		String e = id.trim();
		while (e.endsWith("/") || e.endsWith("#"))
			e = e.substring(0, e.length() - 1);
		if (e.contains("/"))
			e = e.substring(e.lastIndexOf('/') + 1);
		if (e.contains(":"))
			e = e.substring(e.lastIndexOf(':') + 1);
		return ublog() + "@me/@all/" + e;
	}

	public static InputStream getRecommendInfoForEntry(String entryId) {
		return getFeed(entryUrl(entryId) + "/likes");
	}

	public static InputStream getJsonComments(String url) {
		return getFeed(entryUrl(url) + "/comments");
	}

	public static InputStream getEntryDetails(String url) {
		return getFeed(entryUrl(url));
	}

	/** Posts the JSON status to "@me", a person (user id) or a community (its URN). */
	public static boolean setJsonStatusUpdate(String json, String target) throws AuthorizationException {
		return post(ublog() + target + "/@all", json);
	}

	public static void postjsoncomments(String json, String entryId) throws AuthorizationException {
		post(entryUrl(entryId) + "/comments", json);
	}

	/** Likes (true) or unlikes the entry. */
	public static void postJsonRecommend(String entryId, boolean like) throws AuthorizationException {
		if (like)
			post(entryUrl(entryId) + "/likes", "{}");
		else if (!send("DELETE", entryUrl(entryId) + "/likes", null))
			throw new AuthorizationException();
	}

	/** Where an entry is deleted: this URL followed by the entry's URN. */
	public static String getDeleteUrl() {
		return ublog() + "@me/@all/";
	}

	private static boolean post(String url, String json) throws AuthorizationException {
		try (InputStream in = request("POST", url, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8))) {
			return true;
		} catch (HttpFailure e) {
			if (e.code == 401 || e.code == 403)
				throw new AuthorizationException();
			getLogger().log(Level.INFO, url, e);
			return false;
		} catch (IOException e) {
			getLogger().log(Level.INFO, url, e);
			return false;
		}
	}

	// ---- search

	public static InputStream searchMatchingProfiles(String text) {
		return getFeed(getProfilesServer() + "/atom/search.do?name=" + encode(text));
	}

	/** Communities matching the text: scope allcommunities, mycommunities or pubcommunities. */
	public static InputStream searchMatchingCommunities(String text, String scope) {
		String which = "mycommunities".equalsIgnoreCase(scope) ? "my" : "pubcommunities".equalsIgnoreCase(scope) ? "public" : "all";
		return getFeed(getCommunitiesUrl() + "/service/atom/communities/" + which + "?search=" + encode(text));
	}

	// ---- files

	public static InputStream getFeedForFiles(String url) {
		return getFeed(AccountsHelper.adjustApiEndpoint(url));
	}

	/** Uploads the file under the name to the library feed at the URL; the answer is the file's entry. */
	public static InputStream postFileByName(String url, String path, String name)
			throws FileNotFoundException, AuthorizationException, GenericException {
		byte[] data;
		try (InputStream in = new FileInputStream(path)) {
			data = in.readAllBytes();
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new GenericException();
		}
		try {
			return request("POST", AccountsHelper.adjustApiEndpoint(url), "application/octet-stream", data, "Slug", encode(name));
		} catch (HttpFailure e) {
			if (e.code == 401 || e.code == 403)
				throw new AuthorizationException();
			throw new GenericException();
		} catch (IOException e) {
			throw new GenericException();
		}
	}

	/** The entry of the file at the URL; null when there is none; "MultipleFilesMatched" when several. */
	public static InputStream getStreamForAlreadyExistingFile(String url) throws FeedException {
		try {
			return request("GET", AccountsHelper.adjustApiEndpoint(url), null, null);
		} catch (HttpFailure e) {
			if (e.body.contains("MultipleFilesMatched"))
				throw new FeedException("MultipleFilesMatched");
			if (e.code == 404)
				return null;
			throw new FeedException(e.getMessage());
		} catch (IOException e) {
			throw new FeedException(e.getMessage());
		}
	}

	// ---- HTTP

	/** A request the server refused: its status and answer. */
	private static class HttpFailure extends IOException {
		private static final long serialVersionUID = 1L;
		final int code;
		final String body;

		HttpFailure(String what, int code, String body) {
			super(what + ": HTTP " + code + " " + body);
			this.code = code;
			this.body = body;
		}
	}

	private static boolean send(String method, String url, String atom) {
		try (InputStream in = request(method, url, "application/atom+xml; charset=UTF-8",
				atom == null ? null : atom.getBytes(StandardCharsets.UTF_8))) {
			return true;
		} catch (IOException e) {
			getLogger().log(Level.INFO, method + " " + url, e);
			return false;
		}
	}

	/**
	 * A request signed in as the Profiles user (basic), or with the OAuth token, with the
	 * headers of the host's network client; the answer, or HttpFailure.
	 */
	private static InputStream request(String method, String url, String type, byte[] body, String... headers) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("User-Agent", NetworkUrlClient.getUserAgent());
		if (AccountsHelper.isOAuth())
			AccountsHelper.addOAuthToken(c);
		else {
			String user = ProfileService.getInstance().getUserName();
			char[] password = ProfileService.getInstance().getPassword();
			if (user != null && password != null)
				c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
						(user + ":" + new String(password)).getBytes(StandardCharsets.UTF_8)));
		}
		for (int i = 0; i + 1 < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		int code = c.getResponseCode();
		if (code >= 400) {
			InputStream err = c.getErrorStream();
			throw new HttpFailure(method + " " + url, code, err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8));
		}
		return code == HttpURLConnection.HTTP_NO_CONTENT ? new ByteArrayInputStream(new byte[0]) : c.getInputStream();
	}

	private static javax.xml.parsers.SAXParser newParser() throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return spf.newSAXParser();
	}

	private static String encode(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
