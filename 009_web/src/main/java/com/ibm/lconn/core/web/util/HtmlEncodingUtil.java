package com.ibm.lconn.core.web.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * HTML encoding Utility
 */
public class HtmlEncodingUtil {
	private static String CLASS_NAME = HtmlEncodingUtil.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Encodes the input string so that the string can safely be included in an HTML page and be displayed as-is, without interpreting HTML markup.
	 *
	 * @param input String to encode
	 * @return encoded string to serve as valid XML
	 */
	public static String htmlEscape(String input) {
		// Simple escapes are undone first so they are not escaped twice. For example, "&lt;b&gt;"
		// becomes "<b>" and then "&lt;b&gt;" again, not "&amp;lt;b&amp;gt;".
		return StringEscapeUtils.escapeHtml4(htmlUnEscapeSimple(input));
	}
	
	/**
	 * Encodes the input string so that the HTML markup can safely be included in an HTML page and be displayed in a dialog box, 
	 * without interpreting the HTML tags.
	 * 
	 * WARNING this should only be called in weird cases, like dialog boxes (or elements which convert entities to &ampersand; before evaluating the raw string)
	 * Other cases should just call htmlEscape
	 *
	 * @param input
	 * @return
	 */
	public static String htmlEscapeSimple(String input) {
		// The guard avoids building the argument array unless FINER logging is enabled.
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "htmlEscapeSimple", new Object[] { input });
		}
		
		String output = input;
		if (input != null) {
			// Only angle brackets are replaced, so & and quotes pass through unchanged.
			output = input.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "htmlEscapeSimple", output);
		}
		
		return output;
	}
	
	/**
	 * UnEncodes a simply escaped string (simply escaped => only &lt; and &gt are escaped) 
	 * @param input
	 * @return
	 */
	public static String htmlUnEscapeSimple(String input) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "htmlUnEscapeSimple", new Object[] { input });
		}
		
		String output = input;
		if (input != null) {
			// This reverses htmlEscapeSimple and touches only these two entities.
			output = input.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "htmlUnEscapeSimple", output);
		}
		
		return output;
	}

	/**
	 * UnEncodes a simply escaped and escaped for Atmentions string, within Java contexts
	 * @param input
	 * @return
	 */
	public static String htmlUnEscapeAtMentions(String input) {
		String output = input; 		// don't log input of atmentions
		output = htmlUnEscapeSimple(output);
		if (output != null) {
			// Angle brackets are restored first, then &quot; is turned back into a double quote.
			output = output.replaceAll("&quot;", "\"");
		}
		return output;
	}
	
	/**
	 * unescapes input ampersands
	 */
	public static String htmlUnescapeAmp(String input) {
		String output = input;
		if (output != null) {
			// This is a single pass, so "&amp;lt;" becomes "&lt;", not "<".
			output = output.replaceAll("&amp;", "&");
		}
		return output;
	}
}
