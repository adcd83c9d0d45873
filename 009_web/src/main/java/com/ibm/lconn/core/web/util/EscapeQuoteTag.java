package com.ibm.lconn.core.web.util;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class EscapeQuoteTag extends SimpleTagSupport {
	
	private static String escapeQuote(String str) {
		// A null input produces an empty string.
		String result = "";
		if (null != str) {
			// This puts a backslash before each quote that has none already. For example, it's
			// becomes it\'s, while a\'b is left unchanged.
			result = str
				.replaceAll("(?<!\\\\)'", "\\\\'")
				.replaceAll("(?<!\\\\)\"", "\\\\\"")
				;
		}
		return result;
	}

	/**
	 * This method is called by the JSP container.
	 */
	public void doTag() throws JspException, IOException {
		
		// Get the body of this tag from the JSP
		JspFragment body = getJspBody();
		JspWriter jw = ((PageContext)getJspContext()).getOut() ;

		// Invoke the body to get output from it 
		try {
			StringWriter sw = new StringWriter();
			// A tag without a body writes nothing.
			if (body != null) {
				body.invoke(sw);
			}
			// The tag body is trimmed before it is escaped.
			jw.print(escapeQuote(sw.getBuffer().toString().trim()));
		} catch (Exception e) {
			throw new JspException(e);
		}		
	}
	
}
