package com.ibm.lconn.core.web.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StripUnsupportedHtmlTagUtil {

	/** Dictionary object we use for HTML tag stripping */
	protected Set<String> supportedHtmlTags = new HashSet<String>();

	/**
	 * Pattern object used to scan for HTML tags
	 * 
	 * group(1) correspond to the tag name or the tag name preceded with a /
	 */
	public static final Pattern HTML_TAG_PATTERN = Pattern.compile("<((?:/|[a-zA-Z])[a-zA-Z]*)[^>]*>");

	/**
	 * Construct object with default dictionary of supported HTML tags: {@code <a>} and {@code <br/>}
	 */
	public StripUnsupportedHtmlTagUtil() {
		// add a and br as default supported tags
		supportedHtmlTags.add("a");
		supportedHtmlTags.add("br");
	}

	/**
	 * Construct object with a custom dictionary of supported HTML tags
	 * 
	 * @param tags the supported tag names, in lower case
	 */
	public StripUnsupportedHtmlTagUtil(Set<String> tags) {
		supportedHtmlTags = tags;
	}

	/** Set the dictionary object use for stripping */
	public void setSupportedHtmlTags(Set<String> tags) {
		supportedHtmlTags = tags;
	}


	/** @return dictionary object used for stripping */
	public Set<String> getSupportedHtmlTags() {
		return supportedHtmlTags;
	}

	/**
	 * Create a new string that only includes HTML tags mentioned in {@link #getSupportedHtmlTags}
	 * 
	 * @param str the string to sanitize, may be null
	 * @return the new sanitized string
	 */
	public String stripUnsupportedHtmlTags(String str) {
		if (str == null) {
			return null;
		}

		StringBuilder buf = new StringBuilder(str); //the string without all html tags
		stripUnsupportedHtmlTags(buf, 0, str.length());
		return buf.toString();
	}


	/**
	 * Strip any unsupported HTML tags in {@code StringBuilder} being passed as parameter
	 * 
	 * @param buf  	the string buffer with HTML tags
	 * @param start 	the index of start
	 * @param length 	the length of characters to be modified
	 * @return the end offset of characters to be checked
	 */
	public int stripUnsupportedHtmlTags(StringBuilder buf, int start, int length) {
		if (buf == null) {
			return -1;
		}

		int end = start + length; // end offset of the string to be checked

		Matcher m = HTML_TAG_PATTERN.matcher(buf);

		m.region(start, end);
		while (m.find()) {
			int tagStart = m.start(); // start offset of the match
			int tagEnd = m.end(); // end offset

			String tagName = m.group(1); // Grab the tag name

			if (tagName.startsWith("/")) {
				tagName = tagName.substring(1);
			}

			// check if the tag is unsupported, and if so delete it from the
			// string buffer
			tagName = tagName.toLowerCase(Locale.ENGLISH);

			if (!supportedHtmlTags.contains(tagName)) {
				buf.delete(tagStart, tagEnd);
				end = end - (tagEnd - tagStart);
				// restart one character before the deleted region, so that a '<'
				// now adjoining the following text is checked again
				tagEnd = Math.max(start, tagStart - 1);
			}

			if (tagEnd >= end) {
				// no more part to process
				return end;
			}
			m.region(tagEnd, end);// control region of search (append() /
									// delete() change buf)
		}
		return end;
	}
}
