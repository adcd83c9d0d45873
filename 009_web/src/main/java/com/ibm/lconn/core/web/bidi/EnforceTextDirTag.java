package com.ibm.lconn.core.web.bidi;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Tag for indicating to the surrounded text that its directionality has to be enforced. The formatting is done based on the textDir attribute given to the tag (one of the BidiUtil TEXTDIR_ values).
 */
public class EnforceTextDirTag extends SimpleTagSupport {

    private String textDir;
    
    /**
     * Buffers the whole body, then wraps it in embedding marks for textDir. A null or unrecognised
     * textDir prints the body unchanged.
     */
    @Override
    public void doTag() throws JspException, IOException {
        PageContext pageContext = (PageContext) getJspContext();
        JspFragment body = getJspBody();
        StringWriter sw = new StringWriter();
        body.invoke(sw);
        String bodybuffer = sw.getBuffer().toString();
        String s = BidiUtil.enforceTextDirection(bodybuffer, textDir);
        JspWriter out = pageContext.getOut();
        out.print(s);
    }

	public String getTextDir() {
		return textDir;
	}

	public void setTextDir(String textDir) {
		this.textDir = textDir;
	}
}
