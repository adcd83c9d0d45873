package com.ibm.jse.util.xml;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the server's searchable XML document: XPath over a parsed document, where the
 * prefix tns names the namespace of the document's root element.
 */
public class SearchableNode {

	private final Document document;
	private final XPath xpath;

	SearchableNode(Document document) {
		this.document = document;
		final String tns = document.getDocumentElement().getNamespaceURI();
		xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return "tns".equals(prefix) && tns != null ? tns : javax.xml.XMLConstants.NULL_NS_URI;
			}

			public String getPrefix(String uri) {
				return uri.equals(tns) ? "tns" : null;
			}

			public Iterator<String> getPrefixes(String uri) {
				return uri.equals(tns) ? Collections.singleton("tns").iterator() : Collections.<String>emptyIterator();
			}
		});
	}

	/** The nodes the expression selects in the document. */
	public NodeList selectNodes(String expression) {
		return selectNodes(document, expression);
	}

	/** The nodes the expression selects relative to the context node. */
	public NodeList selectNodes(Node context, String expression) {
		try {
			return (NodeList) xpath.evaluate(expression, context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(expression, e);
		}
	}

	/** The text of the first node the expression selects, null if it selects none. */
	public String selectNodeText(String expression) {
		try {
			Node node = (Node) xpath.evaluate(expression, document, XPathConstants.NODE);
			return node == null ? null : node.getTextContent();
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(expression, e);
		}
	}
}
