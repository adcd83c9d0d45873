/*
 * A SAX handler that keeps the version attribute of the last generator element parsed;
 * getServerVersion returns it afterwards, or null if no such element was seen.
 */
package com.ibm.lconn.client.bizcard.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerVersionHandler extends DefaultHandler {
	
	private String serverVersion;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("generator".compareTo(qName) == 0) {
			serverVersion = attributes.getValue("version");
		}
	}

	public String getServerVersion() {
		return serverVersion;
	}
	
}
