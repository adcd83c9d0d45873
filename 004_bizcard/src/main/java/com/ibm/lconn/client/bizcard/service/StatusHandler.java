/*
 * A SAX handler that pulls the text of content and updated elements, and of email and userid
 * elements nested inside author, from a parsed document. startElement opens a fresh buffer for
 * each wanted element, characters appends text while a buffer is open, and endElement stores the
 * text and drops the buffer. The getters are read once parsing has finished.
 */
package com.ibm.lconn.client.bizcard.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StatusHandler extends DefaultHandler {

	/**
	 * Non-null only while a wanted element is open, so text outside those elements is ignored.
	 */
	private StringBuffer buffer = null;
	private String content;
	private String email;
	private String userid;
	private String updated;
	/**
	 * Set when author starts and cleared when it ends, so email and userid count only inside an
	 * author.
	 */
	private boolean inAuthor = false;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (buffer != null)
			buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("content".compareTo(qName) == 0) {
			content = buffer.toString();
			buffer = null;
		} else if (inAuthor && "email".compareTo(qName) == 0) {
			email = buffer.toString();
			buffer = null;
		} else if (inAuthor && "userid".compareTo(qName) == 0) {
			userid = buffer.toString();
			buffer = null;
		} else if ("updated".compareTo(qName) == 0) {
			updated = buffer.toString();
			buffer = null;
		} else if ("author".compareTo(qName) == 0) {
			inAuthor = false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("content".compareTo(qName) == 0) {
			buffer = new StringBuffer();
		}
		else if ("author".compareTo(qName) == 0) {
			inAuthor = true;
		}
		else if (inAuthor && "email".compareTo(qName) == 0) {
			buffer = new StringBuffer();
		}
		else if (inAuthor && "userid".compareTo(qName) == 0) {
			buffer = new StringBuffer();
		}
		else if ("updated".compareTo(qName) == 0) {
			buffer = new StringBuffer();
		}
	}

	public String getContent() {
		return content;
	}

	public String getUserid() {
		return userid;
	}

	public String getEmail() {
		return email;
	}

	public String getUpdated() {
		return updated;
	}

}
