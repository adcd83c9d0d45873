/*
 * Fills a fixed HTML table template with localized text and build information, then writes the
 * result to the page output. `doTag` resolves the web resources root and locale, applying
 * fallbacks when they are null. It loads the templates bundle for that locale and replaces each
 * placeholder token in a copy of the template. The image URL carries the URL-encoded version stamp
 * as an `etag` query value.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.util.Build;
import com.ibm.lconn.core.util.ResourceBundleHelper;
import com.ibm.lconn.core.versionstamp.VersionStamp;
import com.ibm.lconn.core.web.util.services.ServiceReferenceUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * This tag outputs the legal block.
 * 
 */
public class LegalTag extends SimpleTagSupport {
    
    /**
     * Keys read from the templates bundle; the build key is formatted with four arguments.
     */
    private final String COPYRIGHT_KEY = "label.legal.copyright";
    private final String BUILD_KEY = "label.build.stamp";
    private final String JAVA_KEY = "label.legal.javaCompatible";
    
    /**
     * Tokens embedded in the template and later swapped out by `String.replace`, which replaces
     * every occurrence.
     */
    private final String COPYRIGHT_MATCH = "{copyright}";
    private final String BUILD_MATCH = "{build}";
    private final String JAVA_ALT_MATCH = "{javaalt}";
    private final String JAVA_IMG_MATCH = "{javaimg}";
    
    private final String BUNDLE = "com.ibm.lconn.core.strings.templates";
    
    /**
     * Computed once per tag instance from the version stamp and URL-encoded so it can sit in a
     * query string.
     */
    private final String VERSION = LCUrlUtil.toURLEncoded(VersionStamp.INSTANCE.getVersionStamp());
    private final String JAVA_IMG_PATH = "/web/com.ibm.oneui3.styles/imageLibrary/Branding/Logos/javaCompatibleLogoWhite.png?etag=" + VERSION;
    
    // TEMPLATE
    private final String TEMPLATE = 
        "<table cellspacing=\"0\" role=\"presentation\" class=\"lotusLegal\"><tbody>" +
              "<tr>" +
                "<td><div aria-label=\"IBM\" class=\"lotusIBMLogo\">\u0020</div><span class=\"lotusAltText\">IBM</span></td>" + 
                "<td class=\"lotusLicense\">" + COPYRIGHT_MATCH + "</td>" +
                "<td><img src=\"" + JAVA_IMG_MATCH + "\" alt=\"" + JAVA_ALT_MATCH + "\" /><span class=\"lotusAltText\">" + JAVA_ALT_MATCH + "</span></td>" +
              "</tr>" +
              "<tr><td></td><td class=\"lotusBuild\">" + BUILD_MATCH + "</td><td></td></tr>" +
            "</tbody></table>";

    @Override
    public void doTag() throws JspException, IOException {
        
        PageContext pageContext = (PageContext)getJspContext();
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        
        // make sure some stuff is set
        String webResourcesRoot = ServiceReferenceUtil.getServiceLink("webresources", request.isSecure());
        // When no web resources link is configured, the image URL falls back to the
        // "/connections/resources" root.
        if (webResourcesRoot == null)
            webResourcesRoot = "/connections/resources";
        Locale locale = request.getLocale();
        if (locale == null)
            locale = Locale.ENGLISH;
        
        ResourceBundleHelper rbh = new ResourceBundleHelper(BUNDLE, locale, LegalTag.class.getClassLoader());
        String releaseSpecial = Build.getReleaseSpecial();
        // Stays empty unless a non-blank special release value exists. For example, "Beta" becomes
        // " Beta", so the build label gets its own separating space.
        String releaseType = "";
        if (releaseSpecial != null && releaseSpecial.trim().length() > 0)
            releaseType = " " + releaseSpecial;

        // generate output
        String template = TEMPLATE;
        template = template.replace(COPYRIGHT_MATCH, rbh.getString(COPYRIGHT_KEY));
        // Arguments are passed in a fixed order (release, build, release type, stream) to match
        // the positions in the bundle pattern.
        template = template.replace(BUILD_MATCH, rbh.getString(BUILD_KEY, Build.getRelease(), Build.getBuild(), releaseType, Build.getStream()));
        // For example, with the fallback root, the source becomes
        // "/connections/resources/web/...javaCompatibleLogoWhite.png?etag=" plus the encoded
        // stamp.
        template = template.replace(JAVA_IMG_MATCH, webResourcesRoot + JAVA_IMG_PATH);
        // The alt token appears twice in the template, in the `alt` attribute and in the hidden
        // span, and both are filled with the same text.
        template = template.replace(JAVA_ALT_MATCH, rbh.getString(JAVA_KEY));
        
        // write it out
        JspWriter writer = pageContext.getOut();
        writer.write(template);
    }
}
