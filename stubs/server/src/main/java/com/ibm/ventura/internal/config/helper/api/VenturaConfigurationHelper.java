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
 * component, its URLs are sloc:href/sloc:static[@href,@ssl_href].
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

		ComponentEntry(String name, boolean urlEnabled, boolean secureUrlEnabled, URL serviceUrl, URL secureServiceUrl) {
			this.name = name;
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
				components.put(name, new ComponentEntry(name, Boolean.parseBoolean(ref.getAttribute("enabled")),
						Boolean.parseBoolean(ref.getAttribute("ssl_enabled")), url(st, "href"), url(st, "ssl_href")));
			}
		} catch (Exception e) {
			throw new VenturaConfigHelperException("cannot read " + file, e);
		}
	}

	private static URL url(Element st, String attribute) throws MalformedURLException {
		return st == null || st.getAttribute(attribute).isEmpty() ? null : new URL(st.getAttribute(attribute));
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

	/** The entry of an installed component, null for any other name. */
	public ComponentEntry getComponentConfig(String name) {
		return components.get(name);
	}
}
