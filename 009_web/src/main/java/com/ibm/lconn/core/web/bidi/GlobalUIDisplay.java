/*
 * Works out whether the request's locale reads right to left and publishes request-scoped
 * attributes that pages use to mirror their layout. These are the bidi flag, the bidiDirection
 * value, and the left and right words swapped in lower and capitalised forms. The tag writes no
 * output.
 */
package com.ibm.lconn.core.web.bidi;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GlobalUIDisplay extends SimpleTagSupport {

    public static final Log LOG = LogFactory.getLog(GlobalUIDisplay.class);
    
    @Override
    public void doTag() throws JspException {
        LOG.debug("enter ui display");
        try {
            PageContext pageContext = (PageContext) getJspContext();
            boolean isRtlLanguage = BiDiHelper.isRtlLanguage(pageContext);
            
            // Stored as the string "true" or "false", the form the list tags compare with
            // equalsIgnoreCase. Request-scoped like bidiDirection below: each request has its locale.
            getJspContext().setAttribute("bidi", Boolean.toString(isRtlLanguage), PageContext.REQUEST_SCOPE);
            
            // Lowercase "ltr" or "rtl", the values used by the HTML dir attribute.
            String dir = "ltr";
            if(isRtlLanguage) {
            	dir = "rtl";
            }
            pageContext.getRequest().setAttribute("bidiDirection", dir);

            String left = "left";
            String right = "right";
            String leftUpper = "Left";
            String rightUpper = "Right";
            if(isRtlLanguage) {
                // In RTL each left/right word is swapped. For example, a page that floats an
                // element by bidiLeft gets "right" for an Arabic locale.
                left = "right";
                right = "left";
                leftUpper = "Right";
                rightUpper = "Left";
            }
            
            getJspContext().setAttribute("bidiLeft", left, PageContext.REQUEST_SCOPE);
            getJspContext().setAttribute("bidiRight", right, PageContext.REQUEST_SCOPE);
            getJspContext().setAttribute("bidiLeftUpper", leftUpper, PageContext.REQUEST_SCOPE);
            getJspContext().setAttribute("bidiRightUpper", rightUpper, PageContext.REQUEST_SCOPE);
            
            
        } catch (Exception e) {
            // Only the message of the failure is kept, not the exception as cause.
            throw new JspException("Error: " + e.getMessage());
        }
        LOG.debug("exit ui display");
    }
}
