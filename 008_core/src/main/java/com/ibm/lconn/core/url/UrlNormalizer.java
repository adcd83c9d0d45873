package com.ibm.lconn.core.url;

import com.ibm.lconn.core.util.RWHashMap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.HierarchicalConfiguration.Node;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UrlNormalizer {

	final private static Log LOGGER = LogFactory.getLog(UrlNormalizer.class);

	public final static String OPTION_VALIDATE_URL_WITH_CACHE = "com.ibm.lconn.core.url.UrlNormalizer.validateUrlWithCache";
	/**
	 * This is read once, when the class loads. Changing the system property later has no effect.
	 */
	public final static boolean validateUrlWithCache = Boolean.parseBoolean(
			System.getProperty(OPTION_VALIDATE_URL_WITH_CACHE, "false"));

	private static boolean usesPatternUrls = false;
	private Map<String, String> servicePrefixMapping; // service name -> href path prefix
	private Set<String> hrefSet;	// used for verifying service URL

	/**
	 * Groups are protocol, service name and remainder. Both protocol and service name must be word
	 * characters only.
	 */
	private final static Pattern normalizedPattern = Pattern.compile("^(\\w+)://\\{(\\w+)\\}(.*)");
	
	private static UrlNormalizer INSTANCE = null;

	public UrlNormalizer() {
		servicePrefixMapping = new HashMap<String, String>();
		hrefSet = new HashSet<String>();
	}

	@SuppressWarnings("unchecked")
	synchronized public static UrlNormalizer initialize(XMLConfiguration config) {
		// Only the first configuration is used. Later calls return the existing instance and
		// ignore their argument.
		if (INSTANCE != null)
			return INSTANCE;
		
		UrlNormalizer instance = new UrlNormalizer();

		// Extract subsections from Ventura configuration
		
		List<Node> configNodes = (List) config.getRoot().getChildren("sloc:serviceReference");
		for (Node node : configNodes) {
			HierarchicalConfiguration serviceConfig = new HierarchicalConfiguration();
			serviceConfig.setRoot(node);
			String serviceName = serviceConfig.getString("[@serviceName]");
			boolean enabled = serviceConfig.getBoolean("[@enabled]", false);
			boolean sslEnabled = serviceConfig.getBoolean("[@ssl_enabled]", false);
			
			// Services that are neither enabled nor SSL-enabled contribute nothing to either
			// lookup.
			if(enabled || sslEnabled) {
				String hrefPathPrefix = serviceConfig.getString("sloc:href.sloc:hrefPathPrefix");
				// Create service prefix map (used when checking if a URL is a micro service URL)
				if (hrefPathPrefix != null && !("".equals(hrefPathPrefix.trim()))) {
					instance.servicePrefixMapping.put(serviceName, hrefPathPrefix);
				}
				
				// Create complete list of URLs (used when verifying the service URLs)
				// The hrefSet contains the WELL KNOWN PORT number (e.g. :80, :443) 
				instance.addServiceUrl(serviceConfig.getString("sloc:href.sloc:static.[@href]"), hrefPathPrefix);
				instance.addServiceUrl(serviceConfig.getString("sloc:href.sloc:static.[@ssl_href]"), hrefPathPrefix);
				instance.addServiceUrl(serviceConfig.getString("sloc:href.sloc:interService.[@href]"), hrefPathPrefix);

				// Seeing any pattern href turns on the extra pattern check in getNormalizedUrl for
				// all later lookups.
				if (serviceConfig.getString("sloc:href.sloc:pattern.[@href]") != null) {
					instance.addServiceUrl(serviceConfig.getString("sloc:href.sloc:pattern.[@href]"), hrefPathPrefix);
					instance.addServiceUrl(serviceConfig.getString("sloc:href.sloc:pattern.[@ssl_href]"), hrefPathPrefix);
					UrlNormalizer.usesPatternUrls = true;
				}
			}
		}

		INSTANCE = instance;
		
		return INSTANCE;
	}

	synchronized public static UrlNormalizer getInstance() {
		if (INSTANCE == null) {
			// The UrlNormalizer must be initialized by VenturaConfigurationProvider first.
			throw new IllegalStateException("UrlNormalizer should be initialized in VenturaConfigurationProvider first.");	
		}
		
		return INSTANCE;
	}
	
	private void addServiceUrl(String href, String hrefPath) {
		if (href != null 
			&& !href.equals("") 
			&& !href.equals("admin_replace") 
			&& hrefPath != null) 
		{
			// Add the well known port number before saving the hrefSet
			String updatedUrl = addWellKnownPort(href.toLowerCase());	
			
			hrefSet.add(updatedUrl + hrefPath);			
		}
	}

	/**
	 * Given a href like http://host/events, this
	 * returns the same URL adding with PORT number (see below).  Here is a rule:
	 * 
	 * - add :80.	 if the URL is "HTTP" and DOES NOT have PORT.
	 * - add :443.   if the URL is "HTTPS" and DOES NOT have PORT.
	 * - no change.	 otherwise.
	 * 
	 * In Ventura configuration, a host name is always required.  That means, the value "admin_replace" is not
	 * accepted as the value of @href.
	 */
	private static String addWellKnownPort(String href) {
		String ret = href;

		// Routine for checking if an URL has PORT.
		final String prot = "://";
		int offset = href.indexOf(prot);

		// This covers both a missing "://" and an empty protocol. During initialize, the exception
		// aborts loading the configuration.
		if (offset <= 0)
			throw new IllegalArgumentException("The href '" + href + "' located in LotusConnections-config.xml is missing the protocol.");

		// Any ':' after "://" counts as a port. An IPv6 literal such as "[fd68::1]" therefore gets
		// no default port added.
		int portOffset = href.indexOf(':', offset + prot.length());

		// If the URL does NOT have PORT, add the well known port number.
		if (portOffset == -1) {
			// The portOffset == -1 means 'no ':'', that means the URL does NOT have 'PORT' number.
			// Add the well known port number based on the protocol.
			final String protocol = href.substring(0, offset);
			
			final String httpScheme = "http";
			final String httpsScheme = "https";

			// Protocols other than http and https are returned unchanged, without a port.
			if (httpScheme.equalsIgnoreCase(protocol)) 
				ret = href + ":" + UrlBuilder.DEFAULT_PORT_HTTP;
			else if (httpsScheme.equalsIgnoreCase(protocol)) 
				ret = href + ":" + UrlBuilder.DEFAULT_PORT_HTTPS;
		}

		return ret;
	}

	/**
	 * Get a normalized URL string from the given string
	 * @param url	The url so normalize
	 * @return NormalizedUrl object, or null if not an inner cloud service URL.
	 */
	public NormalizedUrl getNormalizedUrl(String url, RWHashMap<String, URL>... caches) {
		// A null or malformed URL gives null rather than an exception.
		if (url == null) {
			return null;
		}

		URL u;

		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			u = null;
		}

		if (u != null)
			return getNormalizedUrl(u, caches);

		return null;
	}

	/**
	 * Get a normalized URL string from the given URL object.
	 * 
	 * @param url  The url so normalize
	 * @param caches only the hostname urls which are validated should be in here
	 * @return NormalizedUrl object, or null if not an inner cloud service URL.
	 */
	public NormalizedUrl getNormalizedUrl(URL url, RWHashMap<String, URL>... caches) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("entry " + url);
		}

		if (url == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("exit null");
			}

			return null;
		}
		
		NormalizedUrl normal = null;

		// Get the buffer containing the URL.
		String urlString = url.toString();

		// Get the PROTOCOL from the URL.
		String protocol;
		
		// Get the complete file name, that is, an absolute service path.
		String filename;
		
		protocol = url.getProtocol();
		filename = url.getPath();

		/*
		 * Determine if the path is inside our service.
		 * 1) Look up services using servicePrefixMapping
		 * 2) Parse the path for the first matching servicePrefix
		 * If match, parse the rest of the path as the relativePath 
		 */
		String serviceName = null;
		String servicePrefix = null;
		for (String service : servicePrefixMapping.keySet()) {
			String prefix = servicePrefixMapping.get(service);
			
			// allow longest prefix match win
			if (filename.startsWith(prefix) && (servicePrefix == null || servicePrefix.length()<prefix.length())  ) {
				serviceName = service;	
				servicePrefix = prefix;
			}
		}
		
		if (serviceName != null) {
			String baseUrl = getBaseUrl(urlString);
			boolean inProductionMode = false;
			
			DynamicHostsConfig config = DynamicHostsConfig.getInstance();
			if (config.isDynamicHostsEnabled()) {
				// In dynamic hosts mode, the base URL with its port is looked up as a key of the
				// host mapping.
				inProductionMode = config.getHostMapping().containsKey(baseUrl);
			}
			
			String urlPattern = baseUrl + servicePrefix; // base URL (with port) followed by the service prefix
			
			// if not in dynamic mode, check to if it's a known service URL (e.g. in ventura config)
			if(!inProductionMode)
			{
				inProductionMode = hrefSet.contains(urlPattern);
				
				// if still not found, then it could be a multitenant pattern URL. Given it's not common practice,
				// the following code gets executed only if there is such a pattern url.
				if (!inProductionMode && usesPatternUrls) {
					inProductionMode = validateWithPattern(urlPattern);
				}
			}
						
			// When cache validation is on and caches are passed, the cache alone decides. Any
			// result from the dynamic hosts, hrefSet or pattern checks above is discarded.
			if (validateUrlWithCache && caches.length > 0) {
				inProductionMode = false;
				if (urlPattern != null) {
					for (RWHashMap<String, URL> cache : caches) {
						if (cache.containsValueAsString(urlPattern)) {
							inProductionMode = true;
							break;
						}
					}
				}
			}
			
			if(inProductionMode) {
				// Extract relativePath from url
				String hostAndPath = urlString.substring(protocol.length() + 3);
				String relativePath = hostAndPath.substring(hostAndPath.indexOf(servicePrefix) + servicePrefix.length());
		        // special handling for service prefix '/'
		        if("/".equals(servicePrefix)){
		            relativePath = hostAndPath.substring(hostAndPath.indexOf(servicePrefix));
		        }
 
				normal = new NormalizedUrl(protocol, serviceName, relativePath);
			}
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("exit " + normal);
		}

		return normal;
	}

	private boolean validateWithPattern(String urlPattern) {
		HttpServletRequest request = ThreadHttpRequest.get();
		// Without a request bound to this thread, or without the organization attribute, no
		// pattern match is possible.
		if (request == null) {
			return false;
		}
		String orgRegexURL = (String) request.getAttribute("ibm-saasorganizationurl");
		if (orgRegexURL == null) {
			return false;
		}
		// The organization URL is quoted so that its characters are matched literally, not as a
		// regular expression.
		orgRegexURL = Pattern.quote(orgRegexURL);

		// only match the first occurrence
		String tmp = urlPattern.replaceFirst(orgRegexURL, "{org}");
		if (hrefSet.contains(tmp)) {
			return true;
		}
		
		// we'll also try to match all occurrences, just in case there are more
		// than one occurrences of the org segment in the original url
		tmp = urlPattern.replaceAll(orgRegexURL, "{org}");
		if (hrefSet.contains(tmp)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Matches the buffer against the given base context path (with any
	 * protocol part of the base context path removed). If the buffer is a
	 * prefix of the base context path, the normalized URL has an empty
	 * relative path; if the buffer is longer and starts with the base context
	 * path, the rest of the buffer becomes the relative path. The normalized
	 * URL has the form protocol://{serviceName}relativePath, where the
	 * protocol is "http" when ssl is 0 and "https" otherwise.
	 * 
	 * The search is case-sensitive. If there is no match, the method
	 * returns null.
	 * 
	 * @param buffer the string to query
	 * @param serviceName the microservice.  Use NormalizedUrl.getServiceName()
	 * @param baseContextPath the microservice context path, with or without protocol
	 * @param ssl 0 for http, anything else for https
	 * @return the normalized URL string, or null if there is no match
	 */
	public String getServicePrefixMatchList(String buffer, String serviceName,
			String baseContextPath, int ssl) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("entry " + buffer);
		}
		
		if (buffer == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("exit null");
			}
			return null;
		}

		NormalizedUrl normalized = null;
		
		String protocol = null;
		if (ssl == 0) {
			protocol = "http";
		} else {
			protocol = "https";
		}
		String prefix  = baseContextPath;

		/*
		 * The caller can pass in a prefix with or without 
		 * &lt;protocol>&lt;://> in the prefix, but we really must 
		 * use the prefix without it for matching to the buffer.
		 */
		int hostIdx = -1;
		// Only the prefix loses its protocol. The buffer is compared as given.
		hostIdx = prefix.indexOf("://");
		if (hostIdx > -1)
			prefix = prefix.substring(hostIdx + 3);

		hostIdx = buffer.indexOf("://");

		/*
		 * Examine the prefix and the buffer.
		 */
		if (buffer.startsWith(prefix) || prefix.startsWith(buffer)) {
			/*
			 * Check for the most exact case. if we match and the buffer has no
			 * more characters, then we know we have matched the entire path and
			 * exactly. Otherwise the remainder of the buffer becomes the
			 * relative path.
			 */
			if (buffer.length() <= prefix.length()) {
				if (prefix.startsWith(buffer)) {
					// case "myHost/events" and prefix base context root "myHost/eventsXYZ" or "myHost/events7" or, worst case, "myHost/eventsTwenty"
					String remainder = "";
					normalized = new NormalizedUrl(protocol, serviceName, remainder);
				}
			} 
			else if (buffer.length() > prefix.length()) {
				String remainder = buffer.substring(prefix.length());
				
				normalized = new NormalizedUrl(protocol, serviceName, remainder);
			} 
		} 

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("exit "+ Arrays.toString(new Object[] {buffer, normalized}));
		}

		if (normalized == null)
			return null;
		else
			return normalized.toString();
	}
	
	/*
	 * Return the base url, i.e. all except context root and relativeUrl.
	 * 
	 * If url given is "http://www.npr.org" then return "http://www.npr.org:80"
	 * If url given is "http://www.npr.org:80" then return "http://www.npr.org:80"
	 * If url given is "http://www.npr.org:90" then return "http://www.npr.org:90" // custom port
	 * If url given is "http://www.npr.org:443" then return "http://www.npr.org:443"
	 * If url given is "https://www.npr.org" then return "https://www.npr.org:443" // no port
	 * If url given is "http://www.npr.org:80/whatever/string" then return "http://www.npr.org:80"
	 * If url given is "http://www.npr.org:90/whatever/string" then return "http://www.npr.org:90" // custom port
	 * If url given is "http://[fd68:2800:2:8241:0:0:a:29]:80/whatever/string" then return "http://[fd68:2800:2:8241:0:0:a:29]:80" // IPV6
	 * If url given is "http://[fd68:2800:2:8241:0:0:a:29]:90/whatever/string" then return "http://[fd68:2800:2:8241:0:0:a:29]:90" // IPV6, custom port
	 * If url given is "https://[fd68:2800:2:8241:0:0:a:29]/whatever/string" then return "https://[fd68:2800:2:8241:0:0:a:29]" // IPV6, no port
	 */
	private static String getBaseUrl(String url) {
		int idx;
		String base = null;
		
		// Remove context root and what follows, if it exists
		idx = url.indexOf("://");
		if(idx != -1) {
			// The first '/' after the scheme ends the host and port part. With no '/', the whole
			// URL is the base.
			int i = url.indexOf('/', idx + "://".length());			
			if (i == -1) {
				base = url;
			}
			else {
				base = url.substring(0, i);
			}
		}

		// Validate 'base' for PORT - adds the well known port if PORT is missing from the 'base' 
		if (base != null) {
			base = addWellKnownPort(base.toLowerCase());
		}		

		return base;
	}

	/**
	 * NormalizedUrl class models a normalized URL. A URL inside an
	 * services is matched against the regular expression for a normalized URL.
	 * 
	 * {mailService}[path-extension], e.g. {mailService}/serviceresource.do
	 */
	public static final class NormalizedUrl {

		private String protocol;
		private String serviceName;
		private String relativePath;

		//
		// Constructor
		//
		public NormalizedUrl(String protocol, String serviceName,
				String relativePath) {
			this.protocol = protocol;
			this.serviceName = serviceName;
			this.relativePath = relativePath;
		}

		public String getProtocol() {
			return this.protocol;
		}

		public String getServiceName() {
			return this.serviceName;
		}

		public String getRelativePath() {
			return this.relativePath;
		}

		/**
		 * Parse a normalized URL string of the form
		 * {protocol}://{xxx}relativePath.
		 */
		public static NormalizedUrl parseNormaizedUrl(String normalizedUrl) {
			Matcher m = normalizedPattern.matcher(normalizedUrl);
			if (m.matches()) {
				return new NormalizedUrl(m.group(1), m.group(2), m.group(3));
			} else {
				return null;
			}
		}

		/**
		 * Returns a normalized URL string of the form
		 * [protocol]://[xxx][relativePath]; 
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(this.protocol).append("://").append("{").append(
					this.serviceName).append("}").append(this.relativePath);
			return buffer.toString();
		}

	}

	public Map<String, String> getServicePrefixMapping() {
		// This is a read-only view of the live map, not a copy.
		return Collections.unmodifiableMap(servicePrefixMapping);
	}

	// for test only
	public static void TEST_RESET() {
		// This clears only the instance. The static usesPatternUrls flag keeps its value.
		INSTANCE = null;
	}
}
