/*
 * Parses an extensions XML file into one WebSettings object holding three lists: listeners,
 * servlet definitions with their init parameters, and servlet mappings. parse reads the listener,
 * servlet and servlet-mapping elements in three separate passes, with children finding them and
 * text reading their fields. Any failure makes parse return null instead of partial settings, and
 * the input stream is closed in every case.
 */
package com.ibm.lconn.core.web.extension;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an extensions file (connections-web-ext.xml): the servlets, their url mappings and the
 * context listeners that a web app gets in addition to those of its web.xml, in web.xml's form:
 * <pre>
 * &lt;web-ext&gt;
 *   &lt;listener&gt;&lt;listener-class&gt;..&lt;/listener-class&gt;&lt;for-context-name&gt;..&lt;/for-context-name&gt;&lt;/listener&gt;
 *   &lt;servlet&gt;&lt;servlet-name&gt;..&lt;/servlet-name&gt;&lt;servlet-class&gt;..&lt;/servlet-class&gt;
 *     &lt;init-param&gt;&lt;param-name&gt;..&lt;/param-name&gt;&lt;param-value&gt;..&lt;/param-value&gt;&lt;/init-param&gt;&lt;/servlet&gt;
 *   &lt;servlet-mapping&gt;&lt;servlet-name&gt;..&lt;/servlet-name&gt;&lt;url-pattern&gt;..&lt;/url-pattern&gt;
 *     &lt;for-context-path&gt;..&lt;/for-context-path&gt;&lt;for-context-name&gt;..&lt;/for-context-name&gt;
 *     &lt;ignore-context-name&gt;..&lt;/ignore-context-name&gt;&lt;/servlet-mapping&gt;
 * &lt;/web-ext&gt;
 * </pre>
 * The for-/ignore- elements are optional; the lists keep the file's order.
 */
public class ExtensibleParser {
	/**
	 * Used as the source class name in logp calls.
	 */
	private static final String CLASS_NAME = ExtensibleParser.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * The three lists start empty and are never null; a file without a given element leaves its
	 * list empty.
	 */
	public static class WebSettings {
		public List<Definition> servletDefs = new ArrayList<Definition>();
		public List<Mapping> servletMaps = new ArrayList<Mapping>();
		public List<Listener> listenerDefs = new ArrayList<Listener>();
	}

	public static class Definition {
		public String name;
		public String className;
		/**
		 * LinkedHashMap keeps the parameters in file order; a repeated param-name keeps its first
		 * position but takes the last value.
		 */
		public Map<String, String> configParams = new LinkedHashMap<String, String>();
	}

	public static class Mapping {
		public String name;
		public String url;
		public String forContextPath;
		public String forContextName;
		/**
		 * Each of these is null when the element is absent, since text returns null for a missing
		 * child.
		 */
		public String ignoreContextName;
	}

	public static class Listener {
		public String className;
		public String forContextName;
	}

	/** The settings of the file, or null if it cannot be read. */
	public static WebSettings parse(InputStream in) {
		WebSettings settings = new WebSettings();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Rejects any DOCTYPE; a parser without this feature throws from setFeature, and parse
			// then returns null.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
			for (Element e : children(root, "listener")) {
				Listener l = new Listener();
				l.className = text(e, "listener-class");
				l.forContextName = text(e, "for-context-name");
				settings.listenerDefs.add(l);
			}
			for (Element e : children(root, "servlet")) {
				Definition d = new Definition();
				d.name = text(e, "servlet-name");
				d.className = text(e, "servlet-class");
				for (Element p : children(e, "init-param")) {
					// A missing param-name puts a null key, which LinkedHashMap accepts.
					d.configParams.put(text(p, "param-name"), text(p, "param-value"));
				}
				settings.servletDefs.add(d);
			}
			for (Element e : children(root, "servlet-mapping")) {
				Mapping m = new Mapping();
				m.name = text(e, "servlet-name");
				m.url = text(e, "url-pattern");
				m.forContextPath = text(e, "for-context-path");
				m.forContextName = text(e, "for-context-name");
				m.ignoreContextName = text(e, "ignore-context-name");
				settings.servletMaps.add(m);
			}
		} catch (Exception e) {
			logger.logp(Level.SEVERE, CLASS_NAME, "parse", "Cannot read the extensions file", e);
			// Settings read before the failure are discarded; the caller gets only null.
			return null;
		} finally {
			try {
				// Runs on success and on failure alike, so the caller's stream is always closed
				// here.
				in.close();
			} catch (Exception e) {
				// nothing left to read
			}
		}
		return settings;
	}

	/**
	 * Only direct children with exactly this tag name count; nested elements of the same name are
	 * skipped.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * getElementsByTagName searches descendants at every depth and the first one in document order
	 * wins; its text is trimmed, and null means no such element.
	 */
	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
