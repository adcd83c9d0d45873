/*
 * Picks the display language for each HTTP request and exposes it to later filters and pages. The
 * language comes from the lang and country query parameters, the selector cookie or the browser
 * locale. It is checked against the configured languages and the unsupported list, and the default
 * language or "en" is used when the check fails. The chosen value is then written back to the
 * cookie, stored as the JSTL formatting locale, and reported by a request wrapper. Configuration
 * lives in static fields that setConfig fills, so init must run before doFilter, and every
 * instance shares the settings from the last setConfig call.
 */
package com.ibm.lconn.core.web.util.lang;

import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.jstl.core.Config;

import org.apache.commons.lang.StringUtils;

/**
 * Only isHelpService is per instance; the language selector settings are static and shared by
 * every filter instance in the class loader.
 */
public class I18NFilter implements Filter {
    private static final String CLASS_NAME = I18NFilter.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Marker value meaning "use the browser locale"; it is skipped when building the language set
     * and may itself be stored in the cookie.
     */
    private static final String BROWSER_DETERMINED = "BD";
    private static final String LANGUAGE_PARAMETER = "lang";
    private static final String COUNTRY_PARAMETER = "country";
    private static final String ACCEPT_LANGUAGE = "Accept-Language";

    private static boolean _enabled = false;
    /**
     * When true, isInSet accepts only exact set members and skips the prefix match on the part
     * before "_".
     */
    private static boolean _exactMatch = false;
    private static String _defaultLanguage = null;
    private static Set<String> _languages = null;
    private static String _cookieName = null;
    private static String _cookieDomain = null;
    private static final String PARAM_SERVICE_NAME = "service.name";
    /**
     * Set from the "service.name" init parameter; help mode skips cookie writes and rewrites the
     * Accept-Language header in the wrapper.
     */
    private boolean isHelpService = false;

    private static int _cookieTimeout = 0;
    
    /**
     * Read once at class load from the platform setting that forces confidential communications,
     * so changing that setting needs a reload to take effect here.
     */
    private static boolean bSetSecure = false; //Determines whether the cookie should set the Secure Cookie flag
    
    static{
    	if(VenturaConfigurationHelper.Factory.getInstance().getForceConfidentialCommunications()) bSetSecure = true; 
    }
    
    // CHECKSTYLE:OFF
    public void init(FilterConfig config) throws ServletException {
    	String strServiceName = config.getInitParameter(PARAM_SERVICE_NAME);
    	if (strServiceName!=null && strServiceName.equals("help")) {
    		isHelpService = true;
    	}
    	if (LOGGER.isLoggable(Level.FINEST)) {
    		LOGGER.logp(Level.FINEST, CLASS_NAME, "init", "Here is the filter name: ", config.getFilterName());
    		LOGGER.logp(Level.FINEST, CLASS_NAME, "init", "Here is the servicename: ", strServiceName);
    		LOGGER.logp(Level.FINEST, CLASS_NAME, "init", "Here is the isHelpService: ", isHelpService);
    	}
        // Copies the platform language selector settings into the shared static fields through
        // setConfig.
        loadLanguageSelectorSettings();
    }
    // CHECKSTYLE:ON

    private void loadLanguageSelectorSettings() {
        VenturaConfigurationHelper.LanguageSelectorSettings langSelSettings = VenturaConfigurationHelper.Factory
                .getInstance().getLanguageSelectorSettings();
        setConfig(langSelSettings.isEnabled(),
                  langSelSettings.getCookieName(),
                  langSelSettings.getCookieDomain(),
                  langSelSettings.getCookieTimeout(),
                  langSelSettings.getDefaultLanguage(),
                  langSelSettings.getLanguages());
    }

    /**
     * Every field is reset first, so a call with enabled false clears earlier values and leaves
     * _languages null. Only the keys of the languages map are used; its values are ignored.
     */
    public static void setConfig(boolean enabled, String cookieName, String cookieDomain,
            int cookieTimeout, String defaultLanguage, Map<String, String> languages) {
        _enabled = enabled;

        _defaultLanguage = null;
        _languages = null;
        _cookieName = null;
        _cookieDomain = null;
        _cookieTimeout = 0;
        _exactMatch = false;

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLASS_NAME, "setConfig", "languageSelector enabled: {0}",
                    _enabled);
        }

        if (_enabled) {
            _languages = new HashSet<String>();
            for (String lang : languages.keySet()) {
                // Null keys and the "BD" marker are dropped, as is any key that LangUtil.normalize
                // turns into null.
                if ((lang != null) && !lang.equals(BROWSER_DETERMINED)) {
                    lang = LangUtil.normalize(lang);
                    if (lang != null) {
                        _languages.add(lang);
                    }
                }
            }

            List<String> ventura_unsupportedLanguages = VenturaConfigurationHelper.Factory
                    .getInstance().getUnsupportedLanguages();

            _defaultLanguage = LangUtil.normalize(defaultLanguage);

            // if the default language doesn't have interface support, we might want to use user's preference
            // or fall back to English
            if (_defaultLanguage != null && (_languages.size() > 0) && 
                    (!_languages.contains(_defaultLanguage) || ventura_unsupportedLanguages.contains(_defaultLanguage))) {
                _defaultLanguage = null;
            }

            // if there's only one language supported, then we should use it to force UI translation,
            // otherwise, if the user's browser is set to anything else, it will fall back to English
            if (_defaultLanguage != null && _languages.size() <= 1) {
            	_exactMatch = true;
            }

            _cookieName = cookieName;
            _cookieDomain = cookieDomain;
            _cookieTimeout = cookieTimeout;

            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, "setConfig", "defaultLanguage: {0}",
                        _defaultLanguage);
                LOGGER.logp(Level.FINEST, CLASS_NAME, "setConfig", "languages: {0}", _languages);
                LOGGER.logp(Level.FINEST, CLASS_NAME, "setConfig",
                        "unsupported languages: {0}", ventura_unsupportedLanguages);
                LOGGER.logp(Level.FINEST, CLASS_NAME, "setConfig", "cookieName: {0}", _cookieName);
                LOGGER.logp(Level.FINEST, CLASS_NAME, "setConfig", "cookieDomain: {0}",
                        _cookieDomain);
                LOGGER.logp(Level.FINEST, CLASS_NAME, "setConfig", "cookieTimeout: {0}",
                        _cookieTimeout);
                LOGGER.logp(Level.FINEST, CLASS_NAME, "setConfig", "force default language: {0}", _exactMatch);
            }
        }
    }

    /**
     * The request and response are cast to their HTTP types, so this filter only works on HTTP
     * traffic.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        boolean trace = LOGGER.isLoggable(Level.FINEST);
        if (trace)
            LOGGER.logp(Level.FINEST, CLASS_NAME, "doFilter", "URL: {0}",
                    ((HttpServletRequest) request).getRequestURL());

        // fetch user's requested language
        String requestedLanguage = getRequestedLanguage(request);
        if (trace)
            LOGGER.logp(Level.FINEST, CLASS_NAME, "doFilter", "requestedLanguage: {0}",
                    requestedLanguage);

        // fetch service default language
        String defaultLanguage = getDefaultLanguage(request);
        if (trace)
            LOGGER.logp(Level.FINEST, CLASS_NAME, "doFilter", "defaultLanguage: {0}",
                    defaultLanguage);

        // A requested language that fails isAllowed, including a null one, is replaced by the
        // default, which is never null.
        String language = null;
        if (isAllowed(requestedLanguage)) {
            language = requestedLanguage;
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "doFilter", "used requestedLanguage");
        } else {
            language = defaultLanguage;
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "doFilter", "used defaultLanguage");
        }
        if (!isHelpService) {
	        //on help service, don't update cookie because help locale is different from UI
	        updateCookie(language, request, response);
        }

        // Stores the language string as the request-scoped JSTL fmt locale, so fmt tags use it
        // without reading the wrapper.
        Config.set(request, Config.FMT_LOCALE, language);

        // Later filters and servlets receive the wrapper, so getLocale and getLocales report the
        // chosen language, not the browser's.
        LCServletRequest lcReq = new LCServletRequest((HttpServletRequest) request, language, isHelpService);
        filterChain.doFilter(lcReq, response);
    }

    // CHECKSTYLE:OFF
    private String getRequestedLanguage(ServletRequest request) {
        boolean trace = LOGGER.isLoggable(Level.FINEST);

        String lang = null;
        boolean getFromBrowser = false;
        String acceptLanguage = ((HttpServletRequest) request).getHeader(ACCEPT_LANGUAGE);
        boolean containsAcceptLanguage = (acceptLanguage != null) && (acceptLanguage.trim().length() > 0);

        // if the language selector is enabled or the browser Accept-Language header is NOT set,
        // the query parameter is taken into account
        if (_enabled || !containsAcceptLanguage) {
            // first check query parameter
            String lang_param = request.getParameter(LANGUAGE_PARAMETER);
            // The country parameter is read even when lang is missing, but it is only used
            // together with a valid lang.
            String country_param = request.getParameter(COUNTRY_PARAMETER);
            if (lang_param != null) {
                if (BROWSER_DETERMINED.equals(lang_param)) {
                    getFromBrowser = true;
                } else if (lang == null) {
                    lang = sanitize(lang_param);
                    String country = sanitizeCountry(country_param);
                    // The country is appended only to a two-character language. For example,
                    // lang=pt&country=BR gives "pt_BR", while lang=zh_TW ignores the country. An
                    // invalid lang leaves null, so the cookie is tried next.
                    if (StringUtils.isNotBlank(lang) && lang.length() == 2 && StringUtils.isNotBlank(country)) {
                        lang = lang + "_" + country;
                    }
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.logp(Level.FINEST, CLASS_NAME, "getRequestedLanguage",
                                "sanitized lang parameter: {0}", lang);
                    }
                }
            }
        }
        
        if (_enabled) {
            // then check cookie
            String cookie_value = getCookieValue(request, _cookieName);
            if (cookie_value != null) {
                if (BROWSER_DETERMINED.equals(cookie_value)) {
                    getFromBrowser = true;
                } else if (lang == null) {
                    lang = sanitize(cookie_value);

                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.logp(Level.FINEST, CLASS_NAME, "getRequestedLanguage",
                                "sanitized cookie value: {0}", lang);
                    }
                }
            }
        }
        
        // The container locale is reached when nothing valid was found or "BD" was seen; its
        // toString form, such as "en_US", goes through the same sanitize check.
        if (lang == null || getFromBrowser) {
            // last, check browser by request locale
            Locale locale = request.getLocale();
            if (locale != null) {
                lang = sanitize(locale.toString());
            }
            else {
                lang = null;
            }
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "getRequestedLanguage",
                        "browser request locale: {0}", locale);
        }

        // Normalization happens once here, so isAllowed and the set lookups compare normalized
        // values.
        if (lang != null) {
            lang = LangUtil.normalize(lang);
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "getRequestedLanguage",
                        "normalized language: {0}", lang);
        }

        return lang;
    }
    // CHECKSTYLE:ON

    private String getDefaultLanguage(ServletRequest request) {
        // The request is unused; the result is the configured default or "en" and never null.
        return (_defaultLanguage != null) ? _defaultLanguage : "en";
    }

    /**
     * Checks run in this order: null, the platform unsupported list (fetched on every call), no
     * configured default (allow anything else), set match, and finally equality with the default.
     */
    private boolean isAllowed(String language) {
        boolean trace = LOGGER.isLoggable(Level.FINEST);

        if (language == null) {
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "isAllowed",
                        "Not allowed because language was null");
            return false;
        }

        List<String> ventura_unsupportedLanguages = VenturaConfigurationHelper.Factory.getInstance().getUnsupportedLanguages();
        if(trace) LOGGER.logp(Level.FINEST, CLASS_NAME, "isAllowed", "unsupportedLanguages=" + Arrays.toString(ventura_unsupportedLanguages.toArray()));
		if (ventura_unsupportedLanguages.contains(language)) {
			if (trace) LOGGER.logp(Level.FINEST, CLASS_NAME, "isAllowed", "Language " + language + " is not supported in this release");
			return false;
		}        
        if (_defaultLanguage == null) {
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "isAllowed",
                        "Allowed because no defaultLanguage was specified");
            return true;
        }

        if (isInSet(language, _languages)) {
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "isAllowed",
                        "Allowed because language {0} was in set {1}", new Object[] {language,
                                _languages});
            return true;
        }

        if (_defaultLanguage.equals(language)) {
            return true;
        }

        if (trace)
            LOGGER.logp(Level.FINEST, CLASS_NAME, "isAllowed",
                    "Not allowed because language {0} does not match defaultLanguage {1}",
                    new Object[] {language, _defaultLanguage});
        return false;
    }

    /**
     * A null set, as when the selector is disabled, matches nothing. Otherwise an exact hit wins,
     * and unless _exactMatch is set, a listed base language also accepts its regional variants.
     */
    private boolean isInSet(String language, Set<String> set) {
        if (language == null || set == null) {
            return false;
        }
        if (set.contains(language)) {
            return true;
        }

        if (_exactMatch) {
            return false;
        }
        
        // Example: set {pt}. Here "pt_pt" matches, while "pt_br" does not and falls through to the
        // default unless it is listed itself. These exclusions compare with the lowercase forms
        // "pt_br" and "zh_tw".
        for (String lang : set) {
            // if the language is "pt" then don't map it to "pt_BR"
            // if the language is "zh" then don't map it to "zh_TW"
            if (startsWith(language, lang) && !(lang.equals("pt") && startsWith(language, "pt_br"))
                    && !(lang.equals("zh") && startsWith(language, "zh_tw"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for equal strings, or when lang is followed by "_" in language. For example, "zh_tw"
     * against "zh" is true and "zhx" against "zh" is false. The charAt index is in range because
     * the equal case has already returned.
     */
    private boolean startsWith(String language, String lang) {
        if (language.equals(lang)) {
            return true;
        }
        if (language.startsWith(lang) && language.charAt(lang.length()) == '_') {
            return true;
        }
        return false;
    }

    /**
     * The stored value becomes "BD" when the parameter asks for it, or when there is no parameter
     * and the cookie already holds "BD". A Set-Cookie is sent only when this differs from the
     * normalized current cookie, so a cookie "fr" with chosen language "fr" writes nothing.
     */
    private void updateCookie(String language, ServletRequest request, ServletResponse response) {
        if (_enabled) {
            String langParam = request.getParameter(LANGUAGE_PARAMETER);
            String cookieValue = getCookieValue(request, _cookieName);
            String newValue = language;
            if (BROWSER_DETERMINED.equals(langParam)
                    || (langParam == null && BROWSER_DETERMINED.equals(cookieValue))) {
                newValue = BROWSER_DETERMINED;
            }
            String cookieLang = BROWSER_DETERMINED.equals(cookieValue) ? cookieValue : LangUtil.normalize(cookieValue);
            if (cookieLang == null || !cookieLang.equals(newValue)) {
                Cookie cookie = new Cookie(_cookieName, newValue);
                cookie.setMaxAge(_cookieTimeout);
                cookie.setPath("/");
                if (_cookieDomain != null) {
                    cookie.setDomain(_cookieDomain);
                }
                // Applied last, so the secure flag is decided by the static setting and not by the
                // request scheme.
                updateCookieAttributes(cookie);
                ((HttpServletResponse) response).addCookie(cookie);
            }
        }
    }
    
    /**
     * Update the cookie's attributes
     * @param cookie the cookie to modify
     */
    public void updateCookieAttributes(Cookie cookie){
    	if(bSetSecure){
    		cookie.setSecure(true); //Set the secure flag which will cause the browser to only send this cookie on a HTTPS session
    	}
    }
    

    /**
     * Returns the input unchanged when it is non-empty, within LangUtil.MAX_LOCALE_LENGTH and
     * fully matches LangUtil.LANG_PATTERN; otherwise returns null, so callers treat bad input as
     * absent.
     */
    private String sanitize(String value) {
        if (value == null)
            return null;
        // including long extended lang value e.g. zh-cmn-hant-hk
        if (value.length() == 0 || value.length() > LangUtil.MAX_LOCALE_LENGTH)
            return null;

        Matcher matcher = LangUtil.LANG_PATTERN.matcher(value);
        if (!matcher.matches())
            return null;

        return value;
    }

    /**
     * Accepts exactly two ASCII letters in either case and returns them as given; anything else
     * gives null, so no country is appended.
     */
    private String sanitizeCountry(String country) {
        // for country, only a 2-letter country code is valid, otherwise null
        if (StringUtils.isBlank(country) || country.length() != 2) {
            return null;
        }
        for (char c : country.toCharArray()) {
            if (c < 'a' || c > 'z') {
                if (c < 'A' || c > 'Z') {
                    return null;
                }
            }
        }
        return country;
    }

    public void destroy() {
        // Not Used
    }

    private String getCookieValue(ServletRequest request, String cookieName) {
        Cookie cookie = getCookie(request, cookieName);
        if (cookie != null) {
            return cookie.getValue();
        }
        return null;
    }

    /**
     * Returns the first cookie with the name. A null name matches nothing because the comparison
     * is getName().equals(cookieName).
     */
    private Cookie getCookie(ServletRequest request, String cookieName) {
        Cookie[] cookies = ((HttpServletRequest) request).getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(cookieName)) {
                    return cookie; // return the first match
                }
            }
        }
        return null;
    }

    /**
     * An inner class, so each instance is tied to a filter; it replaces the locale views of the
     * wrapped request with the single chosen locale.
     */
    public class LCServletRequest extends HttpServletRequestWrapper {
        private final String CLASS_NAME = LCServletRequest.class.getName();
        private final Logger LOGGER = Logger.getLogger(CLASS_NAME);

        private Locale locale;
        private List<Locale> locales = null;
        private boolean isHelpService;

        /**
         * LangUtil.getLocale may give null, which the private constructor turns into English, so
         * the locale field is never null.
         */
        public LCServletRequest(HttpServletRequest request, String language, boolean _isHelpService) {
            this(request, LangUtil.getLocale(language), _isHelpService);
        }

        private LCServletRequest(HttpServletRequest request, Locale locale, boolean _isHelpService) {
            super(request);

            this.isHelpService = _isHelpService;
            
            boolean trace = LOGGER.isLoggable(Level.FINEST);
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "LCServletRequest constructor",
                        "locale parameter", locale);

            // fall back to English locale
            if (locale == null) {
                if (trace)
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "LCServletRequest constructor",
                            "fallback to English", locale);
                locale = Locale.ENGLISH;
            }

            this.locale = locale;
            if (trace)
                LOGGER.logp(Level.FINEST, CLASS_NAME, "LCServletRequest constructor",
                        "this.locale & exut", this.locale);
        }

        public Locale getLocale() {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, "getLocale", "getLocale return", locale);
            }
            return this.locale;
        }

        /**
         * The list is built lazily with one entry, so downstream code sees only the chosen locale
         * and none of the browser's preference list.
         */
        public Enumeration<Locale> getLocales() {
            boolean trace = LOGGER.isLoggable(Level.FINEST);
            if (trace)
                LOGGER.entering(CLASS_NAME, "getLocales");

            if (this.locales == null) {
                this.locales = Collections.singletonList(this.locale);
            }

            Enumeration<Locale> result = Collections.enumeration(this.locales);

            if (trace)
                LOGGER.exiting(CLASS_NAME, "getLocales", result);

            return result;
        }
        
        /**
         * Outside help mode every header passes through. In help mode an exact, case-sensitive
         * "Accept-Language" name returns the locale's toString, for example "pt_BR"; other
         * spellings of the name pass through.
         */
        public String getHeader(String hName) {
        	boolean trace = LOGGER.isLoggable(Level.FINEST);
        	if (!isHelpService) {
            	return super.getHeader(hName);
            }
            
        	if (trace) LOGGER.logp(Level.FINEST, CLASS_NAME, "getHeader", "input", hName);
        	
            if (hName.equals(ACCEPT_LANGUAGE)) {
            	if (trace) LOGGER.logp(Level.FINEST, CLASS_NAME, "getHeader", "getHeader return", this.locale.toString());
            	return this.locale.toString();
            }
            else {
            	return super.getHeader(hName);
            }
        }
        
    }
}
