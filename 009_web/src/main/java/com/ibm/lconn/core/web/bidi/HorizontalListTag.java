/*
 * Renders a ul whose li items come from nested ListItemTag bodies. The body is invoked only so
 * that the children call appendLiElement; whatever the body writes is discarded. Items go to a
 * list in normal mode and to a stack when bidi is "true", so popping emits them in reverse. In
 * either direction, the item that comes first in source order gets lotusFirst and the last gets
 * lotusLast. LiElement holds one item's body and attributes and is also used by the embedded list
 * tags.
 */
package com.ibm.lconn.core.web.bidi;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class HorizontalListTag extends SimpleTagSupport {

    protected String styleId;
    protected String styleClass;
    /**
     * Compared case-insensitively with "true", so it must be set before doTag and appendLiElement
     * run.
     */
    protected String bidi;
    /**
     * Items in source order; filled only when bidi is not "true".
     */
    protected List<LiElement> liElements = new ArrayList<LiElement>();
    
    /**
     * Items in bidi mode; popping yields them last-added first.
     */
    protected Stack<LiElement> liStack = new Stack<LiElement>();
    
    @Override
    public void doTag() throws JspException {
        try {
            PageContext pageContext = (PageContext) getJspContext();
            JspFragment body = getJspBody();
            StringWriter sw = new StringWriter();
            // Run for the children's side effects; the content of sw is never printed.
            body.invoke(sw);
            JspWriter out = pageContext.getOut();

            

            StringBuffer sb = new StringBuffer();
            
            sb.append("<ul"); 
            if(styleId != null) {
                sb.append(" id=\"" + styleId + "\"");
            }
            if(styleClass != null) {
                sb.append(" class=\"" + styleClass + "\"");
            }
            sb.append(">");
            
            int i = 0;
            // Items are held in the stack for bidi, in the list otherwise
            int size = bidi.equalsIgnoreCase("true") ? liStack.size() : liElements.size(); 
            
            if(bidi.equalsIgnoreCase("true")) {
                while (!liStack.empty()) {
                    // For items A, B, C the output order is C, B, A. C is at i == 0 and gets
                    // lotusLast; A is at i == size - 1 and gets lotusFirst.
                    outputLi(sb, liStack.pop(), i == size - 1, i == 0);
                    i++;
                }
            }else{
                for (LiElement el : liElements) {
                    outputLi(sb, el, i == 0, i == size - 1);
                    i++;
                }
            }
            
            // trim removes the space written after the last </li>.
            final String s = sb.toString().trim();
            StringBuffer sbx = new StringBuffer(s); 
            sbx.append("</ul>");
            out.print(sbx);
            
        } catch (Exception e) {
            throw new JspException(e);
        }
    }
    

    /**
     * First takes precedence over last: a single item has both flags true and gets only
     * lotusFirst.
     */
    private void outputLi(StringBuffer sb, LiElement el, boolean firstLi, boolean lastLi) {
        sb.append("<li");
        if (firstLi) {
          // getKlass returns "" for a missing class, so this check covers an absent attribute.
          if(!StringHelper.isEmpty(el.getKlass())) {
                  sb.append(" class=\"" + el.getKlass()+ " lotusFirst\" ");
          } else {
                  sb.append(" class=\"lotusFirst\" ");
          }
        } else if (lastLi){
          if(!StringHelper.isEmpty(el.getKlass())) {
                  sb.append(" class=\"" + el.getKlass()+ " lotusLast\" ");
          } else {
                  sb.append(" class=\"lotusLast\" ");
          }
        }else if (!StringHelper.isEmpty(el.getKlass())) {
                sb.append(" class=\"" + el.getKlass()+"\"");                        
        }
        
        if(!StringHelper.isEmpty(el.getId())) {
            sb.append(" id=\"" + el.getId() +"\"");
        }
        
      
        sb.append(">");
        sb.append(el.getBody().trim());
        sb.append("</li> ");
    }
    
    public void appendLiElement(LiElement element) {

        // Works because tag attributes are set before doTag invokes the body that calls this.
        if(!bidi.equalsIgnoreCase("true")) {
            liElements.add(element); 
        }else{
            liStack.push(element);
        }
    }
    
    public static class LiElement {
        protected String body;
        /**
         * The TreeMap keeps attributes sorted by name; rendering reads only id and class.
         */
        protected Map<String, String> attributes = new TreeMap<String, String>();

        public Map<String, String> getAttributes() {
            return attributes;
        }

        public void setAttributes(Map<String, String> attributes) {
            this.attributes = attributes;
        }

        public String getBody() {
            // The body must have been set, since trim on null throws; ListItemTag sets it on every
            // item.
            return body.trim();
        }

        public void setBody(String body) {
            this.body = body;
        }
        
        public void setAttibute(String name, String value) {
            attributes.put(name, value);
        }
        
        public String getAttribute(String name) {
            String val = attributes.get(name);
            // A missing attribute reads as "", so callers need no null checks.
            return val != null ? val : "";
        }
        
        public String getId() {
            return getAttribute("id");
        }
        
        public String getKlass() {
            return getAttribute("class");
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
    
    public String getBidi() {
        return bidi;
    }

    public void setBidi(String bidi) {
        this.bidi = bidi;
    }
}
