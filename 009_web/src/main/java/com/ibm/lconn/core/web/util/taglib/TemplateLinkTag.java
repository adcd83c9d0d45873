/*
 * Renders one footer link as an li/a element whose target comes from a localized footer-links
 * bundle, keyed by app name and key. doStartTag tries an internal, then external, then javascript
 * key, writes the opening tags and class attribute, and lets the tag body become the link text.
 * doEndTag closes the anchor and list item only when doStartTag found a key, so foundKey carries
 * state between the two calls.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.util.localization.ResourceBundleCache;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * JSP TagLib which renders a footer link as an &lt;li&gt; element.
 */
public class TemplateLinkTag extends BodyTagSupport {

    private String appName;
    private String key;
    private String className;
    private boolean foundKey;
    // when this value is false, the link is rendered hidden
    private Boolean test; 

    public void setAppname(String n) {
        appName = n;
    }

    public void setKey(String k) {
        key = k;
    }

    public void setClassName(String s) {
        className = s;
    }
    
    public void setTest(Boolean b) {
        test = b;
    }
    
    protected ResourceBundle getBundle() {
        // Both bundles are looked up through the cache by the request locale and the thread's
        // context class loader.
        return ResourceBundleCache.getBundle("com.ibm.lconn.core.web.ui.resources.footerlinks", pageContext.getRequest().getLocale(), Thread.currentThread().getContextClassLoader());
    }
    
    protected ResourceBundle getLabelBundle() {
        return ResourceBundleCache.getBundle("com.ibm.lconn.core.web.ui.resources.resources", pageContext.getRequest().getLocale(), Thread.currentThread().getContextClassLoader());
    }

    @Override
    public int doEndTag() throws JspException {
        // Without this check a missing key would leave stray closing tags with no matching opening
        // tags.
        if (foundKey) {
            JspWriter jspWriter = pageContext.getOut();
    
            try {
                jspWriter.write("</a></li>");
            }
            catch (IOException e) { // NOSONAR
                throw new JspException(e); // NOSONAR
            }
        }
        return Tag.EVAL_PAGE;
    }
    
    /**
     * We have 3 pattern keys to look for with the bundle:
     *
     *    1) link.<tb-app-id>.<key> - connections link
     *    2) external.<tb-app-id>.<key> - external link
     *    3) javascript.<tb-app-id>.<key> - javascript link
     */
    @Override
    public int doStartTag() throws JspException {
        JspWriter jspWriter = pageContext.getOut();
        HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
        // Reset on every start because a handler instance can be reused across tag invocations,
        // and a stale true would close a link never opened.
        foundKey = false;

        try {
            ResourceBundle ulinks = getBundle();
            String path = null;
            
            try {
                path = ulinks.getString("link." + appName + "." + key);
                jspWriter.write("<li><a href=\"");
                String context = req.getContextPath();
                // Internal links are prefixed with the context path, e.g. context "/files" and
                // path "/help" give href "/files/help"; both parts are HTML-escaped.
                StringEscapeUtils.escapeHtml(jspWriter, context);
                StringEscapeUtils.escapeHtml(jspWriter, path);
                jspWriter.write("\"");
                foundKey = true;
            }
            catch (MissingResourceException e) {
                try {
                    path = ulinks.getString("external." + appName + "." + key);
                    jspWriter.write("<li><a href=\"");
                    StringEscapeUtils.escapeHtml(jspWriter, path);
                    jspWriter.write("\"");
                    foundKey = true;
                }
                catch (MissingResourceException e2) {
                    try {
                        path = ulinks.getString("javascript." + appName + "." + key);
                        // The bundle value becomes the onclick script while href does nothing, so
                        // clicking runs only the script.
                        jspWriter.write("<li><a href=\"javascript:;\" onclick=\"");
                        StringEscapeUtils.escapeHtml(jspWriter, path);
                        jspWriter.write("\"");
                        foundKey = true;
                    }
                    catch (MissingResourceException e3)  { 
                        // all lookup failed, don't do anything
                    }
                }
            }
            
            if (foundKey) {
                jspWriter.write(" class=\"");
                // For className "nav" and test false the attribute becomes class="nav
                // lotusHidden"; a null className and null test give class="".
                if (className != null) {
                    jspWriter.write(className);
                    jspWriter.write(" ");
                }
                if (Boolean.FALSE.equals(test)) {
                    jspWriter.write("lotusHidden");
                }
                jspWriter.write("\">");
            }
        }
        catch (IOException e) { // NOSONAR
            throw new JspException(e); // NOSONAR
        }

        // The body is included only when an opening anchor was written, so unmatched keys produce
        // no output at all.
        return foundKey ? Tag.EVAL_BODY_INCLUDE : Tag.SKIP_BODY;
    }
}
