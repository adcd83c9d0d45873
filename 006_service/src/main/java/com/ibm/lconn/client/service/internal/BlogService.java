/*
 * Finds the user's blog handle by following redirects from the blog service's Atom feed, and
 * builds a personalized blog web URL from a user id.
 */
package com.ibm.lconn.client.service.internal;

import com.ibm.lconn.client.service.Activator;
import com.ibm.lconn.client.service.helper.Connector;
import com.ibm.lconn.client.service.helper.ServiceFeedUtil;
import com.ibm.lconn.client.service.helper.UrlBuilder;

import java.net.URL;
import java.util.logging.Level;

public class BlogService extends ServiceBase {

	@Override
	public String getBaseUrl()
	{
		return ServiceFeedUtil.getBlogServiceUrl();
	}
	
	/**
	 * Returns the blog handle, taken from the redirected blog feed URL.
	 */
	public String getHomeHandle() {
		String blogHome = getBaseUrl();
		String urlAtom = blogHome + "/atom?lang=en";
		Connector conn = new Connector(urlAtom, "|");
		// The result is used as the redirect target URL, not a feed body; the steps below cut it
		// up by path.
		String retval = conn.getWithRedirection(urlAtom);
		String homeHandle = "";
		try{
			new URL(blogHome);
			String homeURL = retval.substring(0, retval.indexOf("/atom"));
			new URL(homeURL);	
			// If the first redirect has not yet reached a feed entries URL, one more redirect is
			// followed from there.
			if(retval.indexOf("/feed/entries/atom") == -1){
				retval = conn.getWithRedirection(retval);
			}
			homeHandle = retval.substring(0, retval.indexOf("/feed/entries/atom"));
			// Keeps the last path segment, e.g. ".../blogs/abc/feed/entries/atom" gives "abc".
			homeHandle = homeHandle.substring(homeHandle.lastIndexOf('/')+1, homeHandle.length());
		}
		catch (Exception e){
			Activator.getLogger().log(Level.SEVERE,"error.generic", e);
        }
		return homeHandle;
	}

	@Override
	public String getPersonalizedWebUrl(String userId) {
		return UrlBuilder.BLOGS_PERSONALIZED_URL.getUrl(0, userId);
	}
}
