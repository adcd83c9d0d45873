/*
 * Writes the CSS class "lotusJapanese" when the request locale's language is Japanese, and an
 * empty string otherwise. `doTag` HTML-escapes whatever `getClassName` returns, so a subclass
 * overriding `getClassName` still gets escaped output.
 */
package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This tag returns one of languages specific classes for OneUI.
 *
 */
public class OneUILanguageTag extends SimpleTagSupport {

    public static final String LOTUS_JAPANESE = "lotusJapanese";

    @Override
    public void doTag() throws JspException, IOException {
        getJspContext().getOut().write(StringEscapeUtils.escapeHtml(getClassName()));
    }

    protected String getClassName() {
        Locale locale = ((PageContext) getJspContext()).getRequest().getLocale();
        // A null locale yields "". Only the language is compared, so both "ja" and "ja_JP" match.
        return locale != null && Locale.JAPANESE.getLanguage().equals(locale.getLanguage()) ? LOTUS_JAPANESE : "";
    }

}
