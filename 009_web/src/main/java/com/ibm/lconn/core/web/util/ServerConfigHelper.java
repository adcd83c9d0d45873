/*
 * Provides server-level helpers: an SSL port map chosen once at class load from the detected
 * runtime environment, and a parser that loads an XML stream into a Commons Configuration object
 * without validating it or fetching external resources.
 */
package com.ibm.lconn.core.web.util;

import com.ibm.lconn.core.util.EnvironmentType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.XMLConfiguration;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class ServerConfigHelper {

  /**
   * Filled once by the static block: from WASConfigHelper on WebSphere, and otherwise with the
   * immutable empty map, so callers get no entries and cannot add any.
   */
  private static Map<String, Integer> sslPortAssociations;
  
  static {
    switch (EnvironmentType.getType()) {
    case WEBSPHERE:
      sslPortAssociations = WASConfigHelper.getSslPortAssociations();
      break;
    default:
      sslPortAssociations = Collections.emptyMap();
      break;
    }
  }
  
  private ServerConfigHelper() {
    
  }
  
  /**
   * Returns the same map instance on every call.
   */
  public static final Map<String, Integer> getSslPortAssociations() {
    return sslPortAssociations;
  }
  
  /**
   * Parses the stream into a DOM with validation, entity expansion, external entities and external
   * DTD loading turned off, then loads that document into a new XMLConfiguration. An unsupported
   * feature name makes setFeature throw ParserConfigurationException, and malformed input surfaces
   * as SAXException or IOException.
   */
  public static final XMLConfiguration getUncheckedXMLConfiguration(InputStream inputStream) 
      throws IOException, ParserConfigurationException, SAXException {
    // Parse without validation and without loading external DTDs or entities
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setValidating(false);
    dbf.setExpandEntityReferences(false);
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
    dbf.setAttribute("http://xml.org/sax/features/validation", Boolean.FALSE);
    Document doc = dbf.newDocumentBuilder().parse(inputStream);
    XMLConfiguration xmlConfig = new XMLConfiguration();
    xmlConfig.initProperties(doc, true);
    return xmlConfig;
  }
}
