package com.ibm.lconn.core.web.util.lang;

import com.ibm.lconn.core.url.LCUrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Language filter is responsible for ensuring that web clients that have the "lang"
 * query parameter are provided with a client experience based on that locale. The "lang"
 * query parameter holds a valid IBM header style language value. If the client 'forgets'
 * to add or adorn urls with the lang parameter we will automatically relocate them to a
 * valid location. In the case of POSTs this won't be possible, but in the case of GETs we will
 * be able to do this.
 *
 * Unless all paths are handled, only the paths configured in the "qualifyingPaths"
 * init parameter are relocated.
 *
 * <ol>
 *  <li>Valid lang param = continue with the chain, adorning generated urls</li>
 *  <li>GET request + missing/invalid lang = redirect</li>
 *  <li>Otherwise = continue with the chain</li>
 * </ol>
 */
public class LanguageFilter implements Filter {

    /** Static logger */
    private static final Log LOG = LogFactory.getLog(LanguageFilter.class);

    /** Public constant for language parameter */
    public static final String LANG_PARAM = "lang";

    /** Static language parameter pattern */
    public static final Pattern LANG_PATTERN = LangUtil.LANG_PATTERN;

    /**
     * The viable set of paths to regard for language querying (e.g. /files, /networks).
     */
    private List<String> qualifyingPaths = Collections.emptyList();

    /** A flag to denote whether to handle all candidate paths */
    private boolean handleAllPaths = false;

    /**
     * Reads the comma separated list of qualifying paths from the "qualifyingPaths" init parameter.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        LOG.info(filterConfig.getFilterName());
        // Each init replaces the list. Tokens are trimmed, so a token of only spaces is kept as an
        // empty path.
        this.qualifyingPaths = new ArrayList<String>();
        String paths = filterConfig.getInitParameter("qualifyingPaths");
        if (paths != null) {
            StringTokenizer st = new StringTokenizer(paths, ",");
            while(st.hasMoreTokens()){
                String path = st.nextToken();
                qualifyingPaths.add(path.trim());
            }
        }

        LOG.debug("Language filter is on for: " + this.qualifyingPaths);
    }

    /**
     * Set to handle all paths
     *
     * {@code true} to handle any path
     * {@code false} (by default) to only handle paths in prefix list
     *
     * @param handleAllPaths
     *   Whether to handle all paths for language redirection
     */
    public void setHandleAllPaths(boolean handleAllPaths) {
      this.handleAllPaths = handleAllPaths;
    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    @Override
    public void doFilter(ServletRequest oreq, ServletResponse ores, FilterChain chain)
        throws IOException, ServletException {

        doFilter((HttpServletRequest) oreq, (HttpServletResponse) ores, chain);
    }

    public void doFilter(HttpServletRequest req, HttpServletResponse res, FilterChain chain)
        throws IOException, ServletException {

        // part (1) see what we know about the query's lang parameter.
        String langParam = LangUtil.normalize(req.getParameter(LANG_PARAM));

        // part (2) see what we think the lang parameter should be
        String langCurrent = getAcceptableLocale(req);

        // part (3)
        // (a) the lang parameter is correct; wrap the response so generated urls keep it
        if (langParam != null && langParam.equals(langCurrent)) {
            // Both sides are normalized, so "nb-NO" in the query equals a browser locale of nb_NO.
            // The wrapper keeps lang on URLs built through encodeURL and related methods.
            chain.doFilter(req,
                handleAllPaths ? new LangResponseWrapper(req, res, langCurrent) : new LangResponseWrapper(req, res, langCurrent, qualifyingPaths)
            );
            return;
        }

        // Only "GET", compared case-sensitively, is redirected. Other methods continue unwrapped
        // even when lang is missing or wrong.
        if (req.getMethod().equals("GET")) {
            // (b) GET request: redirect if the lang parameter is missing or incorrect
            LangResponseWrapper h = handleAllPaths ? new LangResponseWrapper(req, res, langCurrent) : new LangResponseWrapper(req, res, langCurrent, qualifyingPaths);
            String path = getRelativeUrl(req);
            // The URL is raw request text, so "&amp;" is not treated as a separator here.
            String alt = h.addLangParamIfNeeded(path, false);
            // An unchanged URL means nothing qualified, e.g. a path outside qualifyingPaths, so
            // the request continues.
            if(!path.equals(alt)){
                if(LOG.isDebugEnabled())
                    LOG.debug("Language param missing or incorrect, redirecting from "+path+" to "+alt );

                res.sendRedirect(alt);
                return;
            }

            if(LOG.isDebugEnabled()){
                LOG.debug("Internal Error: new url same as original url, but lang param was not on original. Please report to vendor. [url: "+path+"]");
            }
        }

        // Reached for non-GET requests and for unchanged URLs. The response here is never wrapped.
        chain.doFilter(req, res);
    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    @Override
    public void destroy() {

    }

    /**
     * Example: a request locale of en_US yields "en_us". A locale with an empty language
     * normalizes to null and gives "en".
     */
    public static String getAcceptableLocale(HttpServletRequest request) {
        Locale l = request.getLocale();
        if(l == null) {
            l = Locale.ENGLISH;
        }
        String lang = LangUtil.normalize(l.toString());
        if(lang == null) {
            lang = "en";
        }
        return lang;
    }

    /**
     * The result begins with the context path, which LangResponseWrapper requires before it will
     * change a URL.
     */
    private  String getRelativeUrl(HttpServletRequest request) {
        StringBuilder pi = new StringBuilder();

        pi.append(request.getContextPath());
        pi.append(request.getServletPath());
        String path = LCUrlUtil.getRawPathInfo(request);
        if (path != null) {
            pi.append(path);
        }
        String queryString = request.getQueryString();
        if (queryString != null) {
            pi.append("?").append(queryString);
        }

        return pi.toString();
    }
}
