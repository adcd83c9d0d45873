/*
 * Holds one feed entry that is built up through setters and add methods, and writes it out as an
 * Atom entry element. Authors, categories and links live in lists created on the first add, so
 * their getters return null until something has been added. serialize reads the entry through
 * those getters and getTitle, escapes text with StringEscapeUtils, and formats dates through
 * shared UTC formats that Feed's parser also uses when reading dates.
 */
package com.ibm.lconn.feed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

public class Entry {

	private String title;
	private ArrayList authors;
	private Date published, updated;
	private String content;
	private ArrayList categories;
	private ArrayList links;
	private String id;

	/**
	 * Any value other than "xhtml" makes serialize escape the content as plain text.
	 */
	private String contenttype = "text";
	
	public void setTitle(String t) {
		title = t;
	}
	public void setId(String i) {
		id = i;
	}
	public void addAuthor(Author a) {
		if (authors == null) {
			authors = new ArrayList();
		}
		authors.add(a);
	}
	public void addCategory(Category c) {
		if (categories == null) {
			categories = new ArrayList();
		}
		categories.add(c);
	}
	public void addLink(Link l) {
		if (links == null) {
			links = new ArrayList();
		}
		links.add(l);
	}
	/**
	 * Also fills updated when it is still unset, so an entry with only a published date still
	 * sorts and serializes by that date. A later setUpdated overrides it, but an updated date set
	 * earlier is kept.
	 */
	public void setPublished(Date p) {
		published = p;
		if (updated == null) {
			updated = p;
		}
	}
	public void setUpdated(Date u) {
		updated = u;
	}
	public void setContent(String c) {
		content = c;
	}
	public void setContentType(String type) {
		contenttype = type;
	}
	
	/**
	 * Returns null rather than an empty array when nothing was ever added, and serialize checks
	 * for that null.
	 */
	public Author[] getAuthors() {
		if (authors == null) {
			return null;
		}
		return (Author[])authors.toArray(new Author[authors.size()]);
	}
	public Category[] getCategories() {
		if (categories == null) {
			return null;
		}
		return (Category[])categories.toArray(new Category[categories.size()]);
	}
	public Link[] getLinks() {
		if (links == null) {
			return null;
		}
		return (Link[])links.toArray(new Link[links.size()]);
	}
	public Date getUpdated() {
		return updated;
	}
	public String getContent() {
		return content;
	}
	
	/**
	 * Falls back to the content with tags removed by Feed.stripHtml. Text longer than 53
	 * characters is cut to its first 50 plus "...", so a 60-character text becomes 53 characters,
	 * while text of exactly 53 is returned whole. With neither a title nor content the result is
	 * null.
	 */
	public String getTitle() {
		if (title != null) {
			return title;
		} else {
			String cont = (content == null) ? null : Feed.stripHtml(content);
			if (cont != null && cont.length() > 53) {
				return cont.substring(0,50)+"...";
			} else {
				return cont;
			}
		}
	}
	
	/**
	 * Any Throwable while building is printed and the buffer is cleared, so the caller gets an
	 * empty string rather than a partial element.
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		
		try {
			sb.append("<entry>");
			sb.append("<title>");
			sb.append(StringEscapeUtils.escapeXml(getTitle()));
			sb.append("</title>");
			if (id != null) {
				sb.append("<id>");
				sb.append(StringEscapeUtils.escapeXml(id));
				sb.append("</id>");
			}
			
			Category cats[] = getCategories();
			if (cats != null) {
				for (int i=0; i < cats.length; ++i) {
					sb.append("<category term=\"");
					sb.append(StringEscapeUtils.escapeXml(cats[i].getTerm()));
					sb.append("\" scheme=\"");
					sb.append(StringEscapeUtils.escapeXml(cats[i].getScheme()));
					sb.append("\" />");
				}
			}
			
			Link links[] = getLinks();
			if (links != null) {
				for (int i=0; i < links.length; ++i) {
					sb.append("<link rel=\"");
					sb.append(StringEscapeUtils.escapeXml(links[i].getRel()));
					sb.append("\" href=\"");
					sb.append(StringEscapeUtils.escapeXml(links[i].getHref()));
					sb.append("\" />");
				}
			}
			
			Author auths[] = getAuthors();
			if (auths != null) {
				for (int i=0; i < auths.length; ++i) {
					// Contributors and authors share one list, so the flag chooses the wrapping
					// element both when opening and when closing it.
					if (auths[i].isContributor()) {
						sb.append("<contributor>");
					} else {
						sb.append("<author>");
					}
					sb.append("<name>");
					sb.append(StringEscapeUtils.escapeXml(auths[i].getName()));
					sb.append("</name>");
					if (auths[i].getUserId() != null) {
						sb.append("<userid>");
						sb.append(StringEscapeUtils.escapeXml(auths[i].getUserId()));
						sb.append("</userid>");
					}
					if (auths[i].getEmail() != null) {
						sb.append("<email>");
						sb.append(StringEscapeUtils.escapeXml(auths[i].getEmail()));
						sb.append("</email>");
					}
					
					if (auths[i].isContributor()) {
						sb.append("</contributor>");
					} else {
						sb.append("</author>");
					}
				}
			}
			
			if (published != null) {
				sb.append("<published>");
				sb.append(getDateString(published));
				sb.append("</published>");
			}
			if (updated != null) {
				sb.append("<updated>");
				sb.append(getDateString(updated));
				sb.append("</updated>");
			}
			
			// The summary is always written empty.
			sb.append("<summary type=\"text\">");
			sb.append("</summary>");
			
			// xhtml content is appended unescaped because the parser stored it as already-rebuilt
			// markup.
			if ("xhtml".equals(contenttype)) {
				sb.append("<content type=\"xhtml\">");
				sb.append(content);
				sb.append("</content>");
			} else {
				sb.append("<content type=\"text\">");
				sb.append(StringEscapeUtils.escapeXml(content));
				sb.append("</content>");
			}
			sb.append("</entry>");
		} catch (Throwable t) {
			t.printStackTrace();
			sb.setLength(0);
		}
		
		return sb.toString();
	}
	
	/**
	 * With the zone set to UTC below, XXX prints "Z", so output looks like
	 * 2008-05-07T20:02:05.157Z.
	 */
	public static final SimpleDateFormat dateFormat =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	public static final SimpleDateFormat twitDateFormat =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
	public static final SimpleDateFormat btDateFormat =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

	static {
		// UTC makes every formatted date independent of the machine's default zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		twitDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		btDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * serialize always writes the millisecond form, whichever format was used to parse the date.
	 */
	public static final String getDateString(Date d) {
		return dateFormat.format(d);
	}
	
	
}
