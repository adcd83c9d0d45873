package com.ibm.ventura.internal.config.helper.api;

import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the configuration provider's helper. Reads the installed components and their
 * service URLs from LotusConnections-config.xml in the folder named by the system property
 * lconn.config.dir: each sloc:serviceReference[@serviceName,@enabled,@ssl_enabled] is an installed
 * component, its URLs are sloc:href/sloc:static[@href,@ssl_href] followed by sloc:hrefPathPrefix.
 * The language selector, X-Frame-Options white list and the other settings come from the elements
 * named at their getters.
 */
public class VenturaConfigurationHelper {

	public static final String CONFIG_DIR_PROPERTY = "lconn.config.dir";
	public static final String CONFIG_FILE = "LotusConnections-config.xml";

	public static class Factory {
		private static VenturaConfigurationHelper instance;

		public static synchronized VenturaConfigurationHelper getInstance() {
			if (instance == null) {
				instance = new VenturaConfigurationHelper();
			}
			return instance;
		}
	}

	/** One service reference of the configuration. */
	public static class ComponentEntry {
		private final String name;
		private final boolean urlEnabled;
		private final boolean secureUrlEnabled;
		private final URL serviceUrl;
		private final URL secureServiceUrl;
		private final String hrefPathPrefix;
		private final String deploymentId;

		ComponentEntry(String name, boolean urlEnabled, boolean secureUrlEnabled, URL serviceUrl, URL secureServiceUrl,
				String hrefPathPrefix, String deploymentId) {
			this.name = name;
			this.hrefPathPrefix = hrefPathPrefix;
			this.deploymentId = deploymentId;
			this.urlEnabled = urlEnabled;
			this.secureUrlEnabled = secureUrlEnabled;
			this.serviceUrl = serviceUrl;
			this.secureServiceUrl = secureServiceUrl;
		}

		public String getName() {
			return name;
		}

		public boolean isUrlEnabled() {
			return urlEnabled;
		}

		public boolean isSecureUrlEnabled() {
			return secureUrlEnabled;
		}

		public URL getServiceUrl() {
			return serviceUrl;
		}

		public URL getSecureServiceUrl() {
			return secureServiceUrl;
		}

		public String getUrl() {
			return serviceUrl == null ? null : serviceUrl.toString();
		}

		public String getSecureUrl() {
			return secureServiceUrl == null ? null : secureServiceUrl.toString();
		}

		public String getHrefPathPrefix() {
			return hrefPathPrefix;
		}

		/** The reference's deploymentId attribute, else the configuration's id. */
		public String getDeploymentId() {
			return deploymentId;
		}

		/** The URL other services call this one at: the reference's sloc:interService[@href], null if none. */
		public URL getInterServiceUrl() throws VenturaConfigHelperException {
			try {
				String href = provider().getServiceConfiguration(name).getString("sloc:interService[@href]");
				return href == null ? null : new URL(href);
			} catch (Exception e) {
				throw new VenturaConfigHelperException(e);
			}
		}
	}

	private final Map<String, ComponentEntry> components = new LinkedHashMap<String, ComponentEntry>();

	private VenturaConfigurationHelper() {
		String dir = System.getProperty(CONFIG_DIR_PROPERTY);
		if (dir == null) {
			throw new VenturaConfigHelperException("system property " + CONFIG_DIR_PROPERTY + " is not set", null);
		}
		File file = new File(dir, CONFIG_FILE);
		try {
			NodeList refs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("sloc:serviceReference");
			for (int i = 0; i < refs.getLength(); i++) {
				Element ref = (Element) refs.item(i);
				NodeList statics = ref.getElementsByTagName("sloc:static");
				Element st = statics.getLength() > 0 ? (Element) statics.item(0) : null;
				String name = ref.getAttribute("serviceName");
				NodeList prefixes = ref.getElementsByTagName("sloc:hrefPathPrefix");
				String prefix = prefixes.getLength() > 0 ? prefixes.item(0).getTextContent().trim() : "";
				String deploymentId = ref.getAttribute("deploymentId").isEmpty() ? ref.getOwnerDocument().getDocumentElement().getAttribute("id")
						: ref.getAttribute("deploymentId");
				components.put(name, new ComponentEntry(name, Boolean.parseBoolean(ref.getAttribute("enabled")),
						Boolean.parseBoolean(ref.getAttribute("ssl_enabled")), url(st, "href", prefix), url(st, "ssl_href", prefix), prefix,
						deploymentId));
			}
		} catch (Exception e) {
			throw new VenturaConfigHelperException("cannot read " + file, e);
		}
	}

	private static URL url(Element st, String attribute, String prefix) throws MalformedURLException {
		return st == null || st.getAttribute(attribute).isEmpty() ? null : new URL(st.getAttribute(attribute) + prefix);
	}

	public Collection<String> getInstalledComponents() {
		return components.keySet();
	}

	/** The genericProperty elements of the configuration, as the configuration provider reads them. */
	public Properties getGenericProperties() {
		return provider().getGenericProperties();
	}

	/** Whether the deployment is multi-tenant, as the configuration provider tells. */
	public boolean isMultiTenant() {
		try {
			return provider().isMultiTenantConfigEngineEnabled();
		} catch (VenturaConfigException e) {
			throw new VenturaConfigHelperException(e.getMessage(), e);
		}
	}

	/** The forceConfidentialCommunications[@enabled] setting of the configuration. */
	public boolean getForceConfidentialCommunications() {
		return provider().getGlobalConfiguration().getBoolean("forceConfidentialCommunications[@enabled]", false);
	}

	private static VenturaConfigurationProvider provider() {
		try {
			return VenturaConfigurationProvider.Factory.getInstance();
		} catch (VenturaConfigException e) {
			throw new VenturaConfigHelperException(e.getMessage(), e);
		}
	}

	/** As getGenericProperties (the name as some callers spell it). */
	public Properties getGenericProperites() {
		return getGenericProperties();
	}

	/** The configuration's id attribute. */
	public String getConfigDeploymentId() {
		return provider().getGlobalConfiguration().getString("[@id]");
	}

	/** exposeEmail[@enabled], true if absent. */
	public boolean getExposeEmail() {
		return provider().getGlobalConfiguration().getBoolean("exposeEmail[@enabled]", true);
	}

	/** The generic property OrgName: the organization's name outside multi-tenancy. */
	public String getOrgName() {
		return getGenericProperties().getProperty("OrgName");
	}

	public boolean isLanguageSelectorEnabled() {
		return getLanguageSelectorSettings().isEnabled();
	}

	/**
	 * languageSelector[@enabled,@cookieName,@cookieDomain,@cookieTimeout,@defaultLanguage] with
	 * its language[@lang] children (the text is the language's name).
	 */
	public LanguageSelectorSettings getLanguageSelectorSettings() {
		org.apache.commons.configuration.XMLConfiguration g = provider().getGlobalConfiguration();
		Map<String, String> languages = new LinkedHashMap<String, String>();
		for (org.apache.commons.configuration.HierarchicalConfiguration l : g.configurationsAt("languageSelector.language")) {
			languages.put(l.getString("[@lang]"), l.getString("", ""));
		}
		return new LanguageSelectorSettings(g.getBoolean("languageSelector[@enabled]", false), g.getString("languageSelector[@cookieName]"),
				g.getString("languageSelector[@cookieDomain]"), g.getInt("languageSelector[@cookieTimeout]", -1),
				g.getString("languageSelector[@defaultLanguage]"), languages);
	}

	/** The languages of languageSelector[@unsupported] (a comma list) that have no user interface. */
	public java.util.List<String> getUnsupportedLanguages() {
		String list = provider().getGlobalConfiguration().getString("languageSelector[@unsupported]", "");
		return list.isEmpty() ? new java.util.ArrayList<String>() : java.util.Arrays.asList(list.split("\\s*,\\s*"));
	}

	/** The X-Frame-Options setting of this type (may be null) with the patterns of xFrameOptions.whiteList.pattern. */
	public XFrameOptionsSetting getXFrameOptionsSetting(XFrameOptionsSetting.XFrameOptionsTypes type) {
		java.util.List<java.util.regex.Pattern> whiteList = new java.util.ArrayList<java.util.regex.Pattern>();
		for (Object p : provider().getGlobalConfiguration().getList("xFrameOptions.whiteList.pattern")) {
			whiteList.add(java.util.regex.Pattern.compile(String.valueOf(p)));
		}
		return new XFrameOptionsSetting(type, whiteList);
	}

	/** The language selector's settings. */
	public static class LanguageSelectorSettings {
		private final boolean enabled;
		private final String cookieName;
		private final String cookieDomain;
		private final int cookieTimeout;
		private final String defaultLanguage;
		private final Map<String, String> languages;

		LanguageSelectorSettings(boolean enabled, String cookieName, String cookieDomain, int cookieTimeout, String defaultLanguage,
				Map<String, String> languages) {
			this.enabled = enabled;
			this.cookieName = cookieName;
			this.cookieDomain = cookieDomain;
			this.cookieTimeout = cookieTimeout;
			this.defaultLanguage = defaultLanguage;
			this.languages = languages;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public String getCookieName() {
			return cookieName;
		}

		public String getCookieDomain() {
			return cookieDomain;
		}

		public int getCookieTimeout() {
			return cookieTimeout;
		}

		public String getDefaultLanguage() {
			return defaultLanguage;
		}

		/** Language code to name, in the configuration's order. */
		public Map<String, String> getLanguages() {
			return languages;
		}
	}

	/** An X-Frame-Options value with the URIs (patterns) that are sent without it. */
	public static class XFrameOptionsSetting {
		public enum XFrameOptionsTypes {
			DENY, SAMEORIGIN
		}

		private final java.util.List<java.util.regex.Pattern> whiteList;

		XFrameOptionsSetting(XFrameOptionsTypes type, java.util.List<java.util.regex.Pattern> whiteList) {
			this.whiteList = whiteList;
		}

		public java.util.List<java.util.regex.Pattern> getWhiteList() {
			return whiteList;
		}
	}

	/** The ext-i18n-resources element of the configuration (widgetBundle[@prefix,@name] children); empty if absent. */
	public org.apache.commons.configuration.HierarchicalConfiguration getResourceBundleConfig() {
		org.apache.commons.configuration.XMLConfiguration g = provider().getGlobalConfiguration();
		return g.configurationsAt("ext-i18n-resources").isEmpty() ? new org.apache.commons.configuration.HierarchicalConfiguration()
				: g.configurationAt("ext-i18n-resources");
	}

	/**
	 * The search scopes of searchScopes[@service] of this type:
	 * scope[@name,@type (default GLOBAL),@enabled,@iconClass,@applicationURI].
	 */
	public java.util.List<SearchScopeEntry> getSearchScopes(String service, SearchScopeEntry.ScopeType type) {
		java.util.List<SearchScopeEntry> scopes = new java.util.ArrayList<SearchScopeEntry>();
		for (org.apache.commons.configuration.HierarchicalConfiguration group : provider().getGlobalConfiguration().configurationsAt("searchScopes")) {
			if (service.equals(group.getString("[@service]"))) {
				for (org.apache.commons.configuration.HierarchicalConfiguration s : group.configurationsAt("scope")) {
					if (type.name().equals(s.getString("[@type]", "GLOBAL"))) {
						scopes.add(new SearchScopeEntry(s.getString("[@name]"), true, s.getBoolean("[@enabled]", true),
								s.getString("[@iconClass]"), s.getString("[@applicationURI]")));
					}
				}
			}
		}
		return scopes;
	}

	/** A search scope: a search engine offered beside the service's own search. */
	public static class SearchScopeEntry {
		public enum ScopeType {
			GLOBAL
		}

		private final String name;
		private final boolean global;
		private final boolean enabled;
		private final String iconClass;
		private final String applicationURI;

		SearchScopeEntry(String name, boolean global, boolean enabled, String iconClass, String applicationURI) {
			this.name = name;
			this.global = global;
			this.enabled = enabled;
			this.iconClass = iconClass;
			this.applicationURI = applicationURI;
		}

		public String getName() {
			return name;
		}

		public boolean isGlobal() {
			return global;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public String getIconClass() {
			return iconClass;
		}

		public java.net.URI getApplicationURI() {
			return applicationURI == null ? null : java.net.URI.create(applicationURI);
		}
	}

	/** The entry of an installed component, null for any other name. */
	public ComponentEntry getComponentConfig(String name) {
		return components.get(name);
	}
}
