/*
 * A JSP body tag that does nothing: it buffers its body, never writes it out, reports itself
 * disabled and ignores every attribute except id. The constructor drops its service argument, so
 * getService, getTagHandler and getConfigVariableName return null whatever the subclass passes.
 */
package com.ibm.lconn.core.web.util.semtag;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base tag handler for a semantic tag service; all setters are no-ops.
 */
@SuppressWarnings("serial")
public abstract class AbstractSemSvcTag extends BodyTagSupport implements Serializable {
    
    protected AbstractSemSvcTag(final String service) {
    }

    /**
     * The body is buffered and evaluated once, because doAfterBody returns SKIP_BODY. No code here
     * writes the buffer to the page, so the enclosed markup is dropped.
     */
    public final int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }
                
    public int doAfterBody() {                
        return SKIP_BODY;
    }

    
    public final int doEndTag() throws JspException {       
        return EVAL_PAGE;
    }

    public final boolean isEnabled() {        
        return false;
    }

    
    /**
     * This stores into the id field inherited from TagSupport. It is the only setter here with an
     * effect, and the subclasses call it from their constructors.
     */
    public final void setId(final String id) {
        this.id = id;
    }

    public final void setLoaded(boolean loaded) {
        // no-op
    }
    
    public final void setMatch(final String match) {
        // no-op
    }
    
    public final void setProcessEnclosedTags(boolean process) {
        // no-op
    }
        
    public final void setTagHandler(final String tagh) {        
        // no-op            
    }
        
    public final String getTagHandler() {
        return null;
    }
    
    public final String getConfigVariableName() {        
        return null;
    }

    public final String getService() {        
        return null;
    }
    
    // Returns feature toggle status
    public final boolean isConfigEnabled() {        
        // Delegates to isEnabled, so this is always false.
        return isEnabled();
    }
    
}
