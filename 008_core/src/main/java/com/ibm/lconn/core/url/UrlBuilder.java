package com.ibm.lconn.core.url;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.ibm.lconn.core.url.SearchScopeStrategySet.SearchUrlType;

/**
 * <h1>URL Building</h1>
 * <p>
 * Builds the base URLs of services and search scopes from the configured strategies, using the incoming request
 * where one is available and the service name, protocol etc.
 */
public class UrlBuilder {

    /**
     * Target the request at the Web server over HTTP
     */
    public static String HTTP_PROTOCOL = "http";

    /**
     * Target the request at the Web server over HTTPS
     */
    public static String SSL_PROTOCOL = "https";

    /**
     * Use a predefined static host name for the service
     */
    public static String STATIC_STRATEGY = "sloc:static";

    /**
     * Target a specific server based on request information
     */
    public static String DYNAMIC_STRATEGY = "sloc:dynamic";

    /**
     * Use a known custom host name for the service
     */
    public static String CUSTOM_STRATEGY = "sloc:custom";
    
    /**
     * Use the inter-service host for the service
     */
    public static String INTERSERVICE_STRATEGY = "sloc:interService";

    /**
     * Use a pattern to map an organization to a specific target; applied when the request carries an
     * organization url
     */
    public static String PATTERN_STRATEGY = "sloc:pattern";

    /**
     * Use a global strategy for service unless service specific exits
     */
    public static String GLOBAL_STRATEGY = "global";

    public static final int DEFAULT_PORT_HTTP = 80;
    public static final int DEFAULT_PORT_HTTPS = 443;

    // these headers are borrowed from http headers
    public static final String HEADER_HOST = "Host";
    public static final String HEADER_VIA = "Via";

    public UrlBuilder() {
    }

    /**
     * Registers the strategy set of a service; the service name is stored lower case.
     */
    public void addServiceStrategySet(String _serviceName, ServiceStrategySet serviceStrategySet) {
        if (_serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }
        String serviceName = _serviceName.toLowerCase();
        // A later registration under the same name, in any letter case, replaces the earlier one.
        serviceStrategySetMap.put(serviceName, serviceStrategySet);
    }

    /**
     * Registers the strategy set of a search scope of a service, keyed by the set's url type.
     */
    public void addSearchScopeStrategySet(String _serviceName, String searchScopeName,
            SearchScopeStrategySet searchScopeStrategySet) {

        if (_serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }

        if (searchScopeName == null) {
            throw new IllegalArgumentException("searchScopeName shuld not be null.");
        }

        SearchScopeIdentifier searchScopeId = new SearchScopeIdentifier(_serviceName, searchScopeName);
        // Registering the same service, scope and url type again replaces the earlier set.
        // Registering another url type for the same scope adds a separate entry.
        searchScopeStrategySetMap.put(Collections.<SearchScopeIdentifier, SearchUrlType> singletonMap(searchScopeId,
            searchScopeStrategySet.getUrlType()), searchScopeStrategySet);
    }

    /**
     * This is the non-secure form, which uses the unencoded path prefix.
     */
    public String getServiceUrlBase(String _serviceName, String protocol, HttpServletRequest req) {
        return getServiceUrlBase(_serviceName, protocol, req, false);
    }

    /* Uses the contextual URLs when a request is given, otherwise the static ones */
    public String getServiceUrlBase(String _serviceName, String protocol, HttpServletRequest req, boolean secure) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("entry " + Arrays.asList(_serviceName, protocol, req));

        if (_serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }
        if (req == null) {
            // Without a request, the static-only variant is used and the secure flag is passed on.
            return getServiceUrlBase(_serviceName, protocol, secure);
        }

        ServiceStrategySet serviceSet;
        String serviceName = _serviceName.toLowerCase();
        serviceSet = serviceStrategySetMap.get(serviceName);
        // An unregistered service name has no URL.
        if (null == serviceSet) return null;

        // The prefix is taken from the service's own set before any fallback. A global strategy
        // supplies the host, and the service keeps its own path.
        String pathPrefix = secure?serviceSet.getEncodedPathPrefix():serviceSet.getPathPrefix();
        // The set registered under "global" is used only when the service defines none of dynamic,
        // static or pattern. Interservice and custom builders alone do not prevent the fallback.
        if (!serviceSet.hasDynamicBuilder() && !serviceSet.hasStaticBuilder() && !serviceSet.hasPatternBuilder()) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Neither dynamic nor static strategy is defined.");
            serviceSet = serviceStrategySetMap.get(GLOBAL_STRATEGY);
        }

        StringBuffer rtnVal = new StringBuffer();
        if (serviceSet != null) {
            UrlBuilderStratgey strategy = null;
            // The precedence is dynamic, then pattern, then static. Pattern is chosen only when
            // the request carries the organization url attribute; without it, the static strategy
            // is used if present.
            if (serviceSet.hasDynamicBuilder()) {
                strategy = serviceSet.getStrategy(DYNAMIC_STRATEGY);
            } else if (serviceSet.hasPatternBuilder()) {
            	if(req != null && req.getAttribute("ibm-saasorganizationurl") != null) {
            		strategy = serviceSet.getStrategy(PATTERN_STRATEGY);
            	}
            }
            if (strategy == null && serviceSet.hasStaticBuilder()) {
                strategy = serviceSet.getStrategy(STATIC_STRATEGY);
            }
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Strategy used: " + strategy);

            if (strategy != null) {
                String serviceBaseUrl = strategy.getServiceUrlBase(_serviceName, protocol, req);

                if (serviceBaseUrl != null) {
                    rtnVal.append(serviceBaseUrl);

                    // append prefix unless the base url already ends with it
                    if (!serviceBaseUrl.endsWith(pathPrefix)) {
                        rtnVal.append(pathPrefix);
                    }
                }
            }
        } else {
            // With no strategy set at all, only a secure call yields something: the bare relative
            // prefix. Otherwise the result is null.
            if(secure){
                    rtnVal.append(pathPrefix);
            }
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("UrlBuiloder: getServiceUrlBase 3: pathPrefix: "+pathPrefix);
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("UrlBuiloder: getServiceUrlBase 3: rtnVal.toString(): "+rtnVal.toString());
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("exit");

        // An empty result is returned as null, never as "".
        return (rtnVal.length() > 0) ? rtnVal.toString() : null;
    }

    public String getServiceUrlBase(String serviceName, String protocol) {
        return getServiceUrlBase(serviceName, protocol, false);
    }

    public String getServiceUrlBase(String _serviceName, String protocol, boolean secure) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("entry " + Arrays.asList(_serviceName, protocol));

        if (_serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }
        ServiceStrategySet serviceSet;

        String serviceName = _serviceName.toLowerCase();

        serviceSet = serviceStrategySetMap.get(serviceName);
        if (null == serviceSet) return null;

        String pathPrefix = secure?serviceSet.getEncodedPathPrefix():serviceSet.getPathPrefix();
        // Without a request, only a static builder counts. A service with just dynamic or pattern
        // strategies falls back to the global set.
        if (!serviceSet.hasStaticBuilder()) {
            serviceSet = serviceStrategySetMap.get(GLOBAL_STRATEGY);
        }

        StringBuffer rtnVal = new StringBuffer();
        if (serviceSet != null) {
            UrlBuilderStratgey strategy = null;
            if (serviceSet.hasStaticBuilder()) {
                strategy = serviceSet.getStrategy(STATIC_STRATEGY);
            }

            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Strategy used: " + strategy);
            if (strategy != null) {
                String serviceBaseUrl = strategy.getServiceUrlBase(_serviceName, protocol);
                if (serviceBaseUrl != null) {
                    rtnVal.append(serviceBaseUrl);

                    // append prefix unless the base url already ends with it
                    if (!serviceBaseUrl.endsWith(pathPrefix)) {
                        rtnVal.append(pathPrefix);
                    }
                }
            }
        } else {
            if(secure){
                    rtnVal.append(pathPrefix);
            }
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("UrlBuiloder: getServiceUrlBase 2: pathPrefix: "+pathPrefix);
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("UrlBuiloder: getServiceUrlBase 2: rtnVal.toString(): "+rtnVal.toString());
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("exit");

        return (rtnVal.length() > 0) ? rtnVal.toString() : null;
    }
    
    public String getInterServiceUrl(String _serviceName) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("entry " + Arrays.asList(_serviceName));

        if (_serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }

        ServiceStrategySet serviceSet;
        String serviceName = _serviceName.toLowerCase();
        serviceSet = serviceStrategySetMap.get(serviceName);
        if (null == serviceSet) return null;

        String pathPrefix = serviceSet.getPathPrefix();
        // Interservice is preferred over static. The global set is used only when the service has
        // neither.
        if (!serviceSet.hasInterServiceBuilder() && !serviceSet.hasStaticBuilder()) {
            serviceSet = serviceStrategySetMap.get(GLOBAL_STRATEGY);
        }

        StringBuffer rtnVal = new StringBuffer();
        if (serviceSet != null) {
            String serviceBaseUrl = null;
            UrlBuilderStratgey strategy = null;
            if (serviceSet.hasInterServiceBuilder()) {
                strategy = serviceSet.getStrategy(INTERSERVICE_STRATEGY);
                serviceBaseUrl = strategy.getInterServiceUrlBase(_serviceName);
            } else if (serviceSet.hasStaticBuilder()) {
                strategy = serviceSet.getStrategy(STATIC_STRATEGY);
                // The static fallback always asks for an https base, whatever protocol other calls
                // use.
                serviceBaseUrl = strategy.getServiceUrlBase(_serviceName, SSL_PROTOCOL);
            }
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Strategy used: " + strategy);

            if (strategy != null && serviceBaseUrl != null) {
                rtnVal.append(serviceBaseUrl);

                // append prefix unless the base url already ends with it
                if (!serviceBaseUrl.endsWith(pathPrefix)) {
                    rtnVal.append(pathPrefix);
                }
            }
        }
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("exit");

        return (rtnVal.length() > 0) ? rtnVal.toString() : null;
    }    

    public String getSearchScopeUrlBase(String _serviceName, String searchScopeName, String protocol,
            SearchUrlType _searchedUrlType, HttpServletRequest req) {
        return getSearchScopeUrlBase(_serviceName, searchScopeName, protocol, _searchedUrlType, req, false);
    }

    /* Uses the contextual URLs when a request is given, otherwise the static ones */
    public String getSearchScopeUrlBase(String serviceName, String searchScopeName, String protocol,
            SearchUrlType searchedUrlType, HttpServletRequest req, boolean secure) {

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("entry " + Arrays.asList(serviceName, protocol, req));

        if (serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }
        if (searchScopeName == null) {
            throw new IllegalArgumentException("searchScopeName shuld not be null.");
        }

        // Secure forces https whatever protocol was passed.
        String effectiveProtocol = secure ? SSL_PROTOCOL : protocol;

        if (req == null) {
            // without a request, return the searchScope static url
            return getSearchScopeUrlBase(serviceName, searchScopeName, effectiveProtocol, searchedUrlType, secure);
        }

        SearchScopeStrategySet scopeStrategySet = searchScopeStrategySetMap.get(Collections
                .<SearchScopeIdentifier, SearchUrlType> singletonMap(new SearchScopeIdentifier(serviceName,
                        searchScopeName), searchedUrlType));

        assert (scopeStrategySet != null);

        // Resolve SearchScope Path Prefix
        String resolvedSearchScopePathPrefix = getResolvedSearchScopePathPrefix(serviceName, searchScopeName,
            searchedUrlType, effectiveProtocol, req, secure);

        // check if searchScope pathPrefix is already url
        boolean searchScopePathPrefixIsUrl = false;
        // The URL constructor throws for a prefix with no protocol, such as "/search". Only an
        // absolute prefix, for example one built from the service strategy during resolution, sets
        // the flag.
        try {
            new URL(resolvedSearchScopePathPrefix);
            searchScopePathPrefixIsUrl = true;
        } catch (Exception x) {
        }

        // a pathPrefix that is already a url is returned as it is
        if (searchScopePathPrefixIsUrl)
            return resolvedSearchScopePathPrefix;

        // If pathPrefix is not absolute url, use the strategy; if there is no strategy, just return the pathPrefix.
        if (!scopeStrategySet.hasDynamicBuilder() && !scopeStrategySet.hasStaticBuilder()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Neither dynamic nor static strategy is defined.");
            }
        }

        StringBuffer rtnVal = new StringBuffer();
        if (scopeStrategySet != null) {
            UrlBuilderStratgey strategy = null;
            if (scopeStrategySet.hasDynamicBuilder()) {
                strategy = scopeStrategySet.getStrategy(DYNAMIC_STRATEGY);
            } else if (scopeStrategySet.hasStaticBuilder()) {
                strategy = scopeStrategySet.getStrategy(STATIC_STRATEGY);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Strategy used: " + strategy);
            }

            if (strategy != null) {
                String serviceBaseUrl = strategy.getServiceUrlBase(serviceName, effectiveProtocol, req);
                // An empty base counts as missing here and triggers the opposite-protocol attempt.
                if (serviceBaseUrl != null && serviceBaseUrl.length() > 0) {
                    rtnVal.append(serviceBaseUrl);

                    // append prefix unless the base url already ends with it
                    if (!serviceBaseUrl.endsWith(resolvedSearchScopePathPrefix)) {
                        rtnVal.append(resolvedSearchScopePathPrefix);
                    }
                } else {
                    // no base url for this protocol, so try the opposite protocol http or https
                    String opposite = ( HTTP_PROTOCOL.equals(effectiveProtocol) ) ? SSL_PROTOCOL : HTTP_PROTOCOL;

                    if ( secure && HTTP_PROTOCOL.equals(opposite) ) {
                        // if opposite to secure protocol is HTTP, just use relative url
                        rtnVal.append(resolvedSearchScopePathPrefix);
                    }
                    else {
                        String serviceBaseUrlOpposite = strategy.getServiceUrlBase(serviceName, opposite, req);
                        if (serviceBaseUrlOpposite != null && serviceBaseUrlOpposite.length() > 0) {
                            rtnVal.append(serviceBaseUrlOpposite);

                            // append prefix unless the base url already ends with it
                            if (!serviceBaseUrlOpposite.endsWith(resolvedSearchScopePathPrefix)) {
                                rtnVal.append(resolvedSearchScopePathPrefix);
                            }
                        }
                    }
                }
            } else {
                // no strategy: use the path prefix alone
                if( !secure || SSL_PROTOCOL.equals(protocol) )
                	rtnVal.append( resolvedSearchScopePathPrefix );
            }

        } else {
            // no strategy set: use the path prefix alone
        	rtnVal.append( resolvedSearchScopePathPrefix );
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("exit");
        }

        return (rtnVal.length() > 0) ? rtnVal.toString() : null;
    }

    /**
     * Return SearchScope static URL, for use without a request.
     *
     */
    public String getSearchScopeUrlBase(String _serviceName, String searchScopeName, String protocol,
            SearchUrlType searchedUrlType, boolean secure) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("entry " + Arrays.asList(_serviceName, protocol));

        if (_serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }

        if (searchScopeName == null) {
            throw new IllegalArgumentException("searchScopeName shuld not be null.");
        }

        String serviceName = _serviceName;
        String effectiveProtocol = protocol;
        // Unlike the request variant, secure upgrades only "http". Any other protocol value is
        // kept.
        if( secure &&  HTTP_PROTOCOL.equals( protocol ) )
            effectiveProtocol = SSL_PROTOCOL; 

        SearchScopeIdentifier searchScopeId = new SearchScopeIdentifier(serviceName, searchScopeName);
        SearchScopeStrategySet scopeStrategySet = searchScopeStrategySetMap.get(Collections
                .<SearchScopeIdentifier, SearchUrlType> singletonMap(searchScopeId, searchedUrlType));

        assert (scopeStrategySet != null);

        // Resolve SearchScope Path Prefix
        String resolvedSearchScopePathPrefix = getResolvedSearchScopePathPrefix(serviceName, searchScopeName,
            searchedUrlType,  effectiveProtocol, null, secure );

        // check if searchScope pathPrefix is already url
        boolean searchScopePathPrefixIsUrl = false;
        try {
            new URL(resolvedSearchScopePathPrefix);
            searchScopePathPrefixIsUrl = true;
        } catch (Exception x) {
        }

        // a pathPrefix that is already a url is returned as it is
        if (searchScopePathPrefixIsUrl)
            return resolvedSearchScopePathPrefix;

        // If pathPrefix is not absolute url, use the static strategy; if there is no strategy, just return the pathPrefix.
        StringBuffer rtnVal = new StringBuffer();

        if (scopeStrategySet != null) {
            UrlBuilderStratgey strategy = null;
            if (scopeStrategySet.hasStaticBuilder()) {
                strategy = scopeStrategySet.getStrategy(STATIC_STRATEGY);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Strategy used: " + strategy);
            }

            if (strategy != null) {
                String serviceBaseUrl = strategy.getServiceUrlBase(serviceName, effectiveProtocol);
                if (serviceBaseUrl != null) {
                    rtnVal.append(serviceBaseUrl);

                    // append prefix unless the base url already ends with it
                    if (!serviceBaseUrl.endsWith(resolvedSearchScopePathPrefix)) {
                        rtnVal.append(resolvedSearchScopePathPrefix);
                    }
                }

            } else {
                // no strategy: use the path prefix alone
                rtnVal.append(resolvedSearchScopePathPrefix);
            }

        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("exit");
        }

        return (rtnVal.length() > 0) ? rtnVal.toString() : null;
    }

    public String getInterScopeUrlBase(String serviceName, String searchScopeName, String protocol,
            SearchUrlType searchedUrlType) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("entry " + Arrays.asList(serviceName, protocol));

        if (serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }
        if (searchScopeName == null) {
            throw new IllegalArgumentException("searchScopeName shuld not be null.");
        }

        SearchScopeIdentifier searchScopeId = new SearchScopeIdentifier(serviceName, searchScopeName);
        SearchScopeStrategySet scopeStrategySet = searchScopeStrategySetMap.get(Collections
                .<SearchScopeIdentifier, SearchUrlType> singletonMap(searchScopeId, searchedUrlType));

        assert (scopeStrategySet != null);

        // The raw scope prefix is used here, not the resolved one, so a relative prefix is
        // appended without a leading slash.
        String pathPrefix = scopeStrategySet.getPathPrefix();

        StringBuffer rtnVal = new StringBuffer();
        if (scopeStrategySet != null) {
            String serviceBaseUrl = null;
            UrlBuilderStratgey strategy = null;
            if (scopeStrategySet.hasInterServiceBuilder()) {
                strategy = scopeStrategySet.getStrategy(INTERSERVICE_STRATEGY);
                serviceBaseUrl = strategy.getInterServiceUrlBase(serviceName);
            } else if (scopeStrategySet.hasStaticBuilder()) {
                strategy = scopeStrategySet.getStrategy(STATIC_STRATEGY);
                // The static fallback always asks for an https base.
                serviceBaseUrl = strategy.getServiceUrlBase(serviceName, SSL_PROTOCOL);
            }
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Strategy used: " + strategy);

            if (strategy != null && serviceBaseUrl != null) {
                rtnVal.append(serviceBaseUrl);

                // append prefix unless the base url already ends with it
                if (!serviceBaseUrl.endsWith(pathPrefix)) {
                    rtnVal.append(pathPrefix);
                }
            }
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("exit");

        return (rtnVal.length() > 0) ? rtnVal.toString() : null;
    }

    /**
     * Resolve searchScope pathPrefix.
     * An empty or missing pathPrefix gives "".
     * If the search scope has a strategy, the pathPrefix is returned starting with "/".
     * Otherwise it is built from the service's strategy and encoded path prefix; an absolute pathPrefix is
     * appended without the service path prefix.
     */
    private String getResolvedSearchScopePathPrefix(String serviceName, String searchScopeName,
            SearchUrlType _searchedUrlType, String protocol, HttpServletRequest req, boolean secure) {
        String pathPrefix = null;

        if (serviceName == null) {
            throw new IllegalArgumentException("serviceName shuld not be null.");
        }

        if (searchScopeName == null) {
            throw new IllegalArgumentException("searchScopeName shuld not be null.");
        }

        SearchScopeIdentifier searchScopeId = new SearchScopeIdentifier(serviceName, searchScopeName);
        SearchScopeStrategySet scopeStrategySet = searchScopeStrategySetMap.get(Collections
                .<SearchScopeIdentifier, SearchUrlType> singletonMap(searchScopeId, _searchedUrlType));

        assert (scopeStrategySet != null);

        pathPrefix = scopeStrategySet.getPathPrefix();
        // if there is no pathPrefix, return an empty one
        if ((pathPrefix == null) || (pathPrefix.length() <= 0)) {
            // A null prefix becomes "". An empty prefix is returned as it is.
            return (pathPrefix != null) ? pathPrefix : "";
        }

        // A scope with any strategy of its own gets only a leading slash here, for example
        // "search/atom" becomes "/search/atom". The caller adds the host base.
        if (scopeStrategySet.hasCustomBuilder() || scopeStrategySet.hasInterServiceBuilder() 
         || scopeStrategySet.hasDynamicBuilder() || scopeStrategySet.hasStaticBuilder()) {
            if (!pathPrefix.startsWith("/")) {
                pathPrefix = "/" + pathPrefix;
            }

            return pathPrefix;
        }


        // no strategy defined for the search scope, build on the service's strategy set
        ServiceStrategySet serviceSet;
        // The search scope's service must also be registered as a service. This result is not
        // null-checked.
        serviceSet = serviceStrategySetMap.get(serviceName.toLowerCase());
        StringBuffer rtnVal = new StringBuffer();

        // prefix host name
        UrlBuilderStratgey strategy = null;
        // Dynamic is used only when a request exists. Otherwise the static strategy applies, even
        // if a dynamic one is defined.
        if (serviceSet.hasDynamicBuilder() && req != null) {
            strategy = serviceSet.getStrategy(DYNAMIC_STRATEGY);
        }
        // otherwise fall back to the static one

        else if (serviceSet.hasStaticBuilder()) {
            strategy = serviceSet.getStrategy(STATIC_STRATEGY);
        }
        if (strategy != null) {
            rtnVal.append(strategy.getServiceUrlBase(serviceName, protocol, req));
        }

        // prefix service path prefix
        String serviceSetPrefix = serviceSet.getEncodedPathPrefix();

        // A relative scope prefix is joined under the service's encoded prefix with exactly one
        // slash. For example, "/files" and "search" give "/files/search". A prefix starting with
        // "/" skips the service prefix.
        if (serviceSetPrefix != null && !pathPrefix.startsWith("/")) {
            if (!serviceSetPrefix.endsWith("/")) {
                serviceSetPrefix += "/";
            }
            rtnVal.append(serviceSetPrefix).append(pathPrefix);
        } else {
            rtnVal.append(pathPrefix);
        }
        pathPrefix = rtnVal.toString();

        return pathPrefix;
    }

    /**
     * Return the path prefix to be used when constructing links for href
     */
    public String getHrefPathPrefix(String _serviceName) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("entry " + Arrays.asList(_serviceName));

        if (_serviceName == null)
            throw new IllegalArgumentException("serviceName should not be null.");

        String serviceName = _serviceName.toLowerCase();

        ServiceStrategySet serviceSet = serviceStrategySetMap.get(serviceName);

        if (null == serviceSet) return null;

        String rtnVal = serviceSet.getPathPrefix();

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("exit - " + rtnVal);
        
        return rtnVal;
    }

    /**
     * Keys are lower case, so lookups in any case find the same set. The entry "global" serves as
     * the fallback.
     */
    private HashMap<String, ServiceStrategySet> serviceStrategySetMap = new HashMap<String, ServiceStrategySet>();

    /**
     * Keys are one-entry maps from scope identifier to url type. Lookups build a fresh singleton
     * map, which matches a stored key through Map equality, so the identifier must compare by
     * value. Service names are used here as given, not lower-cased as in the service map.
     */
    private Map<Map<SearchScopeIdentifier, SearchUrlType>, SearchScopeStrategySet> searchScopeStrategySetMap = new HashMap<Map<SearchScopeIdentifier, SearchUrlType>, SearchScopeStrategySet>();

    private static Log LOGGER = LogFactory.getLog(UrlBuilder.class);
}
