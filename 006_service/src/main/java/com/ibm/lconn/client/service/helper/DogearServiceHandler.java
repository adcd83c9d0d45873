package com.ibm.lconn.client.service.helper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper class to identity the ID through url in the ATOM Service document used in the sharing dogear
 */
public class DogearServiceHandler extends DefaultHandler {
	 
	/*
	 * get the href of element collection
	 */
	private String url;	
	/*
	 * helper flag to identify our ef
	 */
	boolean found = false;
	
	public void startElement(String auri, String localName, String qName,Attributes attributes) throws SAXException {
		// Only the first collection whose href contains "email" or "userid" is kept, and found
		// blocks later matches. Elements are matched by local name, so any prefix works.
		if(localName.equals("collection") && found == false){

			String url = attributes.getValue("href");
			if(url.contains("email") || url.contains("userid")){
				// use this scheme email and userid instead
				this.url = attributes.getValue("href");
				this.found = true;
			}
		}
	}
	
	/*
	 * return the first HREF.
	 */
	public String getUrl() {
		return url;
	}
	
}
