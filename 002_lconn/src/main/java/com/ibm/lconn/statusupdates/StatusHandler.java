/*
 * Collects text from a SAX parse: the content element, plus email and userid once an author
 * element has started. startElement opens a buffer, characters fills it, and endElement stores the
 * text and drops the buffer. The getters are meant to be read after parsing ends, and a later
 * element with the same name overwrites an earlier value.
 */
package com.ibm.lconn.statusupdates;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StatusHandler extends DefaultHandler {

	private StringBuffer text = null;
	private String content;
	private String userid;
	private String email;
	private boolean inAuthor = false;
	
	public void characters(char[] buffer, int row, int inputLength) throws SAXException {
		// The buffer is null outside the captured elements, so the text between them is ignored.
		if (text != null) {
			text.append(buffer, row, inputLength);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("content".compareTo(qName)==0) {
			content = text.toString();
			text=null;
		} else if (inAuthor && "email".compareTo(qName)==0) {
			email = text.toString();
			text=null;
		} else if (inAuthor && "userid".compareTo(qName)==0) {
			userid = text.toString();
			text=null;
		} 
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		 if ("content".compareTo(qName)==0) {
            text = new StringBuffer();
		 } else if ("author".compareTo(qName)==0) {
			 // Nothing resets this flag, so email and userid elements are captured anywhere after
			 // the first author element.
			 inAuthor = true;
		 } else  if (inAuthor && "email".compareTo(qName)==0) {
				text = new StringBuffer();
		 } else if (inAuthor && "userid".compareTo(qName)==0) {
				text = new StringBuffer();
		 } 
	}
	
	public String getContent() {
		return this.content;
	}
	
	public String getUserid() {
		return this.userid;
	}

	public String getEmail() {
		return this.email;
	}
}
