/*
 * Runs the profile search. search writes the query to standard error and fetches a stream from
 * ProfileStatusNew.searchMatchingProfiles. It parses that stream with a ProfilesSaxParser through
 * a non-validating, namespace-aware SAX parser with external entities disabled. The parser's
 * results come back as an Object array. Unlike the community adapters it sends no type key with
 * the request, so "profilesearch" serves only as its key in SearchAdapterManager.
 */
package com.ibm.lconn.statusupdates.ui.search;

import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.parser.ProfilesSaxParser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

public class ProfilesSearchAdapter
  implements ISearchAdapter
{
  /**
   * Lazily created single instance returned by getInstance.
   */
  private static ProfilesSearchAdapter instance = null;

  public static ProfilesSearchAdapter getInstance()
  {
    if (instance == null) {
      instance = new ProfilesSearchAdapter();
    }
    return instance;
  }

  public String getInfoText()
  {
	  return StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.profiles");
  }

  public String getLabel()
  {
	  return StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.profile");
  }

  public String getType()
  {
    return "profilesearch";
  }

  public Object[] search(String searchStr) {
    System.err.println("search .... " + searchStr);
    InputStream stream = ProfileStatusNew.searchMatchingProfiles(searchStr);
    ProfilesSaxParser parser = new ProfilesSaxParser();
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
    catch (Exception e) {
    }
    // Reached whether or not parsing threw, returning whatever the parser holds.
    ArrayList al = parser.getSearchResults();
    return al.toArray(new Object[al.size()]);
  }
}
