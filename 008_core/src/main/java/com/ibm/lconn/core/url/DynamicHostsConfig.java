package com.ibm.lconn.core.url;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.HierarchicalConfiguration.Node;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Process-wide singleton, built once by initialize(); getInstance() throws until that has
 * happened.
 */
public class DynamicHostsConfig {

	private static final Log LOGGER = LogFactory.getLog(DynamicHostsConfig.class);
	
	private static DynamicHostsConfig INSTANCE = null;
	
	//
	// DynamicHostsConfig instance data
	
	// DynamicHostsConfig properties
	private boolean isDynamicHostsEnabled = false;
	// List of configured hosts
	private List<HttpHostConfig> dynamicHosts = new ArrayList<HttpHostConfig>();
	// The default host to use in the case of unmatched Host header
	private HttpHostConfig defaultHost = null;
	
	// Map of Host header to HttpHostConfig
	private Map<String, HttpHostConfig> hostMapping = new HashMap<String, HttpHostConfig>();
	
	
	//
	// DynamicHosts instance methods
	
	private DynamicHostsConfig() {
		// Do not allow constructor to be called externally.
		// Initialization will take place in initialize()
	}
	
	/**
	 * The default host is the first entry flagged default, else the first entry; with an empty
	 * list it stays null and the config ends up disabled.
	 */
	private DynamicHostsConfig(boolean isEnabled, List<HttpHostConfig> hosts) {
		
		// -- Process hosts property
		dynamicHosts.addAll(hosts);

		// -- Process default host property
		for (int i = 0; i < dynamicHosts.size(); i++) {
			HttpHostConfig host = hosts.get(i);
			
			// If the hosts property does not define a default host, then the first host will be used
			if (i==0) {
				defaultHost = host;
			}
			if (host.isDefault()) {
				defaultHost = host;
				break;
			}
		}
		
		// If there is no default host or no hosts listed, then dynamic hosts support is disabled,
		// even if the enabled property is set to true.
		isDynamicHostsEnabled = isEnabled && (dynamicHosts.isEmpty() == false) && (defaultHost != null);
		
		
		// Each host is reachable under four keys: the bare host:port from each href and both hrefs
		// with an explicit port. A later host sharing a key replaces an earlier one.
		for (HttpHostConfig host : hosts) {
			hostMapping.put(host.getHttpHost(), host);
			hostMapping.put(host.getHttpsHost(), host);
			
			hostMapping.put(addWellKnownPort(host.getHref()), host);
			hostMapping.put(addWellKnownPort(host.getSslHref()), host);
		}
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("DynamicHostsConfig initialized");
			LOGGER.debug("DynamicHostsConfig enabled = " + isDynamicHostsEnabled);
			LOGGER.debug("DynamicHostsConfig hosts = " + dynamicHosts);
			LOGGER.debug("DynamicHostsConfig default host = " + defaultHost);
		}
	}
	
	
	
	/**
	 * Whether dynamic host configuration is active for this application
	 */
	public boolean isDynamicHostsEnabled() {
		return isDynamicHostsEnabled;
	}
	
	/**
	 * The configured HTTP hosts, as an unmodifiable list
	 */
	public List<HttpHostConfig> getDynamicHosts() {
		return Collections.unmodifiableList(dynamicHosts);
	}
	
	/**
	 * Return the default HTTP host config
	 */
	public HttpHostConfig getDefaultHost() {
		return defaultHost;
	}
	
	/**
	 * Returns the HttpHostConfig that corresponds to the given host. The given host should be a legal HTTP Host header value (i.e., a hostname+port)
	 * @param host Should be a legal HTTP Host header value 
	 * @return The corresponding host config, or null if no matching host config is found
	 */
	public HttpHostConfig getHost(String host) {
		
		return hostMapping.get(host);
	}
	
	
	/**
	 * Returns an unmodifiable view of the host mapping configuration
	 */
	public Map<String, HttpHostConfig> getHostMapping() {
		return Collections.unmodifiableMap(hostMapping);
	}
	
	
	/**
	 * Initializes the static settings from the application configuration XML
	 * @param xml A reference to the application configuration XML file
	 * @return An initialized DynamicHostsConfig instance
	 */
	@SuppressWarnings("unchecked")
	public static synchronized DynamicHostsConfig initialize(XMLConfiguration xml) {
		// Only the first call reads the xml. Later calls return the existing instance and ignore
		// their argument.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("entry");
		}

		// Allow this to be initialized only once
		if (INSTANCE == null) {
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Initializing DynamicHostsConfig");
			}

			//
			// Process XML settings
			
			List dynamicHostsNodes = xml.getRoot().getChildren("dynamicHosts");
			
			// Only the first dynamicHosts element is used
			if ( (dynamicHostsNodes != null) && (dynamicHostsNodes.isEmpty() == false) ) {
				Node dynamicHostsNode = (Node)dynamicHostsNodes.get(0);
				
				// Rooting a new configuration at the element makes "[@enabled]" resolve against
				// the dynamicHosts element. A missing enabled attribute counts as false.
				HierarchicalConfiguration config = new HierarchicalConfiguration();
				config.setRoot(dynamicHostsNode);

				// - enabled property
				boolean isEnabled = config.getBoolean("[@enabled]", false);
				
				// When disabled, the hosts are never parsed and the empty fallback below is used.
				if (isEnabled) {
					// - calculate host properties and generate HttpHostConfigs.
					List hostNodes = dynamicHostsNode.getChildren();
					List<HttpHostConfig> hostConfigs = new ArrayList<HttpHostConfig>();
					// Every child of dynamicHosts is read as a host, whatever its element name.
					for (Node node : (List<Node>)hostNodes) {
						
						HierarchicalConfiguration hostConfig = new HierarchicalConfiguration();
						hostConfig.setRoot(node);
						
						String hrefValue = hostConfig.getString("[@href]");
						String sslHrefValue = hostConfig.getString("[@ssl_href]");
						// A missing attribute, or any value other than "true" in any case, gives
						// false.
						boolean isDefault = Boolean.parseBoolean(hostConfig.getString("[@default]"));
						HttpHostConfig host = new HttpHostConfig(hrefValue, sslHrefValue, isDefault);
						
						hostConfigs.add(host);
					}
					// The instance can still come out disabled if no host elements were found.
					INSTANCE = new DynamicHostsConfig(isEnabled, hostConfigs);
				
				}
			}
			
			// If we couldn't initialize a DynamicHostsConfig from the xml, then just create an empty disabled one
			if (INSTANCE == null) {
				// The fallback has no hosts, a null default host and an empty mapping.
				INSTANCE = new DynamicHostsConfig();
			}
			
		}
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("exit");
		}
		
		return INSTANCE;
	}

	
	
	private static String addWellKnownPort(String url) {
		
		int i = url.indexOf("://");
		// Append the protocol's default port when the url has no explicit port
		if (url.indexOf(':',i+"://".length()) == -1) {
			String protocol = url.substring(0,i);
			
			if ("http".equalsIgnoreCase(protocol)) {
				url = url + ':' + UrlBuilder.DEFAULT_PORT_HTTP;
			}
			else if ("https".equalsIgnoreCase(protocol)) {
				url = url + ':' + UrlBuilder.DEFAULT_PORT_HTTPS;
			}
		}
		
		return url;
	}
	
	/**
	 * Returns the initialized DynamicHostsConfig instance
	 */
	public static synchronized DynamicHostsConfig getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("DynamicHostsConfig should be initialized in VenturaConfigurationProvider first." );
		}
		
		return INSTANCE;
	}
	
}
