package com.ibm.lconn.core.web.util.lang;

import com.ibm.lconn.core.url.LCUrlUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A wrapper around a HTTP response to adorn url's with a
 * "lang" query parameter.
 */
public class LangResponseWrapper extends HttpServletResponseWrapper implements HttpServletResponse {

    /** LogFactory for this class */
    private static final Log LOG = LogFactory.getLog(LangResponseWrapper.class);

    /**
     * The language query parameter name.
     */
    private static final String LANG_PARAM = "lang";

    /**
     * Pattern to locate the language parameter in a query string.
     */
    private static final Pattern LANG_PATTERN = Pattern.compile("(\\?(?:.*?&)??" + Pattern.quote(LANG_PARAM) + ")(?:=(.*?))??(&|$)");

    /**
     * Pattern to locate the language parameter in a query string, when &amp; encoding is anticipated.
     */
    private static final Pattern LANG_PATTERN_ENCODED = Pattern.compile("(\\?(?:.*?&(?:amp;)??)??" + Pattern.quote(LANG_PARAM) + ")(?:=(.*?))??(&|$)");
    /**
     * The group id within the lang pattern where the value of the lang parameter is matched.
     */
    private static final int LANGUAGE_GROUP = 2;

    /**
     * Constant representing query separator
     */
    private static final String QUERY = "?";

    /**
     * Constant representing amp entity.
     */
    private static final String AMP = "&";

    /**
     * Constant representing encoded amp entity.
     */
    private static final String ENCODED_AMP = "&amp;";

    /**
     * The viable set of paths to regard for language querying (e.g. /files, /networks).
     */
    private List<String> qualifyingPaths = Collections.emptyList();

    /**
     * The language encoded for use in a URL.
     */
    private String encodedLang;

    /**
     * The replacement text used for url patterns where the lang value is present, but is incorrect.
     */
    private String replacementText;

    /**
     * The append text for url's without the lang parameter.
     */
    private String appendText;

    /**
     * The context path of the request.
     */
    private String contextRoot;

    /**
     * The length of the context root
     */
    private int contextRootLen;

    /** A flag to denote whether to handle all candidate paths */
    private boolean handleAllPaths;


    /**
     * Constructs a LangResponseWrapper with a list of qualifying URL patterns that are considered valid
     * for appending of the wrapped language parameter.
     *
     * @param request    the inbound HTTP request
     * @param response   the current HTTP response that is being wrapped
     * @param lang       the language to wrap as a lang query parameter
     * @param qualifyingPaths the URL patterns that we qualify for adorning the returned url
     */
    public LangResponseWrapper(HttpServletRequest request, HttpServletResponse response, String lang, List<String> qualifyingPaths) {
        // Delegate first, then clear handleAllPaths. The other constructor sets it to true, so
        // only after that is the wrapper limited to qualifyingPaths.
        this(request, response, lang);
        this.handleAllPaths = false;
        this.qualifyingPaths = qualifyingPaths;
    }

    /**
     * Constructs a LangResponseWrapper with a provided language to add to all url's passed through the encodeXXX() methods.
     *
     * @param request    the inbound HTTP request
     * @param response   the HTTP response that is being wrapped
     * @param lang       the language to wrap as a lang query parameter
     */
    public LangResponseWrapper(HttpServletRequest request, HttpServletResponse response, String lang) {
        super(response);
        // A null or empty lang falls back to "en". ENGLISH lowercasing keeps the result
        // independent of the server's default locale.
        String langLowercase = (lang != null && !lang.equals("")) ? lang.toLowerCase(Locale.ENGLISH) : "en";

        this.contextRoot = request.getContextPath();
        // This length marks where the path after the context root begins when qualifying paths are
        // matched.
        this.contextRootLen = contextRoot.length();
        this.encodedLang = LCUrlUtil.toURLEncoded(langLowercase);

        this.appendText = LANG_PARAM + "=" + encodedLang;
        // $1 keeps the "?...lang" prefix and $3 keeps the trailing "&" or end. quoteReplacement
        // makes a '$' or '\' in the value literal. Example: "?a=1&lang=de&b=2" with encodedLang
        // "fr" gives "?a=1&lang=fr&b=2".
        this.replacementText = "$1=" + Matcher.quoteReplacement(encodedLang) + "$3";
        this.handleAllPaths = true;
    }

    /**
     * Setter for the qualifyingPaths property. It defines a set of path-patterns. When these
     * patterns are matched when adding the lang parameter, the lang parameter will be added.
     *
     * For example the list could be { /files/app, /blogs/editresource }
     * @param paths a non-null list of path-like patterns.
     */
    public void setQualifyingPaths(List<String> paths) {
        this.qualifyingPaths = paths;
    }

    @Override
    public String encodeRedirectURL(String url) {
        return super.encodeRedirectURL(addLangParamIfNeeded(url, true));
    }

    @Override
    public String encodeRedirectUrl(String url) {
        return super.encodeRedirectUrl(addLangParamIfNeeded(url, true));
    }

    @Override
    public String encodeUrl(String url) {
        return super.encodeUrl(addLangParamIfNeeded(url, true));
    }

    @Override
    public String encodeURL(String url) {
        return super.encodeURL(addLangParamIfNeeded(url, true));
    }

    protected String addLangParamIfNeeded(String url) {
        return addLangParamIfNeeded(url, true);
    }

    /**
     * When used on a valid URL; a new URL is constructed with the following rules:
     * 1. Does the context root match?
     * 2. Does the URL match one of the qualifyingPaths?
     * 3. Does the URL have a lang parameter?
     * 4. Does the lang parameter have a correct value?
     * 5. Return the URL without changing it!
     *
     * @param url the url to adorn
     * @param encoded whether "&amp;amp;" is accepted as a parameter separator
     * @return the url with the correct lang parameter, or the given url if it does not qualify
     */
    public String addLangParamIfNeeded(String url, boolean encoded) {

        String adornedUrl = null;
        boolean matched = false;
        boolean needAdornment = false;


        // The URL must begin with the context root, followed by its end, '/', '?' or '\'. Any
        // other URL is returned unchanged.
        if (!startsWith(url, contextRoot, 0)) {
            //context root does not match
            adornedUrl = url;
        }
        else {
            // our CONTEXT-ROOT matches do we match one of our white-listed paths?
            // remove the context root from the starting index for the search
            int idx = contextRootLen + 1;
            if (handleAllPaths) {
                matched = true;
            }
            else {
                // Matching starts one character past the context root, skipping the separator
                // after it. A path must end at the URL end or before '/', '?' or '\'.
                for (String path : qualifyingPaths) {
                    if (startsWith(url, path, idx)) {
                        matched = true;
                        break;
                    }
                }
            }

            // yes we do match an entry in our path, we must honor it.
            if (matched) {
                // Later checks search from the first '?', so "lang" inside the path part is never
                // taken as the parameter.
                int queryIndex = url.indexOf(QUERY);

                // no query part, add the lang param
                if (queryIndex == -1) {
                    // With no query part the parameter starts a new one, e.g. "/ctx/app" becomes
                    // "/ctx/app?lang=en".
                    adornedUrl = url + QUERY + appendText;
                    needAdornment = true;
                }

                // there is a query part, but no "lang" string, append the lang parameter
                if (adornedUrl == null && url.indexOf(LANG_PARAM, queryIndex) == -1) {
                    needAdornment = true;
                    adornedUrl = append(url, encoded);
                }

                // the lang string is present, but we need the correct value for the lang parameter
                if (adornedUrl == null) {
                    // This is reached only when the text "lang" occurs after the '?'. That may be
                    // inside another name such as "language"; the pattern decides whether a real
                    // lang parameter exists.
                    Matcher m = (!encoded ? LANG_PATTERN : LANG_PATTERN_ENCODED).matcher(url);
                    // Group 2 is null for a bare "lang" with no '=' value. The replacement then
                    // adds "=" and the value.
                    if (m.find(queryIndex)) {
                        String langParamValue = m.group(LANGUAGE_GROUP);
                        if (langParamValue == null || !langParamValue.equals(encodedLang)) {
                            needAdornment = true;
                            StringBuffer buf = new StringBuffer(url.length() + appendText.length());
                            // Only the first matching lang parameter is rewritten. Text before
                            // queryIndex is copied unchanged, because find(int) resets the append
                            // position to zero.
                            m.appendReplacement(buf, replacementText);
                            m.appendTail(buf);
                            adornedUrl = buf.toString();
                        } else {
                            adornedUrl = url;
                        }
                    }
                }

                // no lang parameter was found, so append one
                if (adornedUrl == null){
                    // "lang" appeared in the query, but no parameter with exactly that name
                    // matched, e.g. "?language=de". A fresh parameter is appended.
                    adornedUrl = append(url, encoded);
                    needAdornment = true;
                }
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("[In-Url: " + url + "] [PatternMatch: " + matched + "] " +
                "[LangParamNeed: " + needAdornment + "]" + (needAdornment ? "[Out-Url: " + adornedUrl + "]" : ""));
        }

        // adornedUrl stays null when the context root matched but no qualifying path did.
        return adornedUrl == null ? url : adornedUrl;
    }

    private String append(String url, boolean encoded){
        // This avoids a doubled separator. A URL ending in "?", "&" or, when encoded, "&amp;" gets
        // the parameter added directly.
        boolean validAppend = url.endsWith(QUERY) || url.endsWith(AMP) || (encoded && url.endsWith(ENCODED_AMP));
        return (validAppend ? url : (url + AMP)) + appendText;
    }

    private boolean startsWith(String str, String contains, int start) {

        // This is a prefix match that must stop at a segment boundary, so "/files" does not match
        // "/filesx".
        if (str.startsWith(contains, start)) {
            // must be an exact match.
            if (str.length() == (start + contains.length())) {
                return true;
            }

            // or:
            // must be followed by '/', '?' or '\'.
            char c = str.charAt(start + contains.length());
            if (c == '/' || c == '?' || c == '\\') {
                return true;
            }

        }

        return false;

    }

}
