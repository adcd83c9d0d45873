package com.ibm.lconn.core.web.util.resourcebundle;

import com.ibm.lconn.core.util.localization.ResourceBundleCache;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import org.apache.commons.lang.StringUtils;

/**
 * Wrapper around JSTL LocalizationContext. Maintains a cache of LocalizationContext 
 * objects.
 *
 */


public class LocalizationContextCache { 
	/**
	 * Prefixes for the servlet context attribute names used as cache keys. A bundle reached
	 * through a bundle id and the same bundle used as the default get separate entries.
	 */
	public static final String BID_KEY_BASE  = "lconn.web.bidkey.";
	public static final String DEF_BUNDLE_KEY_BASE  = "lconn.web.defbundle.";
	
	/**
	 * Gets LocalizationContext object, using UILabelConfig, or the default bundle if the 
	 * UILabelConfig is missing or its bundle id is not mapped.
	 * 
	 * The bundle is looked up in the given ClassLoader unless the bundle id is mapped
	 * to a ClassLoader in the configuration.
	 * 
	 * @param context servlet context object
	 * @param defaultBundle default package uri of the bundle
	 * @param config UI config to be used (default bundle if null)
	 * @param loader classloader to be used for the bundle
	 */
	public static LocalizationContext getLocalizationContext(ServletContext context,
			ServletRequest req, String defaultBundle, UILabelConfig config, ClassLoader loader) {
		LocalizationContext lc = getLocalizationContext(context, req, config,loader);
		if (null == lc) {
			// Reached when config is null, its bundle id is blank, or the id has no entry in the
			// bundle id map.
			lc = getLocalizationContext(context, req,  DEF_BUNDLE_KEY_BASE, defaultBundle, loader);
		}
		return lc;
	}
	
	/**
	 * Gets LocalizationContext object, using UILabelConfig, or the default bundle if the 
	 * UILabelConfig is missing or its bundle id is not mapped.
	 *  
	 * @param context servlet context object
	 * @param defaultBundle default package uri of the bundle
	 * @param config UI config to be used (default bundle if null)
	 */
	public static LocalizationContext getLocalizationContext(ServletContext context,
			ServletRequest req, String defaultBundle, UILabelConfig config) {
		return getLocalizationContext(context, req, defaultBundle, config, null);
	}

	/**
	 * Gets LocalizationContext object, using UILabelConfig
	 * @param context servlet context object
	 * @param req servlet request (from request for locale ids)
	 * @param config UI config to be used (null is returned if null)
	 * @param loader bundle's classloader
	 */
	public static LocalizationContext getLocalizationContext(ServletContext context,
		ServletRequest req, UILabelConfig config, ClassLoader loader) {
		if (null == config) {
			return null;
		}
		// A config whose bundle id is blank also gives null here, so callers fall back to the
		// default bundle.
		return getLocalizationContext(context, req, config.getBidref(), loader);
	}

	/**
	 * Gets LocalizationContext object, using UILabelConfig
	 * @param context servlet context object
	 * @param req servlet request (from request for locale ids)
	 * @param config UI config to be used (null is returned if null)
	 */
	public static LocalizationContext getLocalizationContext(ServletContext context,
			ServletRequest req, UILabelConfig config) {
		return getLocalizationContext(context, req, config, null);
	}

	/**
	 * Gets LocalizationContext object, using bundleIdentifier 
	 * @param context servlet context object
	 * @param req servlet request (from request for locale ids)
	 * @param bidref bundle Id ref to get bundle name from
	 */
	public static LocalizationContext getLocalizationContext(ServletContext context,
			ServletRequest req, String bidref) {
		return getLocalizationContext(context, req, bidref, (ClassLoader)null);
	}
	
	/**
	 * Gets LocalizationContext object, using bundleIdentifier 
	 * @param context servlet context object
	 * @param req servlet request (from request for locale ids)
	 * @param bidref bundle Id ref to get bundle name from
	 * @param loader bundle's classloader
	 */
	public static LocalizationContext getLocalizationContext(ServletContext context,
			ServletRequest req, String bidref, ClassLoader loader) {
		if (StringUtils.isBlank(bidref)) {
			return null;
		}
		String bundleName = ResourcesConfig.instance().getBundleIdMap().get(bidref);
		// The configured loader map wins over the caller's loader. With the current
		// ResourcesConfig that map is always empty, so the caller's loader is used.
		ClassLoader bundleClassLoader = getLoader(bidref, loader);
		if (null != bundleName) {
			return getLocalizationContext(context, req, BID_KEY_BASE, bundleName, bundleClassLoader);
		}
		return null;
	}

	// Uses the class loader mapped to the bundle id in the configuration;
	// otherwise the loader passed to the getLocalizationContext() call is used.
	private static ClassLoader getLoader(String bidref, ClassLoader loader) {
		ClassLoader cl = ResourcesConfig.instance().getBundleClMap().get(bidref);
		return null == cl ? loader : cl;
	}

	private static LocalizationContext getLocalizationContext(ServletContext context,
			ServletRequest req, String keyBase, String bundleName, ClassLoader bundleClassLoader) {
		// A null request uses Locale.ENGLISH, so every request-less call shares the English cache
		// entry.
		Locale locale = getLocale(req);
		String key = getKey(keyBase, bundleName, locale);
		
		LocalizationContext lc = getAttribute(context, key);
		
		// This check and the later set are not atomic. Concurrent first requests may each build a
		// context, and the last setAttribute wins.
		if (null == lc) { 
			ResourceBundle rb = ResourceBundleCache.getBundle(bundleName, locale, bundleClassLoader);
			lc = new LocalizationContext(rb,locale);
			setAttribute(context, key, lc);
		}
		return lc;
	}

	private static String getKey(String keyBase, String bundleName, Locale locale) {
		// There is no separator between the bundle name and the locale, e.g. "lconn.web.bidkey." +
		// "a.b.strings" + "fr_FR" gives "lconn.web.bidkey.a.b.stringsfr_FR".
		return keyBase + bundleName + locale.toString();
	}

	private static Locale getLocale(ServletRequest req) {
		Locale locale;

		if (null != req) {
			locale = req.getLocale();
		} else {
			locale = Locale.ENGLISH;
		}
		return locale;
	}

	private static LocalizationContext getAttribute(ServletContext context, String key) {
		// With a null servlet context nothing is cached, and each call builds a new
		// LocalizationContext.
		if (null != context)
		{
			return (LocalizationContext)context.getAttribute(key);
		}
		return null;
	}
	private static void setAttribute(ServletContext context, String key, LocalizationContext value) {
		if (null != context)
		{
			context.setAttribute(key, value);
		}
	}
}
