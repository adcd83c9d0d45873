package com.ibm.lconn.core.web.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Transforms between plain text and HTML: links and line breaks are converted,
 * the remaining text is escaped or unescaped.
 */
public class HtmlPlainTextTransformUtil {
	
		/**
		 * Groups 1 and 2 hold the href of an <a ...>...</a> tag and of a self-closing <a .../>
		 * tag. Groups 3 and 4 hold "br" for <br> and <br/>. Matching is case-insensitive.
		 */
		private static Pattern HTML_PATTERNS = null;
		static {
			String tagAnchor = "a";
			String tagBreak = "br";
			String otherAttributes = "(?:\\s+[^\\s>]+)*";
			// An href may be single-quoted, double-quoted, or bare up to whitespace or ">". The
			// lazy .*? ends the anchor at the first closing </a>. For example, <a href=x>t</a>
			// gives group 1 = "x".
			HTML_PATTERNS = Pattern.compile("<{a}(href)>.*?<{/a}>|<{a}(href)/>|<(br)>|<(br)/>"
					.replace("{a}", tagAnchor + otherAttributes + "\\s+")
					.replace("{/a}", "/" + tagAnchor + "\\s*")
					.replace("(href)", "href" + "=(" + /*href="url"*/
                              "(?:'[^'>]+')|(?:\"[^\">]+\")|(?:[^\\s>]+)" + /*or: href='url' or: href=url*/
                              ")" + otherAttributes + "\\s*")
					.replace("(br)", "(" + tagBreak + ")" + otherAttributes + "\\s*")
				, Pattern.CASE_INSENSITIVE);
		}
		
		public Pattern getTextPatterns() {
			Pattern TEXT_PATTERNS = null;
			return Pattern.compile("(" 
						+ "\\b(?:(?:(?:https?|ftp)://[a-zA-Z0-9-+&@#/%\\?=~_|!:,\\.;]*[a-zA-Z0-9-+&@#/%=~_|])|(?:www\\.[a-zA-Z0-9-+&@#/%=~_|?\\.]+))"
						+ ")"
						+ "|(" + "\\n" + ")"
					, Pattern.CASE_INSENSITIVE);
		}
		
		/**
		 * Each handler rewrites the buffer in place between startPos and endPos. It returns the
		 * new end index so the caller can shift later positions.
		 */
		private static interface TransformHandler {
			/**
			 * @param plaintextBuffer
			 * @param startPos
			 * @param endPos
			 * @param args
			 * @return the end position of the replaced HTML text
			 */
			int text2Html(StringBuilder plaintextBuffer, int startPos, int endPos, String... args);

			/**
			 * @param htmlBuffer
			 * @param startPos
			 * @param endPos
			 * @param args
			 * @return the end position of the replaced plain text
			 */
			int html2text(StringBuilder htmlBuffer, int startPos, int endPos, String... args);
		}
		
		private static final TransformHandler TEXT_HANDLER = new HtmlTextTransformHandler(),
										      LINK_HANDLER = new HtmlLinkTransformHandler(),
										      NEWLINE_HANDLER = new HtmlNewLineTransformHandler();
		
		/**
		 * It is inaccurate to replace text content sequentially, it should be searched in order. Refer to the following test scanario:
		 *     <a href="www.aaa.com">www.aaa.com<a/>
		 *     (the 1st www.aaa.com should be searched as href)
		 * 
		 * @param buffer
		 * @param startPos
		 * @param length
		 * @return the end position of the transformed region
		 */
		public int text2html(StringBuilder buffer, int startPos, int length) {
			// startPos + length must lie within the buffer, or Matcher.region throws
			// IndexOutOfBoundsException.
			if (null == buffer) {
				return -1;
			}
			
			int finalPos = startPos + length;
			String curString = null;
			TransformHandler handler = null;
			int text2htmlStartPos = -1, text2htmlEndPos = -1;
			Matcher m = this.getTextPatterns().matcher(buffer);
			// finalPos tracks the end of the window as replacements grow or shrink the text.
			m.region(startPos, finalPos);
			while (m.find()) {
				text2htmlStartPos = m.start();
				text2htmlEndPos = m.end();
				curString = null;
				handler = null;
				if ((curString = m.group(1)) != null) {
					handler = LINK_HANDLER;					
				}
				else if ((curString = m.group(2)) != null) {
					handler = NEWLINE_HANDLER;
				}
				
				// The text before the match is escaped first, and its growth shifts the match. For
				// example, "a<b " (4 chars) becomes "a&lt;b " (7 chars), so the match and finalPos
				// move by 3.
				if (text2htmlStartPos > startPos) {
					int newStartPos = TEXT_HANDLER.text2Html(buffer, startPos, text2htmlStartPos, buffer.substring(startPos, text2htmlStartPos));
					finalPos += newStartPos - text2htmlStartPos;
					text2htmlEndPos += newStartPos - text2htmlStartPos;
					text2htmlStartPos = newStartPos;
				}
				
				// handler is never null here, because one of the two groups always takes part in a
				// match.
				int newEndPos = handler.text2Html(buffer, text2htmlStartPos, text2htmlEndPos, curString);
				finalPos += newEndPos - text2htmlEndPos;
				startPos = newEndPos;
				if (startPos >= finalPos) {
					break;
				}
				
				// The search restarts after the inserted markup, so the URL inside the generated
				// <a href> is not matched again.
				m.region(startPos, finalPos);
			}
			
			// Text after the last match is escaped too, and the returned value becomes the end of
			// the transformed region.
			if (finalPos > startPos) {
				finalPos = TEXT_HANDLER.text2Html(buffer, startPos, finalPos, buffer.substring(startPos, finalPos));
			}
			
			return finalPos;
		}

		/**
		 * It is inaccurate to replace html content sequentially, it should be searched in order. Refer to the following test scanario:
		 *     <a href="www.aaa.com"> <span>www.aaa.com</span></a>
		 *     (the 1st www.aaa.com should be searched as href)
		 *     
		 * Only the link target is kept; the text between <a href="..." > and </a> is dropped.
		 * 
		 * @param buffer
		 * @param startPos
		 * @param length
		 * @return the end position of the transformed region
		 */
		public int html2text(StringBuilder buffer, int startPos, int length) {
			if (null == buffer) {
				return -1;
			}
			
			int finalPos = startPos + length;
			String curString = null;
			TransformHandler handler = null;
			int html2textStartPos = -1, html2textEndPos = -1;
			Matcher m = HTML_PATTERNS.matcher(buffer);
			m.region(startPos, finalPos);
			while (m.find()) {
				html2textStartPos = m.start();
				html2textEndPos = m.end();
				curString = null;
				handler = null;
				if ((curString = m.group(1)) != null
					 || (curString = m.group(2)) != null) {
					handler = LINK_HANDLER;
				}
				else if ((curString = m.group(3)) != null
						 || (curString = m.group(4)) != null) {
					handler = NEWLINE_HANDLER;					
				}
				
				if (html2textStartPos > startPos) {
					// Text between tags is unescaped, and the shift in length moves the match and
					// finalPos, just as in text2html.
					int newStartPos = TEXT_HANDLER.html2text(buffer, startPos, html2textStartPos, buffer.substring(startPos, html2textStartPos));
					finalPos += newStartPos - html2textStartPos;
					html2textEndPos += newStartPos - html2textStartPos;
					html2textStartPos = newStartPos;
				}
				
				// For links, the whole tag and the anchor body are replaced by the href alone.
				int newEndPos = handler.html2text(buffer, html2textStartPos, html2textEndPos, curString);
				finalPos += newEndPos - html2textEndPos;
				startPos = newEndPos;
				if (startPos >= finalPos) {
					break;
				}
				
				m.region(startPos, finalPos);
			}
			
			if (finalPos > startPos) {
				finalPos = TEXT_HANDLER.html2text(buffer, startPos, finalPos, buffer.substring(startPos, finalPos));
			}
			
			return finalPos;
		}

		private static class HtmlTextTransformHandler implements TransformHandler {
			@Override
			public int text2Html(StringBuilder plaintextBuffer, int startPos, int endPos, String... args) {
				// escapeHtml4 leaves the apostrophe unescaped.
				final String encoded = StringEscapeUtils.escapeHtml4(plaintextBuffer.substring(startPos, endPos));
				plaintextBuffer.replace(startPos, endPos, encoded);
				
				return startPos + encoded.length();
			}
			
			@Override
			public int html2text(StringBuilder htmlBuffer, int startPos, int endPos, String... args) {
				final String decoded = StringEscapeUtils.unescapeHtml4(htmlBuffer.substring(startPos, endPos));
				htmlBuffer.replace(startPos, endPos, decoded);
				
				return startPos + decoded.length();
			}
		}
		
		private static class HtmlLinkTransformHandler implements TransformHandler {
			@Override
			public int text2Html(StringBuilder plaintextBuffer, int startPos, int endPos, String... args) {
				String matchedURL = StringEscapeUtils.escapeHtml4(args[0]);
				String lowerURL = matchedURL.toLowerCase(Locale.ROOT);
				if (!(lowerURL.startsWith("http://")
					  || lowerURL.startsWith("https://")
					  || lowerURL.startsWith("ftp://"))) {
					matchedURL = "http://" + matchedURL;
				}

				final String htmlTag = "<a href=\"" + matchedURL + "\" target=\"_blank\">"
						               + matchedURL
						               + "</a>"; 
				plaintextBuffer.delete(startPos, endPos);
				plaintextBuffer.insert(startPos, htmlTag);
				
				return startPos + htmlTag.length();
			}

			@Override
			public int html2text(StringBuilder htmlBuffer, int startPos, int endPos, String... args) {
				String URL = args[0];
				if ((URL.startsWith("'") && URL.endsWith("'"))
						|| (URL.startsWith("\"") && URL.endsWith("\""))) {
					URL = URL.substring(1, URL.length() - 1);
				}
				URL = StringEscapeUtils.unescapeHtml4(URL);
				URL = URL.replace(" ", "%20");
				htmlBuffer.delete(startPos, endPos);
				htmlBuffer.insert(startPos, URL);
				return startPos + URL.length();
			}
		}
		
		private static class HtmlNewLineTransformHandler implements TransformHandler {
			@Override
			public int text2Html(StringBuilder plaintextBuffer, int startPos, int endPos, String... args) {
				plaintextBuffer.delete(startPos, endPos);
				plaintextBuffer.insert(startPos, "<br>");

				// 4 is the length of "<br>".
				return startPos + 4;
			}

			@Override
			public int html2text(StringBuilder htmlBuffer, int startPos, int endPos, String... args) {
				htmlBuffer.delete(startPos, endPos);
				htmlBuffer.insert(startPos, "\n");

				// 1 is the length of "\n".
				return startPos + 1;
			}
		}
		
		/**
		 * @param args
		 */
		public static void main(String[] args) throws Exception {
			HtmlPlainTextTransformUtil util = new HtmlPlainTextTransformUtil();
			StringBuilder buffer = new StringBuilder("aaa &<>'\" \n www.google.com");
			System.out.println(util.text2html(buffer, 0, buffer.length()));
			System.out.println(buffer.toString());
			System.out.println(util.html2text(buffer, 0, buffer.length()));
			System.out.println(buffer.toString());
			
			buffer = new StringBuilder("aaa <a   href=http://www.google.com ><span>ddd</span></a > xxx <a href='http://www.ibm.com/test page' /> yyy'");
			System.out.println(util.html2text(buffer, 0, buffer.length()));
			System.out.println(buffer.toString());
		}
}
