package com.ibm.lconn.core.web.util.lang;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is only intended for use in filters and is
 * designed specifically to calculate the appropriate
 * display Locale to use.
 */
public class LCServletRequestHelper
{
  private static final String CLASS_NAME = LCServletRequestHelper.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Only the language codes of pt and zh are kept, as Locale reports them, so comparisons below
   * match Locale.getLanguage output.
   */
  private static final Locale en = new Locale("en", "", "");
  private static final String pt = new Locale("pt", "", "").getLanguage();
  private static final Locale brazilianPortugueseLocale = new Locale("pt", "BR");
  private static final String zh = new Locale("zh", "", "").getLanguage();
  private static final Locale traditionalChineseLocale = new Locale("zh", "TW");

/**
 * This method calculates the display locale using the locale of
 * the request and returns it.
 * 
 * @param req
 * @return	pt_BR or zh_TW for those request locales, otherwise a locale
 *   with only the language of the request locale ("en" if there is none)
 */
	public static Locale getDisplayLocaleFrRequestLocale(HttpServletRequest req) {
      if (LOGGER.isLoggable(Level.FINER))
          LOGGER.entering(CLASS_NAME, "getDisplayLocaleFrRequestLocale()");
		
      return getDisplayLocaleFrLocale(req, req.getLocale());
	}
	
	/**
	 * Call this method if you only need the translation string
	 */
	public static String getDisplayLocaleStringFrRequestLocale(HttpServletRequest req) {
		if (LOGGER.isLoggable(Level.FINER))
	          LOGGER.entering(CLASS_NAME, "getDisplayLocaleStringFrRequestLocale()");
		   
		return getDisplayLocaleStringFrLocale(req, req.getLocale());
	}

	/**
	  * Will return an instanceof Locale, with one of the following caveat:
	  *	- if <code>allowNull</code> is false and the input lang gives no locale, it will return null
	  *	- Otherwise will return an instance 
	  *   
	  * @param req
	  *	@param lang
	  * @param allowNull
	  * @return
	  */
   public static Locale getDisplayLocaleFrLang(HttpServletRequest req, String lang, boolean allowNull) {
	    if (LOGGER.isLoggable(Level.FINER))
	          LOGGER.entering(CLASS_NAME, "getDisplayLocaleFrLang String: " + lang);
	    
	   Locale locale = LangUtil.getLocale(lang);
	   if (locale == null && !allowNull)
	      	return null;

	   return getDisplayLocaleFrLocale(req, locale);
	}
	
   public static Locale getDisplayLocaleFrLangStr(HttpServletRequest req, String lang, boolean allowNull) {
	    if (LOGGER.isLoggable(Level.FINER))
	          LOGGER.entering(CLASS_NAME, "getDisplayLocaleFrLangStr String: " + lang);
	    
	   Locale locale = LangUtil.getLocale(lang);
	   if (locale == null && !allowNull)
	      	return null;

	   return getDisplayLocaleFrLocale(req, locale);
	}
	
	public static String getDisplayLocaleStringFrLangStr(HttpServletRequest req, String lang, boolean allowNull) {
	    if (LOGGER.isLoggable(Level.FINER))
	          LOGGER.entering(CLASS_NAME, "getDisplayLocaleStringFrLangStr String: " + lang);
	    
	   Locale locale = LangUtil.getLocale(lang);
	   if (locale == null && !allowNull)
	      	return null;

	   return getDisplayLocaleStringFrLocale(req, locale);
	}

	/**
	 * Reduces a locale to its language alone except for pt_BR and zh_TW. For example, fr_CA gives
	 * fr and zh_CN gives zh. Falls back to the request locale, then to "en", and never returns
	 * null.
	 */
	public static Locale getDisplayLocaleFrLocale(HttpServletRequest req, Locale inLocale) {
		 boolean trace = LOGGER.isLoggable(Level.FINER);
	    if (trace)
	          LOGGER.entering(CLASS_NAME, "getDisplayLocaleFrLocale(locale)");	
	
	    Locale locale = inLocale;
	    if (locale == null)
	    	locale = req.getLocale();
	
	    if(locale==null)
	    	locale = en;
	    
	    String shortLang = locale.getLanguage();
	    String country = locale.getCountry();
	    
	    Locale recomLocale = null;
	    // The country comes from Locale.getCountry, which is upper case, matching "BR" and "TW".
	    if(shortLang.equals(pt) && country.equals(brazilianPortugueseLocale.getCountry()))
	    	recomLocale = brazilianPortugueseLocale;
	    else if(shortLang.equals(zh) && country.equals(traditionalChineseLocale.getCountry()))
	    	recomLocale = traditionalChineseLocale;
	    else
	    	recomLocale = new Locale(shortLang);
	    
	    if (trace)
	     		LOGGER.exiting(CLASS_NAME, "getDisplayLocaleFrLocale Locale: ", recomLocale.toString());
	     
	    return recomLocale;
	}
	
	public static String getDisplayLocaleStringFrLocale(HttpServletRequest req, Locale inLocale) {
		 boolean trace = LOGGER.isLoggable(Level.FINER);
	    if (trace)
	    	LOGGER.entering(CLASS_NAME, "getDisplayLocaleStrFrLocale(locale)");	
	
	    Locale recomLocale = getDisplayLocaleFrLocale(req, inLocale);
	    if (trace)
	     		LOGGER.exiting(CLASS_NAME, "getDisplayLocaleStrFrLocale Locale: ", recomLocale.toString());
	     
	    // A reduced locale prints as just the language, for example "fr"; the two kept variants
	    // print as "pt_BR" and "zh_TW".
	    return recomLocale.toString();
	}
}
