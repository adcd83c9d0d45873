package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * This is a JSP Tag Library which writes a single value to the JspContext output or to a given scope,
 * depending on the parameter values. There are 2 scenarios here: (1) Just write the given value to the out;
 * (2) Write the given value to a given scope. If the {@link #var} is set, then scenario 2 shall be performed
 * and the value is stored under that name in the scope given by the {@link #scope} attribute:
 * <ul>
 * <li><code>page</code>: value is stored in page scope</li>
 * <li><code>request</code>: value is stored in request scope</li>
 * <li><code>session</code>: value is stored in session scope</li>
 * <li><code>application</code>: value is stored in application scope</li>
 * </ul>
 * <p>
 * If the {@link #var} is missing or empty, then scenario 1 shall be performed and the
 * {@link #scope} attribute will be ignored.
 * </p>
 * <p>
 * In both scenarios the tag body is invoked as well when {@link #invokeJspBody} is true.
 * </p>
 */
public abstract class ValueWriterTag extends SimpleTagSupport {

	/**
	 * Attribute value of this action variable (variable to handle the value of this action).
	 */
	protected String var = null;
	
	/**
	 * Attribute scope of this action variable.
	 */
	protected VariableScope scope = VariableScope.PAGE;

	/**
	 * (Optional) When true indicates the JSP body should be written to the output 
	 *	stream as well. Defaults to false.
	 */
	protected boolean invokeJspBody = false;

	@Override
	public final void doTag() throws JspException, IOException {
		// The value is always computed, whichever scenario follows.
		Object value = getValue();
		// String.valueOf writes the text "null" for a null value.
		if(this.var == null || this.var.isEmpty()) {
			// Write out directly.
			getJspContext().getOut().write(String.valueOf(value));
		} else {
			// Scenario 2: Write to given scope.
			getJspContext().setAttribute(this.var, value, scope.getScope());
		}
		
		JspFragment body = null;
		// The body runs after the value is handled, so its output follows the value, and it runs
		// only when allowed and present.
		if(this.invokeJspBody && (body = getJspBody()) != null) {
			// Write out Jsp body if not null and if allowed.
			body.invoke(getJspContext().getOut());
		}
	}
	
	/**
	 * This method must be implemented by the concrete implementation. This shall 
	 * retrieve the wanted content/value depending on implementation.   
	 * @return Implementation has to provide the value.
	 */
	protected abstract Object getValue() throws JspException, IOException;
	
	/**
	 * @param scopeValue the scope to set
	 */
	public final void setScope(String scopeValue) {
		// A null scope gives PAGE. Matching is case-insensitive, and an unknown or empty name
		// throws IllegalArgumentException.
		this.scope = VariableScope.forString(scopeValue,
				VariableScope.PAGE);
	}

	/**
	 * @param var the var to set
	 */
	public final void setVar(String var) {
		this.var = var;
	}

}
