package com.ibm.jse.util.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;

import org.xml.sax.InputSource;

/**
 * Stand-in for the server's XML helpers: parsing a document from text (namespace aware, no
 * document type declarations) and escaping text for XML.
 */
public class XMLUtil {

	public static SearchableNode loadDocumentFromString(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return new SearchableNode(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			throw new IllegalArgumentException("not an XML document", e);
		}
	}

	/** The text with &amp;, &lt;, &gt;, &quot; and &apos; escaped (and characters beyond ASCII as references). */
	public static String escapeXML(String text) {
		return StringEscapeUtils.escapeXml(text);
	}
}
