/*
 * Parses a service-configuration Atom feed with SAX and keeps two kinds of result. Document-level
 * values (generator version and environment, author name, feed title and id, and each term of a
 * category in the configuration scheme, stored as "ON") go into _props. The title, id, updated,
 * link and type of each entry go into a ServiceConfig, which is added to _configs only if its type
 * is "service-config". startElement and endElement share the _state bit mask to know whether they
 * are inside an entry, author, category or generator element. characters builds the element text
 * in _tempVal.
 */
package com.ibm.lconn.client.base.service;

import com.ibm.lconn.client.base.Activator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *         Handler class for Service configurations XML
 */
public class ServiceConfigsHandler  extends DefaultHandler {
	
	//State flags for the element currently being parsed
	private static final int STATE_ENTRY = 1;
	/**
	 * Each state is its own bit, so several can be set at once; checkState tests bits with AND and
	 * endElement clears a set bit with XOR.
	 */
	private static final int STATE_AUTHOR = 2;
	private static final int STATE_CATEGORY = 4;
	private static final int STATE_GENERATOR = 8;
	
	//The names used to access instances of configurations
	class ServiceConfig {
				
		/**
		 * These constants are the keys under which startElement and endElement store an entry's
		 * values in _props.
		 */
		protected final static String type = "type";
		protected final static String title = "title";
		protected final static String link = "link";
		protected final static String id = "id";
		protected final static String updated = "updated";
		
		private Properties _props = null;
			
		protected ServiceConfig() {
			_props = new Properties();
		}
		
		protected String getProperty(String key) {
			return _props.getProperty(key, null);
		}		
		
		protected void setProperty(String key, String val) {
			_props.setProperty(key, val);
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
		
			// The text ends in a newline and three spaces, and the replace below removes the last
			// two, so a title "Files" gives "'Files' configuration\n " with one trailing space.
			sb.append("'" + _props.getProperty("title") + "' configuration\n" + "   ");
			sb.replace(sb.length() - 2, sb.length(), "");
			return sb.toString();
		}

	}
	
	private int _state = 0;
	private String _tempVal;
	/**
	 * Holds ServiceConfig objects; it is created in parse, so it is null until parse runs.
	 */
	private List _configs;
	private ServiceConfig _config;
	/**
	 * Holds only document-level values; entry values go into each ServiceConfig instead.
	 */
	private Properties _props = new Properties();;
	
	public ServiceConfigsHandler() 
	{
	}

	public void parse(InputStream stream)
	{
		// Only _configs is reset here; _props and _state keep their values if the same handler
		// parses a second stream.
		_configs = new ArrayList();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try
		{
			// Do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
		}
		
		SAXParser saxParser;
		try 
		{	
			saxParser = spf.newSAXParser();	
			saxParser.parse(stream,this);
		} 
		catch (Exception e) 
		{
			// A parse error is logged and not rethrown, so values found before the error stay in
			// _props and _configs.
			Activator.getLogger().log(Level.SEVERE,e.toString());
		} 
	}
	
	public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException 
	{
		// Starting each element with empty text means _tempVal at its end holds only text read
		// since the last start tag.
		_tempVal = "";

		// While STATE_ENTRY is set, no other state is entered, so author, category and generator
		// elements inside an entry never change _state.
		if (checkState(STATE_ENTRY)) {
			if ("link".equalsIgnoreCase(qName)) {
				_config.setProperty(ServiceConfig.link, attributes.getValue("href"));
			} else if ("category".equalsIgnoreCase(qName)) {
				// Only a category in this type scheme sets the entry type, and endElement keeps
				// the entry only when that type is "service-config".
				if ("http://www.ibm.com/xmlns/prod/sn/type".equalsIgnoreCase(attributes.getValue("scheme"))) {
					_config.setProperty(ServiceConfig.type, attributes.getValue("term"));
				}
			} 
		} else {
			if (qName.equalsIgnoreCase("entry")) {
				_state |= STATE_ENTRY;				
				_config = new ServiceConfig();
			} else if ("author".equalsIgnoreCase(qName)) {
				_state |= STATE_AUTHOR;			
			} else if ("category".equalsIgnoreCase(qName)) {
				// Categories in other schemes still set STATE_CATEGORY but record nothing.
				if ("http://www.ibm.com/xmlns/prod/sn/configuration".equalsIgnoreCase(attributes.getValue("scheme"))) {
					String term = attributes.getValue("term");
					_props.put(term, "ON");
				}
				_state |= STATE_CATEGORY;
			} else if ("generator".equalsIgnoreCase(qName)) {
				String version = attributes.getValue("version");
				String environment = attributes.getValue("snx:environment");
				if (version != null) _props.put("Version", version);
				if (environment != null) _props.put("Environment", environment);
				_state |= STATE_GENERATOR;
			}
		}
		
		
	}

	public void characters(char ch[], int start,int length) throws SAXException 
	{
		//Get all character data
		_tempVal += new String(ch, start, length);
		
		
	}

	public void endElement(String uri, String localName,String qName) throws SAXException 
	{
		if (checkState(STATE_ENTRY)) {
			if ("entry".equalsIgnoreCase(qName)) {
				//Protect ourselves against cases were the required properties are not present
				if (_config != null && "service-config".equalsIgnoreCase(_config.getProperty("type"))) {
					_configs.add(_config);
				}
				// XOR clears STATE_ENTRY here because checkState has just shown the bit is set.
				_state ^= STATE_ENTRY;				
			} else if ("title".equalsIgnoreCase(qName)) {
				_config.setProperty(ServiceConfig.title,_tempVal);
			} else if ("id".equalsIgnoreCase(qName)) {
				_config.setProperty(ServiceConfig.id,_tempVal);
			} else if ("updated".equalsIgnoreCase(qName)) {
				_config.setProperty(ServiceConfig.updated,_tempVal);
			}
		} else {
			// Author is tested first, so a category or generator end tag seen while STATE_AUTHOR
			// is set does not clear its own bit.
			if (checkState(STATE_AUTHOR)) {
				if ("name".equalsIgnoreCase(qName)) {
					_props.put("Author's Name",_tempVal);
				} else if ("author".equalsIgnoreCase(qName)) {
					_state ^= STATE_AUTHOR;				
				}
			} else if (checkState(STATE_CATEGORY)) {
				// A category or generator state is cleared by the next end tag of any name, which
				// for an empty element is its own.
				_state ^= STATE_CATEGORY;								
			} else if (checkState(STATE_GENERATOR)) {
				_state ^= STATE_GENERATOR;				
			} else if ("title".equalsIgnoreCase(qName)) {
				_props.put("Title",_tempVal);
			} else if ("id".equalsIgnoreCase(qName)) {
				_props.put("ID",_tempVal);
			}				
		}
	}
    
    public boolean getHiddenEmailConfig()
    {
        // True when any top-level category in the configuration scheme had the term
        // "email-hidden", whatever other terms were seen.
        if(_props.containsKey("email-hidden")) return true;
        
        return false;
    }
    
    public boolean isCloudBasedService() {
    	String environment = _props.getProperty("Environment");
    	// A missing generator or environment attribute counts as cloud based; only the exact value
    	// "on-premise" gives false.
    	if (environment != null && environment.equals("on-premise")) {
    		return false;
    	}
    	return true;
    }
    	
	//Check a particular state
	private boolean checkState(int state) {
		if ((_state & state) == state) {
			return true;
		}
		return false;
	}
	
	//Dump out contents of the XML file. Used for testing and debug.
	private void printData()
	{
		
		System.out.println( (_props.size()) + " Properties found..." );
		_props.list(System.out);
	
		System.out.println( _configs.size() + " Configurations found..." );
		
	}
	
	public static void main(String[] args) 
	{
		

		ServiceConfigsHandler spe = new ServiceConfigsHandler();
		try {
			// A missing file is caught below; parse errors are logged inside parse.
			spe.parse(new FileInputStream("C:\\serviceconfigs_2.xml"));
			
			System.out.println("is email hidden: " + spe.getHiddenEmailConfig());
			
			spe.printData();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	
	}
}
