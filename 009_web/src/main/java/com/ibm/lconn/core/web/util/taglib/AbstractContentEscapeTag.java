/*
 * Escapes either the `value` attribute or the evaluated tag body, using the subclass's
 * `escapeContent`. When `value` is set, `doStartTag` escapes it at once and skips the body. The
 * result goes to the page output, or into a scoped attribute named by `var`. Without `value`, the
 * body is buffered and `doAfterBody` escapes it into the enclosing writer.
 */
package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class AbstractContentEscapeTag extends BodyTagSupport
{
	private String var = null;

	private VariableScope scope = VariableScope.PAGE;

	private String value = null;

	@Override
	public final int doStartTag() throws JspException
	{
		if (value != null)
		{
			String localValue = value;
			String localVar = var;
			VariableScope localScope = scope;

			// Resets the attributes after copying them, so a later use of this handler instance
			// without `value` takes the body path instead of re-escaping the old value.
			value = null;
			var = null;
			scope = VariableScope.PAGE;

			if (localVar == null)
			{
				doEscapeContent(pageContext.getOut(), localValue);
			}
			else
			{
				StringWriter writer = new StringWriter();
				doEscapeContent(writer, localValue);
				pageContext.setAttribute(localVar, writer.toString(), localScope.getScope());
			}
			return SKIP_BODY;
		}
		else
		{
			// Buffering lets `doAfterBody` read the whole body text before escaping it.
			return EVAL_BODY_BUFFERED;
		}
	}

	@Override
	public final int doAfterBody() throws JspException
	{
		BodyContent body = getBodyContent();
		// Writing to the enclosing writer sends the escaped text to the outer output. `clearBody`
		// then drops the raw text, and `SKIP_BODY` evaluates the body only once.
		doEscapeContent(body.getEnclosingWriter(), body.getString());
		body.clearBody();
		return SKIP_BODY;
	}

	private final void doEscapeContent(Writer writer, String content) throws JspException
	{
		try
		{
			escapeContent(writer, content);
		}
		catch (JspException e)
		{
			// pass through
			throw e;
		}
		catch (IOException e)
		{
			// wrap I/O exception
			throw new JspException(e);
		}
	}

	protected abstract void escapeContent(Writer writer, String content) throws IOException, JspException;

	public final void setScope(String newScope)
	{
		// Passes `PAGE` as the fallback scope.
		scope = VariableScope.forString(newScope, VariableScope.PAGE);
	}

	public final void setVar(String varName)
	{
		var = varName;
	}

	public final void setValue(String newValue)
	{
		value = newValue;
	}
}
