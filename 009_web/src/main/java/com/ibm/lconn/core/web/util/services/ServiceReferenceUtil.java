package com.ibm.lconn.core.web.util.services;

import com.ibm.jse.util.string.StringUtil;
import com.ibm.lconn.core.entitlement.ConnectionsEntitlementException;
import com.ibm.lconn.core.entitlement.ConnectionsEntitlementHelper;
import com.ibm.lconn.core.url.ThreadHttpRequest;
import com.ibm.lconn.core.util.ConfigCache;
import com.ibm.lconn.core.util.ConfigCache.ConfigInitializer;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper.ComponentEntry;

import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Wraps one installed component's configuration and resolves its links. The static methods look up
 * instances in a config cache that is built once per cache refresh.
 */
public class ServiceReferenceUtil implements Serializable {
	private static final long serialVersionUID = 7771922693413860310L;

	private static final String CLASS_NAME = ServiceReferenceUtil.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	// key names
	private static final String PERSON_CARD_SERVICES = "personCardservices"; //$NON-NLS-1$
	/**
	 * Bracketed keys address attributes in the commons Configuration of the service.
	 */
	private static final String PERSON_CARD_SERVICE_NAME_URL_PATTERN = "[@person_card_service_url_pattern]"; //$NON-NLS-1$
	private static final String PERSON_CARD_SERVICE_NAME_JS_EVAL = "[@person_card_service_name_js_eval]"; //$NON-NLS-1$

	/**
	 * Keys of the three maps held in the cached object built by ServiceNamesInitializer.
	 */
	private static final String ALL_SERVICES = "allServices"; //$NON-NLS-1$
	
	private static final String ALL_SERVICES_WOPROFILES = "allServicesWoProfiles"; //$NON-NLS-1$
		
	// Are we on Smart Cloud, or some flavor of it? There, secure links for
    // profiles always use the secure service url (profiles.securl), else
    // the default url is used.
	private static boolean isLL = false;
	
	/**
	 * These values are component ids, used as keys in the service reference maps.
	 */
	public static interface Service {

		String ACTIVITIES = "activities"; //$NON-NLS-1$
		String AUTHCONNECTOR = "authConnector"; //$NON-NLS-1$
		String BLOGS = "blogs"; //$NON-NLS-1$
		String BOOKMARKLET = "bookmarklet"; //$NON-NLS-1$
		String BOOKMARKS = "dogear"; //$NON-NLS-1$
		String BSS = "bss"; //$NON-NLS-1$
		String COGNOS = "cognos"; //$NON-NLS-1$
		String COMMUNITIES = "communities"; //$NON-NLS-1$
		String CONNECTIONSMAIL = "connectionsmail"; //$NON-NLS-1$
		String DEPLOYMENTCONFIG = "deploymentConfig"; //$NON-NLS-1$
		String DIRECTORY = "directory"; //$NON-NLS-1$
		String ECM_FILES = "ecm_files"; //$NON-NLS-1$
		String FILES = "files"; //$NON-NLS-1$
		String FORUMS = "forums"; //$NON-NLS-1$
		String GLOBAL = "global"; //$NON-NLS-1$
		String HELP = "help"; //$NON-NLS-1$
		String HOMEPAGE = "homepage"; //$NON-NLS-1$
		String INFRA = "infra"; //$NON-NLS-1$
		String MEDIA_GALLERY = "mediaGallery"; //$NON-NLS-1$
		String METRICS = "metrics"; //$NON-NLS-1$
		String MICROBLOGGING = "microblogging"; //$NON-NLS-1$
		String MOBILE = "mobile"; //$NON-NLS-1$
		String MODERATION = "moderation"; //$NON-NLS-1$
		String NEWS = "news"; //$NON-NLS-1$
		String OAUTH = "oauth"; //$NON-NLS-1$
		String OAUTHPROVIDER = "oauthprovider"; //$NON-NLS-1$
		String OIDC_OP = "oidc_op"; //$NON-NLS-1$
		String OPENSOCIAL = "opensocial"; //$NON-NLS-1$
		String OPENSOCIAL_LOCKED = "opensocialLocked"; //$NON-NLS-1$
		String PERSON_TAG = "personTag"; //$NON-NLS-1$
		String PINKIAM = "pinkIAM"; //$NON-NLS-1$
		String PUSHNOTIFICATION = "pushnotification"; //$NON-NLS-1$
		String PRESENCE_AWARENESS = "presenceAwareness"; //$NON-NLS-1$
		String PROFILES = "profiles"; //$NON-NLS-1$
		String QUICKR = "quickr"; //$NON-NLS-1$
		String SAMETIME_PROXY = "sametimeProxy"; //$NON-NLS-1$
		String SAND = "sand"; //$NON-NLS-1$
		String SEARCH = "search"; //$NON-NLS-1$
		String WEBRESOURCES = "webresources"; //$NON-NLS-1$
		String WIKIS = "wikis"; //$NON-NLS-1$
		String EXTENSIONREGISTRY = "extensionRegistry"; //$NON-NLS-1$
		
	}

	/**
	 * Suffixes for service reference parameter names
	 */
	private static final String SVC_REF = "SvcRef"; //$NON-NLS-1$
	private static final String INTER_SVC_REF = "InterSvcRef"; //$NON-NLS-1$

	private final String serviceName;
	private final String urlPattern;
	private final String jsEval;
	private final boolean personCardExt;
	private final ComponentEntry appConfig;

	public ServiceReferenceUtil(Configuration applicationConfiguration, ComponentEntry appConfig) {
		this.serviceName = appConfig.getName();
		
		this.appConfig = appConfig;

		// A non-empty URL pattern alone marks the service as a person card extension. jsEval is
		// read too, but it may still be null.
		String urlPatternTmp = applicationConfiguration.getString(PERSON_CARD_SERVICE_NAME_URL_PATTERN);
		if (StringUtils.isNotEmpty(urlPatternTmp)) {
			this.urlPattern = urlPatternTmp;
			this.jsEval = applicationConfiguration.getString(PERSON_CARD_SERVICE_NAME_JS_EVAL);
			this.personCardExt = true;
		} else {
			this.urlPattern = null;
			this.jsEval = null;
			this.personCardExt = false;
		}
	}

	public String getRequestAwareServiceLink() {
		URL url = getRequestAwareServiceLinkURL();
		// A null URL becomes "", while the static lookups by name return null for an unknown
		// service.
		return (url != null) ? url.toExternalForm() : StringUtils.EMPTY;
	}
	
	public URL getRequestAwareServiceLinkURL() {
		HttpServletRequest request = ThreadHttpRequest.get();
		// With no request bound to the thread, security is not known, so the URL-enabled flag
		// decides instead.
		return (request != null) ? getServiceLinkURL(request.isSecure()) : getServiceLinkURL();
	}	

	public final String getServiceLink(boolean secure) throws RuntimeException {
		URL url = getServiceLinkURL(secure);
		return (url != null) ? url.toExternalForm() : StringUtils.EMPTY;
	}

	public final String getHrefPathPrefix() throws RuntimeException {
		String prefix = appConfig.getHrefPathPrefix();
		return (prefix == null) ? StringUtils.EMPTY : prefix;
	}

	/**
	 * A secure link is used only when the component enables it, or for profiles under Smart Cloud.
	 * A configured-but-null secure URL falls back to the plain one.
	 */
	public final URL getServiceLinkURL(boolean secure) {
		if (!secure) {
			// just return our plain service url
			return appConfig.getServiceUrl();
		}
		else if (appConfig.isSecureUrlEnabled() || (isLL && Service.PROFILES.equals(serviceName))) {
			// return secure url if configured, or always under SmartCloud for profiles
			URL urlToUse = appConfig.getSecureServiceUrl();
			if (urlToUse == null) {
				urlToUse = appConfig.getServiceUrl();
			}
			return urlToUse;
		}
		
		// fall back to plain url if no secure
		return appConfig.getServiceUrl();
	}
	
	public final String getServiceLink() {
		URL url = getServiceLinkURL();
		return (url != null) ? url.toExternalForm() : StringUtils.EMPTY;
	}
	
	/**
	 * With the plain URL disabled, the secure URL is returned instead. The result can still be
	 * null, and the String variants map that to "".
	 */
	public final URL getServiceLinkURL() {
		URL url = null;
		
		if (appConfig.isUrlEnabled()) {
			url = appConfig.getServiceUrl();
		}
		else {
			url = appConfig.getSecureServiceUrl();
		}
		
		return url;
	}	

	public final String getIntraServiceUrl() throws RuntimeException {
		try {
			// A null inter-service URL is returned as "". The checked configuration exception is
			// rethrown unchecked.
			URL url = appConfig.getInterServiceUrl();
			return (url == null) ? StringUtils.EMPTY : url.toExternalForm();
		} catch (VenturaConfigHelperException e) {
			throw new RuntimeException(e);
		}
	}

	public final boolean isPersonCardExt() {
		return this.personCardExt;
	}

	public final String getJsEval() {
		return this.jsEval;
	}

	public final String getServiceName() {
		return this.serviceName;
	}

	public final String getUrlPattern() {
		return this.urlPattern;
	}

	public static String getRequestAwareServiceLink(String serviceName) {
		ServiceReferenceUtil refUtil = getInternalServiceRefs().get(serviceName);
		return (refUtil != null) ? refUtil.getRequestAwareServiceLink() : null;
	}
	
	public static URL getRequestAwareServiceLinkURL(String serviceName) {
		ServiceReferenceUtil refUtil = getInternalServiceRefs().get(serviceName);
		return (refUtil != null) ? refUtil.getRequestAwareServiceLinkURL() : null;
	}	
	
	public static String getHrefPathPrefix(String serviceName) {
		ServiceReferenceUtil refUtil = getInternalServiceRefs().get(serviceName);
		return (refUtil != null) ? refUtil.getHrefPathPrefix() : null;
	}

	/**
	 * Get the service link for the given service name
	 * 
	 * @param serviceName
	 * @param ssl
	 * @return service URL or NULL if not present
	 * @throws RuntimeException is there's an error retrieve the service URL
	 */
	public static final String getServiceLink(String serviceName, boolean ssl) throws RuntimeException {
		ServiceReferenceUtil refUtil = getInternalServiceRefs().get(serviceName);
		return (refUtil != null) ? refUtil.getServiceLink(ssl) : null;
	}
	
	/**
	 * Get the service URL for the given service name
	 * 
	 * @param serviceName
	 * @param ssl
	 * @return secure or insecure service URL or NULL if not present
	 */
	public static final URL getServiceLinkURL(String serviceName, boolean ssl) {
		ServiceReferenceUtil refUtil = getInternalServiceRefs().get(serviceName);
		return (refUtil != null) ? refUtil.getServiceLinkURL(ssl) : null;
	}	

	/**
	 * Get the service link for the given service name.  Will return null if
	 * the service is not present
	 * 
	 * @param serviceName
	 * @return a service link
	 */
	public static final String getServiceLink(String serviceName) throws RuntimeException {
		ServiceReferenceUtil util = getInternalServiceRefs().get(serviceName);
		return (util != null) ? util.getServiceLink() : null;
	}	

	/**
	 * Get the interservice link for the given service name
	 * 
	 * @param serviceName
	 * @return an interservice link
	 */
	public static final String getIntraServiceUrl(String serviceName) throws RuntimeException {
		ServiceReferenceUtil util = getInternalServiceRefs().get(serviceName);
		return (util != null) ? util.getIntraServiceUrl() : null;
	}

	public static final boolean isServiceEnabled(String serviceName) throws RuntimeException {	
		
		// Do not return any "profiles" references when in LotusLive
		if (isLL && Service.PROFILES.equals(serviceName)) {
			return false;
		}
		
		Map<String, ServiceReferenceUtil> refs = getAllServiceRefs();

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("isServiceEnabled: searching for key: '" + serviceName + "'");
			// This loop only writes diagnostics. The answer comes from containsKey below.
			for (Iterator<String> iterator = refs.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				logger.finer("isServiceEnabled: ServiceRef map contains key: '" + key + "'");
				if (serviceName.equals(key)) {
					ServiceReferenceUtil ref = refs.get(serviceName);
					logger.finer("isServiceEnabled: found matching key: " + ref);
					break;
				}
			}
		}	
		
		// Enabled means the service is still present after entitlement filtering for the current
		// user.
		return refs.containsKey(serviceName);
	}

    public static final Map<String, ServiceReferenceUtil> getServiceRefs() {
    	return getPersonCardServiceRefs();
	}

	private static Map<String, ServiceReferenceUtil> filterServicesByEntitlements(
			Map<String, ServiceReferenceUtil> svcRefs) {
		
		// This is a fresh map, because the cached input is unmodifiable and shared.
		Map<String, ServiceReferenceUtil> filteredSvcRefs = new HashMap<String, ServiceReferenceUtil>();

		for (String svc : svcRefs.keySet()) {
			boolean shouldServiceIncluded = true;
			if (logger.isLoggable(Level.FINER)) logger.finer("filterServicesByEntitlements: checking: "+svc); //$NON-NLS-1$
			// Services that need no user entitlement check are always kept.
			if (ConnectionsEntitlementHelper.INSTANCE().shouldCheckUserEntitlement(svc)) {
				try {
					shouldServiceIncluded = ConnectionsEntitlementHelper.INSTANCE().isServiceEntitled(svc);
					if (logger.isLoggable(Level.FINER)) logger.finer("filterServicesByEntitlements: shouldServiceIncluded: "+shouldServiceIncluded); //$NON-NLS-1$
				} catch (ConnectionsEntitlementException e) {
					// If the entitlement check fails, the service is hidden rather than shown.
					shouldServiceIncluded = false;
					logger.log(Level.FINER, "Unable to check service entitlements, for service '" + svc + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			if (shouldServiceIncluded)
				filteredSvcRefs.put(svc, svcRefs.get(svc));
		}

		return filteredSvcRefs;
	}
	
	private static Map<String, ServiceReferenceUtil> filterServicesByPolicy(
			final Map<String, ServiceReferenceUtil> svcRefs, final String org) throws VenturaConfigException, Exception {
		
		Map<String, ServiceReferenceUtil> filteredSvcRefs = new HashMap<String, ServiceReferenceUtil>();
		
		VenturaConfigurationProvider vcp = VenturaConfigurationProvider.Factory.getInstance();
		for (String svc : svcRefs.keySet()) {
			if (vcp.isServiceEnabledByOrgnization(svc, org)) {
				filteredSvcRefs.put(svc, svcRefs.get(svc));
			}
		}
		return filteredSvcRefs;
	}

    public static final Map<String, ServiceReferenceUtil> getPersonCardServiceRefs() {
    	Map<String, ServiceReferenceUtil> personCardServiceRefs = null;
		
		// If the cache is unavailable, the result is null rather than an empty map.
		Map<String, Map<String, ServiceReferenceUtil>> cache = ConfigCache.getConfigObj(ServiceNamesInitializer.INSTANCE);
		if (cache != null)
			personCardServiceRefs = cache.get(PERSON_CARD_SERVICES);
		
		if (personCardServiceRefs != null) {
			if (ConnectionsEntitlementHelper.INSTANCE().shouldHandleUserEntitlement()) {
				personCardServiceRefs = filterServicesByEntitlements(personCardServiceRefs);
			}
		}
		
		return personCardServiceRefs;
	}

	public static final Map<String, ServiceReferenceUtil> getAllServiceRefs() {
		return getAllServiceRefs(false);
	}

	public static final Map<String, ServiceReferenceUtil> getAllServiceRefs(boolean skipEntitlementsFiltering) {
		{
			Map<String, ServiceReferenceUtil> allServiceRefs = null;

			Map<String, Map<String, ServiceReferenceUtil>> cache = ConfigCache.getConfigObj(ServiceNamesInitializer.INSTANCE);
			// Under Smart Cloud, profiles is left out of the result.
			if(isLL) {
				allServiceRefs = cache.get(ALL_SERVICES_WOPROFILES);
			}
			else {
				allServiceRefs = cache.get(ALL_SERVICES);
			}
			
			if (logger.isLoggable(Level.FINER)){
				logger.finer("getAllServiceRefs("+skipEntitlementsFiltering+"': map: "+(allServiceRefs == null ? "null" : allServiceRefs.size())+" / "+cache.size());
			}
			if (! skipEntitlementsFiltering && allServiceRefs != null) {
				if (ConnectionsEntitlementHelper.INSTANCE().shouldHandleUserEntitlement()) {
					allServiceRefs = filterServicesByEntitlements(allServiceRefs);
				}
			}

			return allServiceRefs;
		}
	}

	/**
	 * Only organization policy filters this map, not user entitlements.
	 */
	public static final Map<String, ServiceReferenceUtil> getAllServiceRefsForOrg(final String org) throws VenturaConfigException, Exception {
		Map<String, ServiceReferenceUtil> allServiceRefs = null;

		Map<String, Map<String, ServiceReferenceUtil>> cache = ConfigCache.getConfigObj(ServiceNamesInitializer.INSTANCE);
		if(isLL) {
			allServiceRefs = cache.get(ALL_SERVICES_WOPROFILES);
		}
		else {
			allServiceRefs = cache.get(ALL_SERVICES);
		}
				
		if (allServiceRefs != null) {
			allServiceRefs = filterServicesByPolicy(allServiceRefs,org);
		}

		return allServiceRefs;
	}
	
	/**
	 * This always reads the full map, even under Smart Cloud. Lookups by name for profiles still
	 * resolve here, unlike in getAllServiceRefs.
	 */
	private static final Map<String, ServiceReferenceUtil> getInternalServiceRefs() {
		Map<String, ServiceReferenceUtil> internalServiceRefs = null;

		Map<String, Map<String, ServiceReferenceUtil>> cache = ConfigCache.getConfigObj(ServiceNamesInitializer.INSTANCE);
		if (cache != null) {
			internalServiceRefs = cache.get(ALL_SERVICES);
		}

		if (internalServiceRefs != null) {
			if (ConnectionsEntitlementHelper.INSTANCE().shouldHandleUserEntitlement()) {
				internalServiceRefs = filterServicesByEntitlements(internalServiceRefs);
			}
		}

		return internalServiceRefs;
	}

	/**
	 * Builds the three service maps from the installed components. It also decides whether the
	 * Smart Cloud mode is active.
	 */
	private static class ServiceNamesInitializer implements
			ConfigInitializer<Map<String, Map<String, ServiceReferenceUtil>>> {

		public static final ServiceNamesInitializer INSTANCE = new ServiceNamesInitializer();

		@Override
		public Map<String, Map<String, ServiceReferenceUtil>> newConfigObject() {
			boolean shouldHandleUserEntitlement = ConnectionsEntitlementHelper.INSTANCE().getShouldHandleEntitlement();
			try {
				// entitlement handling is switched off while the maps are built and restored afterwards
				if (shouldHandleUserEntitlement) {
					ConnectionsEntitlementHelper.INSTANCE().setShouldHandleEntitlement(false);
				}
				
				Map<String, ServiceReferenceUtil> allServicesMap = new HashMap<String, ServiceReferenceUtil>();
				
				Map<String, ServiceReferenceUtil> allServicesMapWOProfiles = new HashMap<String, ServiceReferenceUtil>();
				
				Map<String, ServiceReferenceUtil> personCardServicesMap = new HashMap<String, ServiceReferenceUtil>();

				VenturaConfigurationProvider vcp = VenturaConfigurationProvider.Factory.getInstance();
				VenturaConfigurationHelper vch = VenturaConfigurationHelper.Factory.getInstance();
				ComponentEntry appConfig;
				Collection<String> installedComponents = (Collection<String>) (Collection) vch.getInstalledComponents();

				// Check to see if we're on Smart Cloud.
				Properties genericProperties = vch.getGenericProperites();	
				// isLL is set only here, as a side effect of building the cache. Until the first
				// cache build it stays false, so isSmartCloud and the isLL checks elsewhere report
				// the non-Smart Cloud case. A SmartCloud deployment model wins over the LotusLive
				// property. If neither is present, isLL keeps its previous value.
				if(genericProperties.getProperty("DeploymentModel","").equals("SmartCloud")) {
					isLL = true;
				} else {
					String tmp = genericProperties.getProperty("LotusLive");
					if(tmp != null) {
						isLL = Boolean.parseBoolean(tmp);
					}
				}
				
				// Check if secure and unsecure profiles context roots are enabled.
				if(isLL) isLL &= !vcp.isSecureServiceEnabled(Service.PROFILES) ? true : false;
				if(isLL) isLL &= !vcp.isServiceEnabled(Service.PROFILES) ? true : false;
				
				for (String id : installedComponents) {
					appConfig = vch.getComponentConfig(id);

					if (logger.isLoggable(Level.FINER))
						logger.finer(id + " isUrlEnabled() = " + appConfig.isUrlEnabled());
					
					// Under Smart Cloud, profiles gets a reference even though its URL is
					// disabled, so that getServiceLinkURL(true) can hand out its secure URL. Empty
					// ids and directory never get an entry.
					if(appConfig.isUrlEnabled() || (isLL && Service.PROFILES.equals(id))) {
						if (StringUtils.isNotEmpty(id) && ! Service.DIRECTORY.equals(id)) {
							Configuration applicationConfiguration = vcp.getServiceConfiguration(id);
							ServiceReferenceUtil svcRef = new ServiceReferenceUtil(applicationConfiguration, appConfig);
							
							if (svcRef.isPersonCardExt()) {
								if (isLL && !Service.PROFILES.equals(id)) {
									personCardServicesMap.put(svcRef.getServiceName(), svcRef);
								}
								else if (!isLL) {
									personCardServicesMap.put(svcRef.getServiceName(), svcRef);
								}
							}
							
							if (logger.isLoggable(Level.FINER))
								logger.finer(svcRef.getServiceName() + " serviceLink: " + svcRef.getServiceLink());

							allServicesMap.put(svcRef.getServiceName(), svcRef);
							
							// This map is filled only under Smart Cloud. Otherwise it stays empty,
							// which is harmless because readers consult it only when isLL is true.
							if (isLL && !Service.PROFILES.equals(id)) {
								allServicesMapWOProfiles.put(svcRef.getServiceName(), svcRef);
							}
							
						}
					}
				}

				Map<String, Map<String, ServiceReferenceUtil>> objMap = new HashMap<String, Map<String, ServiceReferenceUtil>>();
				// The cached maps are unmodifiable and shared by all callers. Each filter step
				// therefore copies into a new map instead of removing entries.
				objMap.put(PERSON_CARD_SERVICES, Collections.unmodifiableMap(personCardServicesMap));
				objMap.put(ALL_SERVICES, Collections.unmodifiableMap(allServicesMap));
				objMap.put(ALL_SERVICES_WOPROFILES, Collections.unmodifiableMap(allServicesMapWOProfiles));

				return objMap;
			} catch (VenturaConfigException e) {
				throw new RuntimeException(e);
			} catch (VenturaConfigHelperException e) {
				throw new RuntimeException(e);
			} finally {
				// Restoring in finally puts entitlement handling back even when building fails.
				// Otherwise it would stay off for every later request.
				if (shouldHandleUserEntitlement) {
					ConnectionsEntitlementHelper.INSTANCE().setShouldHandleEntitlement(true);
				}
			}
		}
	}

	public static String getServiceLink(String serviceName, ServletContext sc, boolean ssl) {
 
		ServiceReferenceUtil refUtil = getInternalServiceRefs().get(serviceName);
		return (refUtil != null) ? refUtil.getServiceLink(ssl) : null;
	}

	/**
	 * Return a string in which each occurrence of the form ${.*} will be replaced with a service link
	 * of the service for the matching substring.  Note that the substring and then the string SvcRef are
	 * appended to the given service name before looking up the service link.
	 * 
	 * @param s
	 * @param ssl
	 * @return string in which each ${...} gets replaced with the appropriate service link.
	 *   Returns the empty string if an exception occurs.
	 * @throws VenturaConfigException 
	 */
	public static String replaceAllSvcRefsVariables(String s, boolean ssl) throws VenturaConfigException {
 
		return replaceAllSvcRefsVariables(null, s, ssl);
	}
	/**
	 * Return a string in which each occurrence of the form ${.*} will be replaced with a service link
	 * of the service for the matching substring.  Note that the substring and then the string SvcRef are
	 * appended to the given service name before looking up the service link.
	 * 
	 * @param params
	 * @param s
	 * @param ssl
	 * @return String with embedded services links
	 * @throws VenturaConfigException 
	 */
	public static String replaceAllSvcRefsVariables(Map<String, String> params, String s, boolean ssl) throws VenturaConfigException {
		// If there is no '{', the string cannot hold a ${...} variable, so the service maps are
		// never loaded.
		if (s.indexOf('{') == -1) {
			// no parameters
			return s;
		}

		// Entitlement filtering is skipped here, so every configured service's link is substituted
		// regardless of the current user.
		return replaceAllSvcRefsVariables(params, ssl, s, getAllServiceRefs(true));
	}

	private static String replaceAllSvcRefsVariables(Map<String, String> params, boolean ssl, String s,
			Map<String, ServiceReferenceUtil> serviceRefs) {
		try {
			Map<String, String> paramMap;
			if (params == null) {
				paramMap = new HashMap<String, String>();
			} else {
				// A map passed in by the caller is filled in place and keeps the added service
				// entries afterwards.
				paramMap = params;
			}
			
			for (String serviceName : serviceRefs.keySet()) {
				ServiceReferenceUtil svcRef = serviceRefs.get(serviceName);
				try {
					// For example, service "blogs" yields the keys "blogsSvcRef" and
					// "blogsInterSvcRef". A lookup that fails leaves its key unset and does not
					// stop the other services.
					paramMap.put(svcRef.getServiceName() + SVC_REF, svcRef.getServiceLink(ssl));
				} catch (RuntimeException e1) {
					logger.log(Level.FINER, "Unable to retrieve service URL for '" + serviceName + "'", e1); //$NON-NLS-1$ //$NON-NLS-2$
				}
				try {
					paramMap.put(svcRef.getServiceName() + INTER_SVC_REF, svcRef.getIntraServiceUrl());
				} catch (RuntimeException e1) {
					logger.log(Level.FINER, "Unable to retrieve interservice URL for '" + serviceName + "'",e1); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return StringUtil.replaceParams(s, paramMap);
		} catch (IllegalArgumentException iae) {
			logger.log(Level.SEVERE, iae.getMessage(), iae);
			return ""; //$NON-NLS-1$
		}
	}
	
	/*
	 * Used to determine if we are on a Smart Cloud
	 */
	public static boolean isSmartCloud() {
		return isLL;
	}
}
