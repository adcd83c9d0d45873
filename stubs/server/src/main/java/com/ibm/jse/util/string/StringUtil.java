package com.ibm.jse.util.string;

import java.util.Map;

/**
 * Stand-in for the server's string helpers: filling ${name} variables of a template.
 */
public class StringUtil {

	/**
	 * The text with each ${name} replaced by the map's value for name; a variable the map does
	 * not hold stays as it is.
	 *
	 * @throws IllegalArgumentException if a ${ is not closed
	 */
	public static String replaceParams(String text, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(text.length());
		int from = 0;
		for (int start; (start = text.indexOf("${", from)) >= 0;) {
			int end = text.indexOf('}', start);
			if (end < 0) {
				throw new IllegalArgumentException("unclosed variable at " + start + " in " + text);
			}
			String name = text.substring(start + 2, end);
			String value = params.get(name);
			sb.append(text, from, start).append(value != null ? value : text.substring(start, end + 1));
			from = end + 1;
		}
		return sb.append(text.substring(from)).toString();
	}
}
