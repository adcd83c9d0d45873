// Stand-in for the desktop host's social-network API: reads and posts feeds.
package com.ibm.socnet.client.base.atom;

import java.io.InputStream;

public interface NetworkClient {
	InputStream getInputStream(String url) throws FeedException;

	InputStream postFeed(String url, InputStream entry) throws FeedException;

	/** Reads the feed from its URL into it (its hooks are called). */
	void loadFeed(AtomFeed feed) throws FeedException;

	void close();
}
