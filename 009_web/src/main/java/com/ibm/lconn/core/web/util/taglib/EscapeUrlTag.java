package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;

import javax.servlet.jsp.JspException;

/**
 * This custom JSP tag escapes the value of an attribute, or the result of the evaluation of the enclosed body, for
 * inclusion into a URL. The filtering is done with {@link URLEncoder#encode(String, String)} using the UTF-8 encoding.
 * 
 * <p>When the attribute <code>value</code> is set and the attribute <code>var</code> names a variable, the escaped content is stored
 * in an attribute of that name in the scope specified by the attribute <code>scope</code>. The scope defaults to {@link VariableScope#PAGE}
 * and the default name value is <code>null</code> (no variable is created).
 * Otherwise the escaped content is written to the current <code>javax.servlet.jsp.JspWriter</code>.
 * </p>
 */
public final class EscapeUrlTag extends AbstractContentEscapeTag
{
	private static final long serialVersionUID = 1635075994687818615L;

	@Override
	protected final void escapeContent(Writer out, String content) throws IOException, JspException
	{
		// This is form encoding, so "a b&c" becomes "a+b%26c" and a space turns into "+", not
		// "%20". Non-ASCII characters become their UTF-8 bytes, e.g. "é" becomes "%C3%A9".
		out.write(URLEncoder.encode(content, "UTF-8"));
	}
}
