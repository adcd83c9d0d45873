/*
 * Runs the all-communities search. search passes the "allcommunities" type key to
 * ProfileStatusNew.searchMatchingCommunities and feeds the returned stream to a SearchSaxParser.
 * The parser is non-validating and namespace-aware, and external entities are switched off. The
 * results it collected come back as an Object array. The same type key is how SearchAdapterManager
 * stores and finds this adapter. The label and info text come from the activator's resource
 * strings.
 */
package com.ibm.lconn.statusupdates.ui.search;

import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.parser.SearchSaxParser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

// All communities search.
public class CommunitiesAdapter implements ISearchAdapter
{
	/**
	 * Lazily created single instance returned by getInstance and registered by
	 * SearchAdapterManager.
	 */
	private static CommunitiesAdapter instance = null;

	public static CommunitiesAdapter getInstance()
	{
		if (instance == null) {
			instance = new CommunitiesAdapter();
		}
		return instance;
	}

	public Object[] search(String searchStr)
	{
		InputStream stream = ProfileStatusNew.searchMatchingCommunities(searchStr, this.getType());
		SearchSaxParser parser = new SearchSaxParser();
		// Any exception while building the parser or parsing is swallowed, so a failed fetch or
		// parse still reaches the return below instead of leaving search.
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setValidating(false);
			parserFactory.setNamespaceAware(true);
			// do not resolve external entities from the response
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			javax.xml.parsers.SAXParser saxParser = parserFactory.newSAXParser();
			saxParser.parse(stream, parser);
		}
		catch (Exception e) {}
		finally {
			// The fetched stream may be null, so it is closed only when present, and a failure on
			// close is ignored.
			if (stream != null) {
				try {
					stream.close();
				}
				catch (Exception e) {}
			}
		}
		ArrayList al = parser.getSearchResults();
		return al.toArray(new Object[al.size()]);
	}

	public String getLabel()
	{
		return StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.allcomms");
	}

	public String getType()
	{
		return "allcommunities";
	}

	public String getInfoText()
	{
		return StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.allcomms");
	}
}
