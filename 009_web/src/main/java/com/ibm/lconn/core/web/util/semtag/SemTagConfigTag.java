/*
 * A JSP tag that keeps the legacy SemTag configuration attributes so pages still compile, but
 * stores none of them. Its body is buffered and evaluated once, and the page then continues. The
 * getters return an empty list or null.
 */
package com.ibm.lconn.core.web.util.semtag;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag wrapper that contains the legacy API for the SemTag framework.
 *
 */
@SuppressWarnings("serial")
public final class SemTagConfigTag extends BodyTagSupport implements Serializable {
	
	public final int doStartTag() throws JspException {
		return EVAL_BODY_BUFFERED;
	}

        
	public final int doAfterBody() {				
		return SKIP_BODY;
	}

        
	public final int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	public final void setLiveTextCfgVar(final String livetextVarName) {
		// no-op
	}

	
	public final void setLoadCssFiles(boolean doLoad) {
		// no-op
	}

	public final void setRelativePathToProxy(final String path) {
		// no-op
	}

	
	public final void setService(final String service) {
		// no-op
	}
	
	
	public final void setOutputScriptTag(final boolean isSet) {
		// no-op
	}
	
	/**
	 * Returns the shared immutable empty list, so loops see no services and any attempt to add a
	 * service throws UnsupportedOperationException.
	 */
	public final List<AbstractSemSvcTag> getSemTagServices() {
	    return Collections.emptyList();
	}
	
	public final void setInitFuncName(final String functionName) {
		// no-op
	}
	
	
	public final void setWriteDojoRequires(final boolean writeDojoRequires) {
		// no-op
	}

	
	public final void setDojoName(final String dojoName) {
		// no-op
	}
	
	/**
	 * Returns null even after setDojoName, because that setter discards its value.
	 */
	public String getDojoName() {
		return null;
	}
}
