package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.gatekeeper.LCUXFeatures;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes the CSS classes which represent the feature "gates" that are currently enabled, separated by spaces,
 * for use in the "class" attribute of an HTML element.
 * 
 */
public class HtmlClassTag extends SimpleTagSupport {

    @Override
    public void doTag() throws JspException, IOException {
        final PageContext pageContext = (PageContext) getJspContext();
        final HttpServletRequest httpServletRequest = (HttpServletRequest)pageContext.getRequest();
        final Collection<String> enabledFeatures = LCUXFeatures.getEnabledFeatures(httpServletRequest);
        final JspWriter writer = getJspContext().getOut();
        // For an empty collection lastIndex is -1, so nothing is written. The space goes only
        // between entries: features a, b, c give "a b c" with no trailing space.
        final int lastIndex = enabledFeatures.size() - 1;
        int i = 0;
        for (final String enabledFeature : enabledFeatures) {
            // Each name is HTML-escaped because the output lands inside a class attribute.
            writer.write(StringEscapeUtils.escapeHtml(enabledFeature));
            if (i < lastIndex) {
                writer.write(" ");
            }
            ++i;
        }
    }
}
