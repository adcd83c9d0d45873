package com.ibm.lconn.client.service.helper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper class to identity the ID from the urlopen response used in the sharing dogear
 */
public class DogearDocumentHandler extends DefaultHandler {
	 
	boolean found = false;
	boolean characters = false;
	private String linkid = "";
	/**
	 * Counts id start tags. Only the second one (counter == 1) arms the characters flag.
	 */
	private int counter = 0;	
	StringBuilder sb = new StringBuilder();
	 
	public void startElement(String auri, String localName, String qName, Attributes attributes) throws SAXException {
		try{
			if(localName.equals("id") && found == false){				
				if(counter == 1) characters = true;
				counter++;
				
			}
		}
		catch(Exception e){
		}
	}
	
	/*
	 * the flag is set at the second <id> start tag. That way the next characters are its value
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The flag stays set until the armed id ends, so every characters call of that id is kept.
		if (characters) {
			sb.append(ch,start,length);
			this.linkid = sb.toString();
		}
	}
	
	public void endElement(String auri, String localName, String qName) throws SAXException {
		if (characters && "id".equals(localName)) {
			characters = false;
		}
	}
	
	/*
	 * get the linkid out of the string
	 */
	public String getUrl() {
		// Keeps the text after the first "link:", e.g. "x:link:1234" gives "1234".
		String linkidprefix= "link:";
		int prefixIndex = this.linkid.indexOf(linkidprefix);
		if (prefixIndex >= 0) {
			this.linkid = this.linkid.substring(prefixIndex+linkidprefix.length());
		}
		return linkid;
	}
}
