package com.ibm.lconn.core.web.util.lang;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fixes the request locale to a single value chosen at construction time.
 */
public class LanguageRequestWrapper extends HttpServletRequestWrapper implements HttpServletRequest{


    /** LogFactory for this class */
    private static final Log LOG = LogFactory.getLog(LanguageRequestWrapper.class);

    /**
     * The locale we have override this objects default locale with
     */
    private Locale locale;

    /**
     * The single-element list of locales, created lazily.
     */
    private List<Locale> locales;

    /**
     * Constructs a wrapper around a http servlet request that allows the overriding of the
     * default locale. The locale will accept the fallback based on the locale string.
     *
     * @param req the wrapped request
     * @param langLocale the language to use as the locale
     */
    public LanguageRequestWrapper(HttpServletRequest req, String langLocale) {
        super(req);

        //alter the normalize / locale string so it has the locale attribute refer to the exact lang specified.
        req.setAttribute("com.ibm.lconn.core.web.util.lang.exact", langLocale);

        //get the locale if we can
        this.locale = LangUtil.getLocale(langLocale);

        //if not get the request locale and parse it otherwise fail with English as the locale.
        if(locale == null) {
            // Fallback order is the parsed lang, then the wrapped request's locale, then English.
            // getLocale therefore never returns null.
            locale = req.getLocale();
        }

        //do we have it? if not fail with in english
        if(locale == null) {
            locale = Locale.ENGLISH;
        }

        if(LOG.isDebugEnabled()){
            LOG.debug("Override locale with value of: "+ locale);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletRequestWrapper#getLocale()
     * instead of the locale a servlet chain may expect we can
     * force a particular lang code and ensure we have fallback.
     */
    @Override
    public Locale getLocale() {
        return locale;
    }

    /*
     * WARN:Warning client chain may offer you many locales here. However we are returning a wrapper instance
     * that always has one locale.
     */
    public Enumeration getLocales() {
        // Built once. It always holds exactly the one locale, whatever the client sent.
        if(locales == null) {
            locales = Collections.singletonList(locale);
        }
        return Collections.enumeration(locales);
    }

}
