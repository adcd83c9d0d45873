package com.ibm.lconn.statusupdates.opensocial.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX parser collecting the text of the title element
 * as the community name.
 */
public class CommunitiesSaxParser extends DefaultHandler {

	boolean _bCollectBuffer = false;
	/**
	 * Holds the text of the title element being read; cleared when a title starts.
	 */
	StringBuffer _searchBuffer = new StringBuffer();
	String communityName = "";
	
	public CommunitiesSaxParser()
	{
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try
		{
			// The match uses localName, compared without regard to case, so "Title" and "TITLE"
			// also count.
			if(localName.equalsIgnoreCase("title"))
			{
				_bCollectBuffer = true;
				_searchBuffer.setLength(0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try
		{
			if(localName.equalsIgnoreCase("title"))
			{
				_bCollectBuffer = false;
				communityName = _searchBuffer.toString();
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try
		{
			// A SAX parser may deliver one element's text in several chunks, so each chunk is
			// appended.
			if(_bCollectBuffer)
			{
				_searchBuffer.append(ch, start, length);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getCommunityName()
	{
		return communityName;
	}
	

}
