package com.ibm.lconn.client.service.helper;

import com.ibm.lconn.client.service.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Helper class to parse Atom documents to identify pieces of data
 *
 */
public class AtomParser {
	
	/**
	 * Element "collection" with attribute "href" provides a url
	 * Takes the first "collection" whose "href" contains "email" or "userid"
	 * @param stream
	 * @return
	 */
	public static String parseDogearServiceDoc(InputStream stream) {
		// Namespace-aware so the handlers receive localName. Their match on "collection" or "link"
		// therefore ignores prefixes.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		 
		DogearServiceHandler handler = new DogearServiceHandler();
		 
		SAXParser saxParser;
		try {
			// External entities are switched off so the document cannot pull in outside files or
			// URLs while parsing.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			// Any parse or I/O failure is only logged. Whatever URL the handler found before the
			// failure, or null, is still returned.
			saxParser.parse(stream, handler);
		} catch (ParserConfigurationException e) {
			Activator.getLogger().log(Level.SEVERE, "error.generic", e);
		} catch (SAXException e) {
			Activator.getLogger().log(Level.SEVERE, "error.generic", e);
		} catch (IOException e) {
			Activator.getLogger().log(Level.SEVERE, "error.generic", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Activator.getLogger().log(Level.SEVERE, "error.generic", e);
				}
			}
		}
		return handler.getUrl(); 
	}
	
	/**
	 * Element "link" with attribute "href" provides a url
	 * Takes the first "link" whose "rel" is "alternate"
	 * @param stream
	 * @return
	 */
	public static String parseBlogsServiceDoc(InputStream stream) {
		// Same parser setup as the Dogear service document. Only the handler differs.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		 
		BlogsServiceHandler handler = new BlogsServiceHandler();
		 
		SAXParser saxParser;
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			saxParser.parse(stream, handler);
		} catch (ParserConfigurationException e) {
			Activator.getLogger().log(Level.SEVERE, "error.generic", e);
		} catch (SAXException e) {
			Activator.getLogger().log(Level.SEVERE, "error.generic", e);
		} catch (IOException e) {
			Activator.getLogger().log(Level.SEVERE, "error.generic", e);
		}
		return handler.getUrl(); 
	}
}
