// Stand-in for the desktop host's social-network API: an Atom feed read from a URL (by a
// NetworkClient's loadFeed) with SAX. Elements outside the entries go to the feed's hooks, each
// <entry> of the feed to an AtomEntry made by createEntry and kept in _entryList.
package com.ibm.socnet.client.base.atom;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AtomFeed {
	protected AtomElement _feedElement;
	protected List _entryList = new ArrayList();
	private final String url;

	public AtomFeed(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public abstract AtomEntry createEntry(AtomElement e);

	public AtomElement createElement(AtomElement parent, String tag) {
		return new GenericElement(parent, tag);
	}

	public void addAttribute(AtomElement e, String name, String value) {
	}

	public void processElement(AtomElement e, String value) {
	}

	/** Reads the feed document, calling the hooks. */
	void read(InputStream in) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.newSAXParser().parse(in, new DefaultHandler() {
			private AtomElement current;
			private AtomEntry entry;
			private final List<StringBuilder> texts = new ArrayList<>();

			public void startElement(String uri, String localName, String qName, Attributes atts) {
				AtomElement e;
				if (current == null)
					e = _feedElement = new GenericElement(null, qName);
				else if (entry == null && current == _feedElement && qName.equals("entry")) {
					e = new GenericElement(current, qName);
					entry = createEntry(e);
				} else
					e = entry != null ? entry.createElement(current, qName) : createElement(current, qName);
				for (int i = 0; i < atts.getLength(); i++)
					if (entry != null && e != entry._myEntry)
						entry.addAttribute(e, atts.getQName(i), atts.getValue(i));
					else if (entry == null)
						addAttribute(e, atts.getQName(i), atts.getValue(i));
				current = e;
				texts.add(new StringBuilder());
			}

			public void characters(char[] ch, int start, int length) {
				texts.get(texts.size() - 1).append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
				String text = texts.remove(texts.size() - 1).toString();
				AtomElement e = current;
				current = e.getParent();
				try {
					if (entry != null && current == _feedElement) {
						entry.finish();
						_entryList.add(entry);
						entry = null;
					} else if (entry != null)
						entry.processElement(e, text);
					else if (e != _feedElement)
						processElement(e, text);
				} catch (Exception x) {
					throw new org.xml.sax.SAXException(x);
				}
			}
		});
	}
}
