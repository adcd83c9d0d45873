/*
 * Collects Atom entries in a set ordered by their updated date. The set is filled by SAX-parsing
 * an Atom stream or by merging other feeds, and is written back out as one Atom feed document. The
 * inner FeedHandler turns parse events into Entry and Author objects and shares one text buffer
 * across elements. It adds each entry to the feed only when the entry's element closes. Ordering
 * happens only when an entry is inserted, so sortEntriesByUpdated must be called before entries
 * are added. stripHtml is the text helper Entry uses to derive a title from content.
 */
package com.ibm.lconn.feed;

import java.io.InputStream;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Feed {

	private Set entries=null;
	/**
	 * Read on every comparison, so a change only affects entries inserted afterwards.
	 */
	private boolean dateDescending = false;
	private String title;

	public Feed() {
		entries = new TreeSet(
				new Comparator() {
					public int compare(Object o1,Object o2) {
						if (o1 instanceof Entry && o2 instanceof Entry) {
							Entry e1 = (Entry)o1;
							Entry e2 = (Entry)o2;

							Date u1 = e1.getUpdated();
							Date u2 = e2.getUpdated();
							// An entry without an updated date sorts as if dated at the epoch, so
							// it comes first in ascending order and last in descending order.
							if (u1 == null) u1 = new Date(0);
							if (u2 == null) u2 = new Date(0);
							
							int i;

							// order by dateDescending but never return 0, otherwise
							// entries with equal dates would be dropped by the set
							if (dateDescending) {
								i= u2.compareTo(u1);
							} else {
								i= u1.compareTo(u2);
							}
							return i==0?1:i;
						} else {
							return 0;
						}
					}
				});
	}

	public void setTitle(String t) {
		title = t;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * Reinserts the other feed's Entry objects one by one, so they are placed by this feed's
	 * direction rather than the source's.
	 */
	public void addFeed(Feed f) {
		Entry entries[] = f.getEntries();
		if (entries != null) {
			for (int i=0; i< entries.length; ++i) {
				addEntry(entries[i]);
			}
		}
	}
	public void addEntry(Entry e) {
		entries.add(e);
	}
	public Entry[] getEntries() {
		return (Entry[])entries.toArray(new Entry[entries.size()]);
	}
	
	/**
	 * Entries are written in set order, that is by updated date. The title element is left out
	 * when no title is set.
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer(32*1024);
		sb.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">");
		if (title != null) {
			sb.append("<title>");
			sb.append(StringEscapeUtils.escapeXml(title));
			sb.append("</title>");
		}
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			Entry e = (Entry)it.next();
			sb.append(e.serialize());
		}
		sb.append("</feed>");
		return sb.toString();
	}

	public void sortEntriesByUpdated(boolean descending) {
		// sorting only happens when something is added to the feed
		// so we cannot sort here - just store the desired order
		// for sorting when things are added.
		dateDescending = descending;
	}
	
	/**
	 * Keeps parse state across callbacks. The buffer collects text only inside elements that
	 * opened a buffer, and it is dropped at every end element unless xhtml content is being
	 * rebuilt.
	 */
	public class FeedHandler extends DefaultHandler {
		Feed feed;
		StringBuffer buffer = new StringBuffer(32*1024);
		Entry currEntry=null;
		Author currAuthor=null;
		boolean serializing = false;
		
		public FeedHandler(Feed feed) {
			this.feed = feed;
		}
		/**
		 * Text arriving while the buffer is null, such as whitespace between elements, is
		 * discarded.
		 */
		public void characters(char[] ch, int offset, int len) throws SAXException {
			if (buffer != null) {
				// Serialized xhtml keeps its text escaped, as markup is told apart from text.
				if (serializing) {
					buffer.append(StringEscapeUtils.escapeXml(new String(ch, offset, len)));
				} else {
					buffer.append(ch, offset, len);
				}
			}
		}
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {
			if ("entry".compareTo(qName) == 0) {
				// Entries reach the feed only at their closing tag, so they are placed by whatever
				// updated date was parsed inside them.
				feed.addEntry(currEntry);
				currEntry = null;
			} else if ("email".compareTo(qName) == 0) {
				if (currAuthor != null) {
					currAuthor.setEmail(buffer.toString());
				}
			} else if ("userid".compareTo(qName) == 0) {
				if (currAuthor != null) {
					currAuthor.setUserId(buffer.toString());
				}
			} else if ("name".compareTo(qName) == 0) {
				if (currAuthor != null) {
					currAuthor.setName(buffer.toString());
				}
			} else if ("author".compareTo(qName) == 0) {
				if (currEntry != null) {
					currEntry.addAuthor(currAuthor);
					currAuthor = null;
				}
			} else if ("contributor".compareTo(qName) == 0) {
				if (currEntry != null) {
					currEntry.addAuthor(currAuthor);
					currAuthor = null;
				}
			} else if ("published".compareTo(qName) == 0) {
				if (currEntry != null) {
					currEntry.setPublished(convertStringToDate(buffer.toString()));
				}
			} else if ("updated".compareTo(qName) == 0) {
				if (currEntry != null) {
					currEntry.setUpdated(convertStringToDate(buffer.toString()));
				}
			} else if ("title".compareTo(qName) == 0) {
				if (currEntry != null && buffer != null) {
					currEntry.setTitle(buffer.toString());
				}
			} else if ("content".compareTo(qName) == 0) {
				if (currEntry != null && buffer != null) {
					currEntry.setContent(buffer.toString());
				}
				// Leaves xhtml mode before the reset below, so the buffer is dropped here as it is
				// for any other element.
				serializing = false;
			} else if ("id".compareTo(qName) == 0) {
				if (currEntry != null && buffer != null) {
					currEntry.setId(buffer.toString());
				}
			} else if (serializing && buffer != null) {
				if ("br".compareTo(qName) != 0) {
					buffer.append("</");
					buffer.append(qName);
					buffer.append(">");
				} else {
					// ignore the break tag.
				}
			}
			
			// Clearing the buffer ends text capture, so text after this element is dropped until
			// another element opens a new buffer.
			if (!serializing) {
				buffer = null;
			}
		}
		
		public void startElement(String namespaceURI, String localName, String qName,
				Attributes atts)
				throws SAXException
		{
				if ("entry".compareTo(qName) == 0) {
					currEntry = new Entry();
				} else if ("author".compareTo(qName) == 0) {
					buffer = new StringBuffer();
					currAuthor = new Author(false);
				} else if ("contributor".compareTo(qName) == 0) {
					buffer = new StringBuffer();
					currAuthor = new Author(true);
				} else if ("published".compareTo(qName) == 0) {
					buffer = new StringBuffer();
				} else if ("updated".compareTo(qName) == 0) {
					buffer = new StringBuffer();
				} else if ("title".compareTo(qName) == 0) {
					buffer = new StringBuffer();
				} else if ("content".compareTo(qName) == 0) {
					buffer = new StringBuffer();
					// Only the xhtml type switches to markup rebuilding; any other type stores the
					// text as received.
					if ("xhtml".equals(atts.getValue("type"))) {
						currEntry.setContentType("xhtml");
						// serialize all tags until the closing "content" element
						// and leave it up to the view to render them.
						serializing = true;
					}
				} else if ("category".compareTo(qName) == 0) {
					// Categories and links come only from attributes and need no buffer. Outside
					// an entry they are built and then dropped.
					Category c = new Category();
					c.setTerm(atts.getValue("term"));
					c.setScheme(atts.getValue("scheme"));
					if (currEntry != null)
						currEntry.addCategory(c);
				} else if ("email".compareTo(qName) == 0) {
					buffer = new StringBuffer();
				} else if ("userid".compareTo(qName) == 0) {
					buffer = new StringBuffer();
				} else if ("name".compareTo(qName) == 0) {
					buffer = new StringBuffer();
				} else if ("link".compareTo(qName) == 0) {
					Link l = new Link();
					l.setHref(atts.getValue("href"));
					l.setType(atts.getValue("type"));
					l.setRel(atts.getValue("rel"));
					if (currEntry != null)
						currEntry.addLink(l);
				} else if ("id".compareTo(qName) == 0) {
					buffer = new StringBuffer();
				} else if (serializing && buffer != null) {
					if ("br".compareTo(qName) == 0) {
						buffer.append("<br />");
					} else {
						buffer.append("<");
						buffer.append(qName);
						this.printAttributes(buffer, atts);
						buffer.append(">");
					}
				}
		}
		
		/**
		 * Values are escaped again because SAX reports attribute values already unescaped.
		 */
		private void printAttributes(StringBuffer sb, Attributes attrs) {
            if(attrs != null)
            {
                for(int index = 0; index < attrs.getLength(); index++)
                {
                    sb.append(" ");
                    sb.append(attrs.getQName(index));
                    sb.append("=\"");
                    sb.append(StringEscapeUtils.escapeXml(attrs.getValue(index)));
                    sb.append("\"");
                }
            }
		}
		
		/**
		 * Picks a format from the text. A plus sign with no dot, as in the first example above,
		 * goes to the seconds-only format. A dot selects the millisecond format, and a Z-suffixed
		 * time without a dot falls to the last branch. A failed parse yields null, which leaves
		 * the date unset.
		 */
		private Date convertStringToDate(String text) {
			// yyyy-mm-ddThh:mm:ss + ms + timezone
			// 2008-05-09T01:33:28+00:00
			// 2008-05-07T20:02:05.157Z

			if (text.indexOf("+")>-1 && text.indexOf(".")==-1) {
				// twitter
				try {
					return Entry.twitDateFormat.parse(text);
				} catch (Exception e) { }
			} else if (text.indexOf(".")>-1) {
				// with milliseconds
				try {
					return Entry.dateFormat.parse(text);
				} catch (Exception e) { }
			} else {
				// without milliseconds
				try {
					return Entry.btDateFormat.parse(text);
				} catch (Exception e) { }
			}
			return null;
		}
		

		
	}
	
	/**
	 * Parses the stream into this feed. Any error is printed and swallowed, and entries that
	 * closed before the error stay in the feed.
	 */
	public void parse(InputStream is) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser p = spf.newSAXParser();
			FeedHandler handler = new FeedHandler(this);
			p.parse(is,handler);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Matches an opening tag whose name starts with "a", up to the first closing bracket.
	 */
	public static final Pattern linkPattern = Pattern.compile("<a(?:[^<>]*)>");
	
	/**
	 * Replaces each link with its href value, dropping the link text, then removes all remaining
	 * tags. For 'see <a href="x.html">here</a> now' the match gives pre 'see ' and url 'x.html',
	 * and pos then jumps past "</a>", so the result is 'see x.html now'.
	 */
	public static String stripHtml(String html) {
		Matcher m = linkPattern.matcher(html);
		StringBuffer s = new StringBuffer(32*1024);

		int pos = 0;
		while (m.find()) {
			String match = m.group();
			String pre = html.substring(pos,m.start());
			String url = "";
			// Without a double-quoted href, url stays empty and the link is removed together with
			// its text.
			int i = match.indexOf("href=\"");
			if (i != -1) {
				i += "href=\"".length();
				url = match.substring(i,match.indexOf("\"",i+1));
			}
			s.append(pre);
			s.append(url);
			int end = html.indexOf("</a>",m.end());
			// Without a closing "</a>", scanning resumes right after the opening tag, so the link
			// text is kept.
			pos = end == -1 ? m.end() : end+"</a>".length();
		}
		s.append(html.substring(pos));
		
		// The final pass drops every other tag but keeps the text between tags; entities are not
		// decoded.
		return s.toString().replaceAll("<(?:[^<>]*)>","");
	}
}
