/*
 * A Writer that passes text written to it through StringEscapeUtils.escapeJavaScript into the
 * wrapped writer, so quotes, backslashes and control characters come out escaped.
 */
package com.ibm.lconn.core.web.layout;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringEscapeUtils;

public class HtmlEncodingWriter extends Writer {

	protected Writer w;
	
	public HtmlEncodingWriter(Writer w) {
		this.w = w;
	}

	public void write(char[] cbuf, int off, int len) throws IOException {
		StringEscapeUtils.escapeJavaScript(w, new String(cbuf, off, len));
	}

	public void write(String str) throws IOException {
		StringEscapeUtils.escapeJavaScript(w, str);
	}
	
	public void write(String str, int off, int len) throws IOException {
		StringEscapeUtils.escapeJavaScript(w, str.substring(off, off+len));
	}
	
	public void flush() throws IOException {
		w.flush();
	}

	/**
	 * Only flushes, leaving the wrapped writer open for whoever owns it.
	 */
	public void close() throws IOException {
		w.flush();
	}
}
