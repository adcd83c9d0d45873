package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This custom JSP tag escapes the value of an attribute, or the result of the evaluation of the enclosed body, for
 * inclusion into a JavaScript string. The filtering is done according to {@link StringEscapeUtils#escapeJavaScript(Writer, String)},
 * and produces a String that safe for inclusion in a JavaScript literal.
 * <p>When the attribute <code>value</code> is set and the attribute <code>var</code> names a variable, the escaped content is stored
 * in an attribute of that name in the scope specified by the attribute <code>scope</code>. The scope defaults to {@link VariableScope#PAGE}
 * and the default name value is <code>null</code> (no variable is created).
 * Otherwise the escaped content is written to the current <code>javax.servlet.jsp.JspWriter</code>.
 * <p><b>Example</b>:
 * 
 * <pre><code>
 * &lang;lc:escapeJavaScript&rang;
 *   &lang;c:out value="${param.q}" /&rang;
 * &lang;/lc:escapeJavaScript&rang;
 * </code></pre>
 */
public class EscapeJavaScriptTag extends AbstractContentEscapeTag
{

	private static final long serialVersionUID = 2351151465402742253L;

	@Override
	protected void escapeContent(Writer writer, String content) throws IOException, JspException
	{
		// Output is meant to sit inside a JavaScript string literal. The base class chooses the
		// writer: page output, a StringWriter for var, or the body's enclosing writer.
		StringEscapeUtils.escapeJavaScript(writer, content);
	}
}
