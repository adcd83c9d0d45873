/*
 * SAX handler that collects communities from a search result feed. An entry start tag creates a
 * Community and opens a window in which title and communityUuid text are gathered; the entry end
 * tag closes it. Titles lose simple HTML tags, both values are trimmed, and the Community joins
 * the results when its communityUuid closes.
 */
package com.ibm.lconn.statusupdates.opensocial.parser;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Community;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchSaxParser extends DefaultHandler {
	boolean _bCollectBuffer = false;
	StringBuffer _searchBuffer = new StringBuffer();
	
	
	ArrayList<Community> searchresults = new ArrayList<Community>(); 
	Community _searchentry = null;
	/**
	 * Limits collection to text inside entry elements, so the feed's own title is ignored.
	 */
	boolean entry = false;


	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("entry")) {
				_searchentry= new Community();
				entry = true;
				}
			if (entry){
				if (localName.equalsIgnoreCase("title")) {
					_bCollectBuffer = true;
				}else if (localName.equalsIgnoreCase("communityUuid")){
					_bCollectBuffer= true;
				}
			}
		}catch (Exception e){e.printStackTrace();};
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// Checked before the entry test below, so the closing entry tag ends collection for
			// that entry.
			if (localName.equalsIgnoreCase("entry")){
				_searchentry=null;
				entry = false;
			}
			if (entry){
				if (localName.equalsIgnoreCase("title")) {
					String title = removeHTMLCharacters(_searchBuffer.toString().trim());
					StatusUpdatesActivator.printthis("searchtitle "+ title);
					_searchentry.setCommunityName(title);
					_bCollectBuffer = false;
					_searchBuffer = new StringBuffer();
				}else if (localName.equalsIgnoreCase("communityUuid")){
					String cid = _searchBuffer.toString().trim();
					StatusUpdatesActivator.printthis("communityid "+ cid);
					_searchentry.setCommunityId(cid);
					_bCollectBuffer=false;
					_searchBuffer.delete(0, _searchBuffer.length());
					// The same Community object is added once per communityUuid end tag, so each
					// entry should hold one uuid.
					searchresults.add(_searchentry);
					_searchBuffer = new StringBuffer();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			;
		}
	}

	public void characters(char ch[], int start, int length)throws SAXException{
		try {
			if (_bCollectBuffer) {
				_searchBuffer.append(ch, start, length);
				String chars = new String (ch);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			;
		}
	}

	public ArrayList<Community> getSearchResults(){return searchresults;}

	/**
	 * Removes only the exact lowercase tags b, /b, p and /p: "<b>Dev</b> team" becomes "Dev team".
	 */
	public String removeHTMLCharacters(String s){
		String stitle = s.replaceAll("<b>", "").replaceAll("</b>", "").replaceAll("<p>", "").replaceAll("</p>", "");
		StatusUpdatesActivator.printthis("title being returned " +stitle);
		return stitle;
		
	}
	
}
