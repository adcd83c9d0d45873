/*
 * Rebuilds per-service child accounts from the server's service configuration feed, and answers
 * lookups of each service's URL and availability. loadServiceMap fetches the feed through
 * Connector and parses it into a DOM. It hands each entry element to loadServiceUrls, which
 * creates the child accounts through AccountsHelper. The URL getters return the stored server
 * property when present, and otherwise call loadServiceMap once and read the property again. The
 * availability checks only read boolean preferences keyed by service name.
 */
package com.ibm.lconn.client.service.helper;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsXpdAccounts;
import com.ibm.lconn.client.service.Activator;
import com.ibm.lconn.client.service.LCDelegate;
import com.ibm.rcp.accounts.Account;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class attempts to fetch each account's service url, first trying to get
 * it from the local store and if it's not there, it fetches the service url
 * from the server.
 * 
 */
public class ServiceFeedUtil {

	/**
	 * Synchronized on the class, so two reloads started by getters that both find a missing URL
	 * cannot interleave deleting and recreating the service accounts.
	 */
	synchronized public static void loadServiceMap() {
		// Existing service accounts are removed before the enabled check. So a disabled account, a
		// missing URL or a failed fetch leaves no service accounts until the next successful load.
		AccountsHelper.deleteServicesAccounts();
		
		AccountsHelper helpper =  AccountsHelper.getDefault();
		if (!helpper.isAccountEnabled()){
			return; 
		}
		
		// SERVICE_FEED ignores both arguments; null here means the default account has no server
		// name.
		String url = UrlBuilder.SERVICE_FEED.getUrl(0, "");
		if (url == null) {
			// With no feed to read, the stored file size configuration is cleared, so none from an
			// earlier load remains.
			LCDelegate.clearFileSizeConfig();
			return;
		}
		com.ibm.lconn.client.service.helper.Connector connector = new com.ibm.lconn.client.service.helper.Connector(
				url, "|");
		InputStream inputStream = connector.get(url);
		// A null stream leaves nothing to parse, and the file size configuration is cleared as in
		// the missing-URL case.
		if (inputStream == null){
			LCDelegate.clearFileSizeConfig();
			return;
		}

		Document doc = null;

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities or DTDs from the server response
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			doc = dBuilder.parse(new InputSource(inputStream));

			// Each entry element describes one service; getElementsByTagName finds them at any
			// depth, in document order.
			NodeList items = doc.getElementsByTagName("entry");
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				loadServiceUrls(item);
			}
			
			// Persist the server's file size configuration
			LCDelegate.persistFileSizeConfigFromServer();

		} catch (Exception x) {
			// A parse or account failure is only logged. Accounts created for earlier entries
			// stay, and the file size configuration is not persisted on that run.
			Activator.getLogger().log(Level.SEVERE, "error.generic", x);
		} finally {
			try {
				// Runs whether parsing succeeded or not; the null-stream case has already
				// returned, so inputStream is non-null here.
				inputStream.close();
			} catch (IOException e) {
				Activator.getLogger().log(Level.SEVERE, "error.generic", e);
			}
		}

	}
	
	/**
	 * Uses the default account; a null or empty server property triggers one full reload and a
	 * second read, with no further reload.
	 */
	public static String getActivitiesServiceUrl() {
		if(AccountsHelper.getAccount()==null)return null;
		String server = AccountsHelper.getAccount().getProperty("server");
		if (server != null && server.length() != 0
				&& !server.equals("")) {
			return server;
		}
		loadServiceMap();
		return AccountsHelper.getAccount().getProperty("server");
	}

	/**
	 * Scans an entry's children in document order and remembers the latest title. The first link
	 * after a title whose lowercased name is in the service set becomes a child account named by
	 * the title. The next qualifying link becomes one named title plus "_ssl". Links before any
	 * title are skipped because title is still empty. Example: children title "blogs", link A,
	 * link B give accounts blogs→A and blogs_ssl→B, and the loop stops there.
	 */
	private static void loadServiceUrls(Node item) {
		NodeList children = item.getChildNodes();

		boolean firstDone = false;
		boolean secondDone = false;

		String title = "";
		String link = "";
		String title2 = "_ssl";
		for (int i = 0; i < children.getLength() && !secondDone; i++) {
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if (nodeName.equals("title") && !secondDone) {
				title = child.getTextContent();
				title2 = title + "_ssl";
			}
			if (nodeName.equals("link") && !secondDone) {
				NamedNodeMap attributes = child.getAttributes();
				Node hrefNode = attributes.getNamedItem("href");
				String href = hrefNode.getNodeValue();
				if (href.length() > 0 && title.length() > 0) {

					if (!firstDone) {
						// The set is checked with the lowercased title, but the account is created
						// with the title as written.
						if (ConnectionsXpdAccounts.getServiceSet().contains(
								title.toLowerCase())) {
							AccountsHelper.createChildAccount(false, title, href);
							firstDone = true;
						}
					} else {
						// A second link is only considered after a first was accepted. If the
						// "_ssl" name is not in the set, later links keep being tried.
						if (ConnectionsXpdAccounts.getServiceSet().contains(
								title2.toLowerCase())) {
							AccountsHelper.createChildAccount(false, title2, href);
							secondDone = true;
						}
					}
				}
			}
			
		}
	}

	/**
	 * After the reload it calls the non-reloading overload, so a feed that still lacks the URL
	 * yields null instead of another reload. That overload also returns null if the reload removed
	 * the dogear account.
	 */
	public static String getDogearServiceUrl() {
		if(AccountsHelper.getAccount("dogear")==null)return null;
		String server = AccountsHelper.getAccount("dogear").getProperty("server");
		if (server != null && server.length() != 0
				&& !server.equals("")) {
			return server;
		}
		loadServiceMap();
		return getDogearServiceUrl(false);
	}
	
	/**
	 * true delegates to the reloading lookup; false only reads the stored dogear account and gives
	 * null when it is absent.
	 */
	public static String getDogearServiceUrl(boolean useAccountSettings) {
		if (useAccountSettings) {
			return getDogearServiceUrl();
		}
		Account account = AccountsHelper.getAccount("dogear");
		return account == null ? null : account.getProperty("server");
	}
	
	/**
	 * Same true/false split as getDogearServiceUrl(boolean), for the profiles account.
	 */
	public static String getProfilesServiceUrl(boolean useAccountSettings){
		if (useAccountSettings) {
			return getProfilesServiceUrl();
		}
		Account account = AccountsHelper.getAccount("profiles");
		return account == null ? null : account.getProperty("server");
	}
	
	public static String getCommunitiesServiceUrl(boolean useAccountSettings){
		if (useAccountSettings) {
			return getCommunitiesServiceUrl();
		}
		Account account = AccountsHelper.getAccount("communities");
		return account == null ? null : account.getProperty("server");
	}
	
	public static String getBlogServiceUrl(boolean useAccountSettings){
		if (useAccountSettings) {
			return getBlogServiceUrl();
		}
		Account account = AccountsHelper.getAccount("blogs");
		return account == null ? null : account.getProperty("server");
	}
	
	/**
	 * A missing profiles account returns null at once; only an existing account without a server
	 * triggers the reload.
	 */
	public static String getProfilesServiceUrl() {
		if(AccountsHelper.getAccount("profiles")==null)return null;
		String server = AccountsHelper.getAccount("profiles").getProperty("server");
		if (server != null && server.length() != 0
				&& !server.equals("")) {
			return server;
		}
		loadServiceMap();
		return getProfilesServiceUrl(false);
	}

	public static String getCommunitiesServiceUrl() {
		if(AccountsHelper.getAccount("communities")==null)return null;
		String server = AccountsHelper.getAccount("communities").getProperty("server");
		if (server != null && server.length() != 0
				&& !server.equals("")) {
			return server;
		}
		loadServiceMap();
		return getCommunitiesServiceUrl(false);
	}

	public static String getBlogServiceUrl() {
		if(AccountsHelper.getAccount("blogs")==null)return null;
		String server = AccountsHelper.getAccount("blogs").getProperty("server");
		if (server != null && server.length() != 0
				&& !server.equals("")) {
			return server;
		}
		loadServiceMap();
		return getBlogServiceUrl(false);
	}

	/**
	 * Availability comes only from the preference named after the service, whether or not a URL is
	 * stored.
	 */
	public static boolean isProfilesServiceAvailable() {
		return AccountsHelper.getPref().getBoolean(
				"profiles");
	}
	
	public static boolean isBlogsServiceAvailable() {
		return AccountsHelper.getPref().getBoolean(
				"blogs");
	}

	public static boolean isCommunitiesServiceAvailable() {
		return AccountsHelper.getPref().getBoolean(
				"communities");
	}
	
	public static boolean isDogearServiceAvailable() {
		return AccountsHelper.getPref().getBoolean(
				"dogear");
	}
	
	/**
	 * Checks the activities service, falling back to its SSL variant.
	 */
	public static boolean isActivitiesServiceAvailable(){
		boolean answer = AccountsHelper.getPref().getBoolean(
				"activities");
		if (!answer) answer = AccountsHelper.getPref().getBoolean(
				"activities_ssl");
		return answer;
	}
	
	/**
	 * Unlike isActivitiesServiceAvailable, the fallback preference here is "activities_secondary",
	 * not "activities_ssl".
	 */
	public static boolean isActivitiesService2Available(){
		return AccountsHelper.getPref().getBoolean(
				"activities") || 
					AccountsHelper.getPref().getBoolean("activities_secondary");
	}
}
