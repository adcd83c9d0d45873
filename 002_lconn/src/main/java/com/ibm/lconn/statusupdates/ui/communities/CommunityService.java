/*
 * Fetches community feeds from a server over a NetworkClient, building an Atom request URL from
 * the host name and the given options. The client and host can be replaced at runtime, and the old
 * client is closed first.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.socnet.client.base.atom.AtomRequest;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkClient;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommunityService {

	private NetworkClient _client;
	private String _base;

	public CommunityService(NetworkClient client, String hostName) {
		_client = client;
		_base = hostName;
	}

	public void close() {
		_client.close();
	}

	public void updateClient(NetworkClient client, String hostName) {
		if (_client != null) _client.close();
		_client = client;
		_base = hostName;
	}

	public NetworkClient getClient() {
		return _client;
	}

	public CommunityFeed getCommunities(CommunityOptions options) throws FeedException {
		AtomRequest r = new AtomRequest(_base, "/service/atom/communities/");
		String url = null;

		try {
			// Null options mean all communities with no paging parameters.
			if (options == null || options.getAll()) {
				r.addRequest("all");
			} else {
				r.addRequest("my");
			}

			// The forum inclusion flag is sent on every request.
			r.addModifier("inclForum=", "true");

			if (options != null) {
				// The offset becomes the page parameter and the count becomes the ps page size;
				// each is sent only when set.
				Integer tmp = options.getOffset();
				if (tmp != null) {
					r.addModifier("page=", tmp.toString());
				}

				tmp = options.getCount();
				if (tmp != null) {
					r.addModifier("ps=", tmp.toString());
				}
			}

			url = r.getUrl();
			url = AccountsHelper.adjustApiEndpoint(url);
			Logger logger = StatusUpdatesActivator.getLogger();
			if (logger.isLoggable(Level.FINE)) logger.fine("Community Request: " + url);
			CommunityFeed feed = new CommunityFeed(url);
			// Loads and parses the feed into this object before it is returned.
			_client.loadFeed(feed);
			return feed;
		} catch (FeedException x) {
			throw x;
		} catch (Throwable t) {
			throw new FeedException("");
		}
	}
}
