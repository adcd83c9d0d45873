package com.ibm.lconn.core.web.util.lang;

import com.ibm.icu.util.ULocale;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Static helpers for language codes. All caches here are static and shared by every thread.
 */
public class LangUtil {
    private static final int MAX_CACHE = 2000;

    /**
     * Insertion-ordered and synchronized. Once an insert brings the size to MAX_CACHE, the eldest
     * entry is dropped, so at most 1999 entries remain.
     */
    private static final Map<String, Locale> localeCache = Collections.synchronizedMap(new LinkedHashMap<String, Locale>(
    /** initial capacity, default 16 */
    40) {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, Locale> eldest) {
            return size() >= MAX_CACHE;
        }
    });

    /**
     * Pattern for matching language tags.
     */
    public static final Pattern LANG_PATTERN = Pattern.compile("[a-z]{2,7}([\\-_][a-z]{2,7}){0,2}", Pattern.CASE_INSENSITIVE);

    /**
     * The maximum acceptable input string length.
     */
    public static final int MAX_LOCALE_LENGTH = 23;

    /**
     * Map to maintain a cache of whether a particular lang value has appropriate resource for the
     * menu to display correctly.
     */
    private static final Map<String, Boolean> HAS_RESOURCE_LANGS_CACHE = new ConcurrentHashMap<String, Boolean>(60);

    /**
     * private static final variable used to hold the qualified name of this class.
     */
    private static final String CLASS_NAME = LangUtil.class.getName();

    /**
     * private static final variable used to hold the logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * a map of Java language code (key) mapped to a IBM Language code (value)
     */
    private static final Map<String, String> MAPPED_LANGUAGES = new HashMap<String, String>();

    static {
        // for all 'he' and 'iw_il' locales, we return 'iw' as the mapped language code.
        MAPPED_LANGUAGES.put("he", "iw");
        // Keys must be in normalized form, lower case with underscores, because normalize looks
        // them up only after converting. A key with '-' or upper case would never match.
        MAPPED_LANGUAGES.put("iw_il", "iw");
        MAPPED_LANGUAGES.put("nb", "no");
        MAPPED_LANGUAGES.put("nb_no", "no");
        MAPPED_LANGUAGES.put("nn", "no");
        MAPPED_LANGUAGES.put("nn_no", "no");
        MAPPED_LANGUAGES.put("pt_pt", "pt");
        MAPPED_LANGUAGES.put("zh_hans_cn", "zh");
        MAPPED_LANGUAGES.put("zh_hk", "zh_tw");
        MAPPED_LANGUAGES.put("zh_mo", "zh_tw");
        MAPPED_LANGUAGES.put("zh_hant_tw", "zh_tw");
        MAPPED_LANGUAGES.put("zh_hant_hk", "zh_tw");
        MAPPED_LANGUAGES.put("id", "in");

        // latin serbian is presented as cyrillic
        MAPPED_LANGUAGES.put("sr_latn", "sr");

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLASS_NAME, "<static>", "mappedLanguages: {0}", MAPPED_LANGUAGES);
        }
    }
    
    /**
     * Normalize a language code.
     * 
     * This will normalize the language code to all lower case, with "-" mapped to "_".
     * It will also map equivalent language codes to a single code.
     * Ex: "nb" and "nn" will both be mapped to "no"
     * 
     * @param langCode
     * @return String a non-null lower-case value with all dashes replaced with underscore if the language code is valid.
     *         Returns null if the language code passed in was null or had no characters
     * 
     */
    public static String normalize(String langCode) {
        if (langCode == null || langCode.length() == 0)
            return null;

        // Examples: "nb-NO" becomes "nb_no" and is mapped to "no". "en-US" becomes "en_us" and is
        // returned as is.
        langCode = langCode.toLowerCase(Locale.ENGLISH).replace('-', '_');

        String valueFromMapLang = MAPPED_LANGUAGES.get(langCode);
        if (valueFromMapLang != null) {
            return valueFromMapLang; // mapped language
        }
        // else no mapped language

        return langCode;
    }

    public static Locale getLocale(String language) {
        Locale result = null;

        // Don't concern locales that are too long
        if (language == null || language.length() > MAX_LOCALE_LENGTH)
            return null;

        // The length limit applies to the raw input. The cache key is the mapped code, so "he" and
        // "iw_il" share the entry for "iw".
        String lang = LangUtil.normalize(language);

        result = localeCache.get(lang);
        if (result == null && lang != null) {
            // Each '_' token becomes language, country and variant in turn. Input giving no
            // tokens, e.g. "_", or more than three yields null and is not cached.
            String[] tokens = lang.split("_");
            if (tokens == null || tokens.length < 1 || tokens.length > 3) {
                result = null;
            } else {
                switch (tokens.length) {
                case 1:
                    result = new Locale(tokens[0], "", "");
                    break;
                case 2:
                    result = new Locale(tokens[0], tokens[1], "");
                    break;
                case 3:
                    result = new Locale(tokens[0], tokens[1], tokens[2]);
                    break;
                default:
                    // should not happen as the tokens length has already been verified
                    break;
                }
                // Only built locales are cached, keyed by the normalized string.
                localeCache.put(lang, result);
            }

        }

        return result;
    }

    /**
     * Checks to see whether the specified lang code has a resource: either a properties file of the given bundle,
     * or an image folder next to the tools path.
     * 
     * @param bundleName
     *            the bundle name used to look up the properties file
     * @param lang
     *            the chosen language code we're searching for resources
     * @param toolsPath
     *            the path of tools.jsp, or null to look up the properties file
     * @return boolean which is true if there was a resource for the given language code and false otherwise.
     */
    private static boolean checkResource(String bundleName, String lang, String toolsPath) {
        boolean logEnabled = LOGGER.isLoggable(Level.FINEST);

        boolean resourceExists = false;

        // initially set to null so that we may check for cached results first
        String cacheKey = bundleName + "|" + toolsPath + "|" + lang.replace("-", "_");
        Boolean cacheRes = HAS_RESOURCE_LANGS_CACHE.get(cacheKey);
        // The cache key is the bundleName, the toolsPath and the lang with '-' turned into '_'.
        // Both outcomes are kept for the life of the class, with no size limit.
        if (cacheRes == null) {
            // there is no cache entry for this key, so must check for the resource
            boolean res = false;
            if (toolsPath == null) {
                // The properties name uses lang as passed, including any '-'.
                if (LangUtil.class.getClassLoader().getResource(bundleName + "_" + lang + ".properties") != null) {
                    res = true;
                }
            } else {
                // Every "tools.jsp" in the path is replaced. Example: "/app/tools.jsp" with "de"
                // checks "/app/nav/common/styles/images/lang/de".
                File resource = new File(toolsPath.replace("tools.jsp", "nav/common/styles/images/lang/" + lang));
                res = resource.exists();
                if (logEnabled)
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "checkResource", "Checking resources from {0} for image fold", resource.getAbsolutePath());
            }
            // if res was false, create a cache entry for that language to make sure we don't check for the resource
            // again
            if (res == false) {
                HAS_RESOURCE_LANGS_CACHE.put(cacheKey, Boolean.FALSE);
            }
            // if res was true, create a cache entry for that language to make sure we don't check for the resource
            // again
            else {
                HAS_RESOURCE_LANGS_CACHE.put(cacheKey, Boolean.TRUE);
            }

            cacheRes = res;
        }

        if (cacheRes == true)
            resourceExists = true;

        return resourceExists;
    }

    /**
     * If the userlocale does not have the resouces we need, check to see if the language has the resources. If the
     * language has the resources, then it returns the lang as the identifier.
     * 
     * Use the language-only and given lang identifiers to determine which to display For example in chinese scenario,
     * zh-hk, zh-hans, etc for some programs will not have all the resources defined within the did resource. in this
     * case, we will determine if it has the resources we want and if not, return zh in order to correctly display the
     * html page
     * 
     * @param bundleName
     *            bundle we're checking for
     * 
     * @param userLocale
     * 
     * @param lang
     * 
     * @return String representing either language or userLocale depending on if the mentioned bundle is found.
     */
    public static String getLocaleWithResource(String bundleName, Locale userLocale, String lang, String toolsPath) {
        String actualResource = null;

        // A null locale returns null before any resource lookup or caching.
        if (userLocale == null) {
            return null;
        }

        // The given lang is tried first. On a miss only the locale's bare language may be tried.
        // The result is null when neither has a resource.
        if (checkResource(bundleName, lang, toolsPath)) {
            actualResource = lang; // the normalized lang
        } else {
            // Fall back to the language only.
            if (!userLocale.getCountry().isEmpty()) {
                String langOnly = userLocale.getLanguage();
                if (checkResource(bundleName, langOnly, toolsPath)) {
                    actualResource = langOnly;
                }
            }
        }

        return actualResource;
    }

    /**
     * Get language codes having language-Country.Variant format.
     * 
     * @param userLocale
     *            A user locale of some key
     * @return String The language codes having language-Country.Variant format. or null if locale is null
     */
    public static String getLanguageFormat1(Locale userLocale) {
        String locale = null;

        if (userLocale == null) {
            return null;
        }

        String country = userLocale.getCountry();
        String variant = userLocale.getVariant();
        // The language is kept as Locale returns it, while country and variant are lowercased.
        // Example: Locale("zh","TW") gives "zh_tw".
        StringBuffer bf = new StringBuffer(userLocale.getLanguage());
        if (country != null && country.length() != 0) {
            bf.append("_");
            bf.append(country.toLowerCase(Locale.ENGLISH));
        }
        if (variant != null && variant.length() != 0) {
            bf.append("_");
            bf.append(variant.toLowerCase(Locale.ENGLISH));
        }
        locale = bf.toString();

        return locale;
    }

    /**
     * Get language codes having language-Country.Variant format. This also applies the language mapping.
     * 
     * @param lang
     *            A language of some key
     * @return String The language codes having language-Country.Variant format. Or null if lang is null or lang was not
     *         valid
     */
    public static String getLanguageFormat1(String lang) {
        String locale = null;

        // getLocale applies the length limit and the language mapping, so "nb-NO" yields "no".
        Locale userLocale = LangUtil.getLocale(lang);
        if (userLocale == null) {
            return null;
        }

        locale = getLanguageFormat1(userLocale);

        return locale;
    }

    /**
     * returns the language-Country format.
     * 
     * @param userLocale
     *            A user locale of some key
     * @return String The language codes having language-Country format. Or null if userLocale is null
     */
    public static String getLanguageFormat2(Locale userLocale) {
        String locale = null;

        if (userLocale == null) {
            return null;
        }

        // The variant is dropped and the country is upper case. Example: "pt-br" gives "pt_BR".
        String country = userLocale.getCountry();
        StringBuffer bf = new StringBuffer(userLocale.getLanguage());
        if (country != null && country.length() != 0) {
            bf.append("_");
            bf.append(country.toUpperCase(Locale.ENGLISH));
        }
        locale = bf.toString();

        return locale;
    }

    /**
     * returns the language-Country format. This also applies the language mapping.
     * 
     * @param lang
     *            A locale of some key
     * @return String The language codes having language-Country format. Or null if locale is null
     */
    public static String getLanguageFormat2(String lang) {
        String locale = null;

        Locale userLocale = LangUtil.getLocale(lang);
        if (userLocale == null) {
            return null;
        }

        locale = getLanguageFormat2(userLocale);

        return locale;
    }

    /**
     * returns the language-Country format using '-' as the separator.
     * 
     * @param userLocale
     *            A locale of some key
     * @return String The language code having language-Country format. Or null if userLocale is null
     */
    public static String getLanguageFormat3(Locale userLocale) {
        String locale = null;

        if (userLocale == null) {
            return null;
        }

        // Like format 2 but with '-', e.g. "pt_BR" becomes "pt-BR".
        String country = userLocale.getCountry();
        StringBuffer bf = new StringBuffer(userLocale.getLanguage());
        if (country != null && country.length() != 0) {
            bf.append("-");
            bf.append(country.toUpperCase(Locale.ENGLISH));
        }
        locale = bf.toString();

        return locale;
    }

    /**
     * returns the language-Country format using '-' as the separator Examples of use are what comes back in the
     * request.getHeader(Accept-Languages)
     * 
     * @param lang
     *            the locale string we want to map
     * @return String The language code having language-Country format. Or null if locale is null
     */
    public static String getLanguageFormat3(String lang) {
        String locale = null;

        Locale userLocale = LangUtil.getLocale(lang);
        if (userLocale == null) {
            return null;
        }

        locale = getLanguageFormat3(userLocale);
        return locale;
    }

    /**
     * Returns the "Accept-Language" equivalent string for a certain user locale.
     * 
     * @param userLocale
     *            the user locale which should map to a language string
     * 
     * @param extractedLanguage
     *            the path of tools.jsp used to locate the language resources
     * 
     * @return String The "Accept-Language" equivalent string of a given user locale
     * 
     */
    public static String getAcceptableLocale(Locale userLocale, String extractedLanguage) {
        String acceptableLanguage = null;

        // A null locale gives "en" without touching the resource cache.
        if (userLocale == null) {
            return "en";
        }

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, CLASS_NAME, "getAcceptableLocale", "Get accpetable locale from {0} for the resources", extractedLanguage);
        }

        if (acceptableLanguage == null) {
            String lang = getLanguageFormat3(userLocale);
            // The bundle name is null, so with a non-null path only the image folder check runs.
            // The fallback order is "pt-BR", then "pt", then "en".
            acceptableLanguage = getLocaleWithResource(null, userLocale, lang, extractedLanguage);
            if (acceptableLanguage == null) {
                acceptableLanguage = "en";
            }
        }

        return acceptableLanguage;
    }

    /**
     * @return {@code true} iff:
     *  <li> two locales are equal - OR -
     *  <li> three conditions hold: <ol>
     *    <li> two locales have same languages
     *    <li> their countries are either both zero-length strings or the same
     *    <li> their variants are either both zero-length strings or the same
     */
    public static boolean isLocaleEquivalentOrMoreSpecific(Locale aLocale, Locale bLocale) {
        // If exactly one is null, then there is no match.
        if (((aLocale == null) ^ (bLocale == null))) {
            // Exactly one null means no match. Both null falls through to the identity check
            // below.
            return false;
        }
        // Checks are asymmetric: aLocale is the pattern. Example: a=en, b=en_US is true; a=en_US,
        // b=en is false.
        if (aLocale == bLocale) {
            return true;
        }
        // Check language=xx
        if (!(bLocale.getLanguage().equals(aLocale.getLanguage())))
            return false;
        // If A has a country, check country=YY
        if (aLocale.getCountry().length() > 0 && !aLocale.getCountry().equals(bLocale.getCountry()))
            return false;
        // If A has a variant, check variant=ZZ
        if (aLocale.getVariant().length() > 0 && !aLocale.getVariant().equals(bLocale.getVariant()))
            return false;
        return true;
    }

    /**
     * Return the IANA language tag for a ULocale.
     * 
     * Since the ULocale and Locale classes return underscores, and we always want these
     * tags to be lower case and in the format xx-yy, a helper method is needed.
     * 
     * @param locale
     *            The ULocale to make id from
     * 
     * @return String A null-safe lower case string --> xx-yy
     */
    public static String toIanaLanguageTag(ULocale locale) {
        // Null gives an empty string rather than null. Example: ULocale "zh_Hant_TW" gives
        // "zh-hant-tw".
        if (null == locale)
            return "";
        // Replace underscores with hypens, lower case and return
        return locale.getName().replace('_', '-').toLowerCase(Locale.ENGLISH);
    }

    /**
     * Return the IANA language tag for a Locale.
     * 
     * Since the ULocale and Locale classes return underscores, and we always want these
     * tags to be lower case and in the format xx-yy, a helper method is needed.
     * 
     * @param locale
     *            The Locale to make id from
     * 
     * @return String A null-safe lower case string --> xx-yy
     */
    public static String toIanaLanguageTag(Locale locale) {
        if (null == locale)
            return "";
        // Replace underscores with hypens, lower case and return
        return locale.toString().replace('_', '-').toLowerCase(Locale.ENGLISH);
    }

    /**
     * Return the IANA language tag for a language string.
     * 
     * Since the ULocale and Locale classes return underscores, and we always want these
     * tags to be lower case and in the format xx-yy, a helper method is needed.
     * 
     * @param str
     *            A language tag like: xx_ZZ, XX_UU or another
     * 
     * @return String A null-safe lower case string --> xx-yy
     */
    public static String toIanaLanguageTag(String str) {
        if (null == str)
            return "";
        // Replace underscores with hypens, lower case and return
        return str.replace('_', '-').toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get the lower case IANA language tags to fall back to, from the most specific to the base language.
     * 
     * @param locale the locale to derive the tags from
     * @return the list of tags, empty if locale is null
     */
    public static List<String> getSimilarLanguageTags(ULocale locale) {
        List<String> tags = new ArrayList<String>(1);
        // bail on null
        if (null == locale) {
            return tags;
        }

        StringBuilder builder = new StringBuilder(32);
        boolean hasCountry = (locale.getCountry().length() > 0);
        boolean hasScript = (locale.getScript().length() > 0);

        // Case with country and script
        if (hasScript && hasCountry) {
            // The builder is cleared before each tag. Tags run from most to least specific, e.g.
            // zh_Hant_TW gives zh-hant-tw, zh-hant, zh-tw, zh.
            builder.delete(0, builder.length());
            builder.append(locale.getLanguage()) //
                    .append('-') //
                    .append(locale.getScript()) //
                    .append('-') //
                    .append(locale.getCountry());
            tags.add(builder.toString().toLowerCase(Locale.ENGLISH));
        }

        // Case with script only
        if (hasScript) {
            builder.delete(0, builder.length());
            builder.append(locale.getLanguage()) //
                    .append('-') //
                    .append(locale.getScript());
            tags.add(builder.toString().toLowerCase(Locale.ENGLISH));
        }

        // Country only
        if (hasCountry) {
            builder.delete(0, builder.length());
            builder.append(locale.getLanguage()) //
                    .append('-') //
                    .append(locale.getCountry());
            tags.add(builder.toString().toLowerCase(Locale.ENGLISH));
        }

        // Base language always added
        tags.add(locale.getLanguage().toLowerCase(Locale.ENGLISH));
        return tags;
    }

}
