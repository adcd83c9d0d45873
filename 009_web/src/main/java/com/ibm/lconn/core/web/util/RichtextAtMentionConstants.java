/*
 * Builds once at class load the regular expression S_VCARD, which finds at-mention vCards in
 * rich-text HTML. A match is a span with class vcard holding a span or link with class fn for the
 * display name, then a span with class x-lconn-userid. The pattern is written as a template with
 * brace placeholders that the static block replaces with HTML fragments.
 */
package com.ibm.lconn.core.web.util;

public class RichtextAtMentionConstants {

	/**
	 * Fillers that allow other attributes before and after the class attribute inside the same
	 * tag.
	 */
	private static String S_HTML_ATTRIBUTE_1 = "\\s+(?:[^\\s>]+\\s+)*";
	private static String S_HTML_ATTRIBUTE_2 = "(?:\\s+[^\\s>]+)*\\s*";
	private static String S_HTML_TAG_SPAN = "span";
	private static String S_HTML_TAG_A = "a";
	private static String S_HTML_TEXT = "[^<>]*";
	/**
	 * The target class must stand as its own whitespace-separated token, with quotes optional, so
	 * class="foo vcard" matches and class="myvcard" does not.
	 */
	private static String S_HTML_CLASS_ATTR = "class=['\"]?\\s*(?:[^<>\"']+\\s+){0,1}{class}(?:\\s+[^<>\"']+){0,1}\\s*['\"]?";
	/**
	 * The back-reference \1 makes the fn element close with the same tag it opened with. {1,2}
	 * accepts one or two closing spans after the user id, which consumes the userid span and
	 * optionally the enclosing vcard span.
	 */
	private static String S_VCARD_TEMPLATE = "<{span}{class=vcard}>\\s*"
                                                +"<({span|a}){class=fn}>\\s*({text})\\s*(?:</\\1\\s*>)\\s*"      // display name
                                                +"<{span}{class=x-lconn-userid}>\\s*({text})\\s*(?:</{/span}>){1,2}"  // user id(s)
                                                ;

	public static String S_VCARD = null;

	static 
	{
		// Groups: 1 = tag of the display name element, 2 = display name, 3 = user id
		
		// Create regex string to match potential vCards
		StringBuilder builder = new StringBuilder();
		builder.append(S_VCARD_TEMPLATE);
		S_VCARD = builder.toString();
		S_VCARD = S_VCARD.replace("{span}", S_HTML_TAG_SPAN);
		S_VCARD = S_VCARD.replace("{/span}", S_HTML_TAG_SPAN + "\\s*" );                  // Allow white space after closing tag.
		// Every inserted fragment uses only non-capturing groups, so the group numbers stay at the
		// three listed above.
		S_VCARD = S_VCARD.replace("{class=vcard}",
									S_HTML_ATTRIBUTE_1
									+ S_HTML_CLASS_ATTR.replace("{class}", "vcard")
									+ S_HTML_ATTRIBUTE_2);
		S_VCARD = S_VCARD.replace("{class=fn}",
									S_HTML_ATTRIBUTE_1
									+ S_HTML_CLASS_ATTR.replace("{class}", "fn")
									+ S_HTML_ATTRIBUTE_2);
		S_VCARD = S_VCARD.replace("{class=x-lconn-userid}",
									S_HTML_ATTRIBUTE_1
									+ S_HTML_CLASS_ATTR.replace("{class}", "x-lconn-userid")
									+ S_HTML_ATTRIBUTE_2);
		S_VCARD = S_VCARD.replace("{text}", S_HTML_TEXT);
		// Replacing "{span}" earlier does not touch this placeholder, because "{span|a}" does not
		// contain "{span}".
		S_VCARD = S_VCARD.replace("{span|a}", "(?:(?:" + S_HTML_TAG_SPAN + ")|(?:" + S_HTML_TAG_A + "))");
	}

}
