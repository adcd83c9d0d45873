package com.ibm.lconn.client.bizcard.service;

import com.ibm.socnet.client.base.atom.FeedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MemberProfileParser {

	/**
	 * Returns the parsed member profile.
	 */
	public final MemberProfile parse(InputStream input, URL baseUri) throws IOException, FeedException
	{
		// Every parse error is passed to the caller as an IOException. The result is null if no
		// title element was seen.
		MemberProfileHandler handler = new MemberProfileHandler();
		try{
		  SAXParserFactory spf = SAXParserFactory.newInstance();
		  spf.setValidating(false);
		  spf.setNamespaceAware(true);
		  // The features sit in their own try, so a parser that rejects one is still created.
		  // Features set before the rejected one stay set.
		  try {
			  // keep external entities out of the parsed feed
			  spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		  }
		  catch (Exception e) {
			  // feature not supported by this parser
		  }
		  SAXParser saxParser = spf.newSAXParser();
		  saxParser.parse(input, handler);
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IOException("Unable to parse member profile", e);
		}
		return handler.getMemberProfile();
	}

	/** Reads the title and user id of a member profile feed. */
	protected class MemberProfileHandler extends DefaultHandler{
		MemberProfile _currentMemberProfile;
		StringBuffer _buffer = null;
		boolean _bCollectBuffer = false;
		
		public MemberProfileHandler() {
			super();
			_buffer = new StringBuffer();
		}

		
		@Override
		/**
		 * Starts a new profile at a title element and
		 * collects the text of title and userid elements.
		 */
		public void startElement(String uri, String localName, String qName,
								 Attributes attributes) throws SAXException {
			// Each title element starts a new profile, so for a feed with several titles only the
			// last one's profile is returned.
			if(localName.equals("title")){
				_currentMemberProfile = new MemberProfile();
				_bCollectBuffer = true;
			}
			else if(localName.equals("userid")){
				_bCollectBuffer = true;
			}
		}
				
		@Override
		/*
		 * Stores the collected text in the current profile.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Trimmed, so indentation around the text is dropped. The buffer is cleared after
			// storing, so the next field starts empty.
			String fieldValue = _buffer.toString().trim();

			if(localName.equals("title")){
				if (_currentMemberProfile != null) {
					_currentMemberProfile.setTitle(fieldValue);
				}
				_buffer.delete(0, _buffer.length());
				_bCollectBuffer = false;
			}
			else if (localName.equals("userid")){
					if (_currentMemberProfile != null) {
						_currentMemberProfile.setMemberId(fieldValue);
					}
					_buffer.delete(0, _buffer.length());
					_bCollectBuffer = false;
			}
			
		}
		@Override
		/**
		 * Adds text to the base StringBuffer
		 * when characters are discovered.
		 */
		public void characters(char ch[],int start,int length) 
		throws SAXException {
			// Text can arrive in several chunks per element, so it is appended rather than
			// assigned.
			if(_bCollectBuffer){
				_buffer.append(ch,start,length);
			}
		}
		/**
		 * Null when the input had no title element.
		 */
		public MemberProfile getMemberProfile(){
			return _currentMemberProfile;
		}
	}

}
