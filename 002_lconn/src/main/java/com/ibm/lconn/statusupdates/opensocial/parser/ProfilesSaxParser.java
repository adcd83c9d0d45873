/*
 * SAX handler that builds a list of Author objects from a profiles XML result. Each name element
 * starts a new Author and fills its name, userid and email elements fill the rest, and the Author
 * is added to the results when its email element closes. The three elements share one buffer that
 * is cleared at each of their end tags.
 */
package com.ibm.lconn.statusupdates.opensocial.parser;

import com.ibm.lconn.statusupdates.opensocial.model.Author;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProfilesSaxParser extends DefaultHandler {
	boolean _bCollectBuffer = false;
	StringBuffer _searchBuffer = new StringBuffer();
	
	Author _author;
	 ArrayList<Author> searchresults = new ArrayList<Author>(); 


	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("name")) {
				// A new Author per name element, so each result must open with its name.
				_author= new Author (false);
				_bCollectBuffer = true;
			}else if (localName.equalsIgnoreCase("email")){
				_bCollectBuffer= true;
			}else if (localName.equalsIgnoreCase("userid")){
				_bCollectBuffer=true;
			}
		}catch (Exception e){e.printStackTrace();};
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			if (localName.equalsIgnoreCase("name")) {
				_bCollectBuffer = false;
				_author.setName(_searchBuffer.toString());
				_searchBuffer = new StringBuffer();
			}else if (localName.equalsIgnoreCase("userid")){
				_bCollectBuffer=false;
				// If no name came first, _author is null; the exception is caught and printed and
				// the id is lost.
				_author.setUserId(_searchBuffer.toString());
				_searchBuffer = new StringBuffer();
			}else if (localName.equalsIgnoreCase("email")){
				_bCollectBuffer=false;
				_author.setEmail(_searchBuffer.toString());
				_searchBuffer = new StringBuffer();
				// Only an email end tag adds the Author, so a result without email is not listed.
				searchresults.add(_author);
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

	public ArrayList<Author> getSearchResults(){return searchresults;}

}
