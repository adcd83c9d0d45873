package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.bidi.BiDiHelper;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Introspects the context user to determine the language of its environment, outputting the two important
 * aspects of that information for UI (Language and Writing Direction) that websites use to determine how content
 * will be displayed.
 */
public class HtmlLanguageTag extends SimpleTagSupport {

    @Override
    public void doTag() throws JspException, IOException {
        Locale locale = ((PageContext) getJspContext()).getRequest().getLocale();
        // With no request locale nothing is written, so the element gets neither lang nor dir.
        if (locale != null) {
            // Locale uses underscores and mixed case (e.g. en_US), so convert to a lower-case,
            // hyphen-separated language tag.
            String language = locale.toString().toLowerCase(Locale.ENGLISH).replace('_', '-');
            JspWriter writer = getJspContext().getOut();
            writer.write("lang=\"");
            // Escaped because the value is written inside a double-quoted attribute.
            StringEscapeUtils.escapeHtml(writer, language);
            writer.write("\"");

            // Direction comes from the same locale as lang, so the two attributes always agree.
            String writingDirection = (BiDiHelper.isRtlLanguage(locale) ? "rtl" : "ltr");
            writer.write(" dir=\"");
            StringEscapeUtils.escapeHtml(writer, writingDirection);
            writer.write("\"");
        }
    }
}
