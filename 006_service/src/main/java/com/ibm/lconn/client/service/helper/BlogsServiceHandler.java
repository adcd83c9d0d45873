/*
 * Collects, while SAX parses a document, the href of the first link element whose rel is
 * alternate; getUrl returns it, or null when no such link has an href.
 */
package com.ibm.lconn.client.service.helper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BlogsServiceHandler extends DefaultHandler {
		private String url = null;
		private String returnUrl = null;
		
		boolean found = false;
		 
		public void startElement(String auri, String localName, String qName,Attributes attributes) throws SAXException {
			
			if(localName.equals("link")){
				url = attributes.getValue("href");
				String rel = attributes.getValue("rel");
				// Once found is set, later alternate links no longer change returnUrl.
				if(url!=null && found == false){
					// returns first
					if("alternate".equals(rel)){
						returnUrl = url;
						found = true;
					}
				}								
			}
		}
		
		/*
		 * get the url we saved. 
		 * @return
		 */
		public String getUrl() {
			return returnUrl;
		}
	}
