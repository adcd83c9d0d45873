package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This custom JSP tag escapes the value of an attribute, or the result of the evaluation of the enclosed body, for
 * inclusion into XML. The filtering is done according to {@link StringEscapeUtils#escapeXml(Writer, String)}.
 * 
 * <p>When the attribute <code>value</code> is set and the attribute <code>var</code> names a variable, the escaped content is stored
 * in an attribute of that name in the scope specified by the attribute <code>scope</code>. The scope defaults to {@link VariableScope#PAGE}
 * and the default name value is <code>null</code> (no variable is created).
 * Otherwise the escaped content is written to the current <code>javax.servlet.jsp.JspWriter</code>.
 * <p><b>Example</b>:
 * 
 * <pre><code>
 * &lang;lc:escapeXml&rang;
 *   &lang;c:out value="${param.q}" /&rang;
 * &lang;/lc:escapeXml&rang;
 * </code></pre>
 */
public final class EscapeXmlTag extends AbstractContentEscapeTag
{
	private static final long serialVersionUID = 1635075994687818615L;

	@Override
	protected final void escapeContent(Writer out, String content) throws IOException, JspException
	{
		// The five XML entities are replaced, e.g. "a<b & 'c'" becomes "a&lt;b &amp;
		// &apos;c&apos;". Characters above 0x7f are written as numeric character references.
		StringEscapeUtils.escapeXml(out, content);
	}
}
