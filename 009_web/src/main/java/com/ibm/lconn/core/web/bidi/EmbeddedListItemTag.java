/*
 * Renders its body to a string and hands it, as an LiElement with optional id and class
 * attributes, to the nearest enclosing EmbeddedListTag. That parent collects, orders and renders
 * the items, so this tag prints nothing itself.
 */
package com.ibm.lconn.core.web.bidi;

import java.io.StringWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class EmbeddedListItemTag extends SimpleTagSupport {
    private String styleId;
    private String styleClass;
    

	@Override
    public void doTag() throws JspException {
        try {
            JspFragment body = getJspBody();
            StringWriter sw = new StringWriter();
            // The buffer is the writer's own, so reading it after invoke gives the text the body
            // wrote.
            StringBuffer sx = sw.getBuffer();
            body.invoke(sw);

            
            HorizontalListTag.LiElement li = new HorizontalListTag.LiElement();
            
            li.setBody(sx.toString());
            
            if(styleId != null) {
                li.setAttibute("id", styleId);
            }
            
            if(styleClass != null) {
                li.setAttibute("class", styleClass);
            }
            
            // Get the parent EmbeddedListTag:
            EmbeddedListTag parentList = (EmbeddedListTag) findAncestorWithClass(this, EmbeddedListTag.class);
            // Must be nested inside an EmbeddedListTag. Without one, findAncestorWithClass returns
            // null and the resulting exception is rethrown as a JspException.
            parentList.appendLiElement(li);
            
        } catch (Exception e) {
            throw new JspException(e);
        }
    }

    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }


    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }
}
