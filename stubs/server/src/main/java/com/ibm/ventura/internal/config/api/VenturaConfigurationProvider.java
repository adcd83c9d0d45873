package com.ibm.ventura.internal.config.api;

import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Stand-in for the configuration provider. Factory.getInstance() reads LotusConnections-config.xml
 * from the configuration folder named by the system property lconn.config.dir, once, and starts
 * the core library on it: DynamicHostsConfig.initialize, UrlNormalizer.initialize,
 * UrlBuilderFactory.createBuilder, the ConnectionsEntitlementHelper setters (cloud from the generic
 * property DeploymentModel=SmartCloud or LotusLive=true; default services from the enabled and
 * ssl_enabled service references; ignored entitlements and a test entitlement file from the generic
 * properties com.ibm.connections.entitlement.ignored and .testUserFile) and HystrixInit.init when
 * the circuit breaker is enabled. The core library depends on this module, so it is reached by
 * class name.
 */
public class VenturaConfigurationProvider {

	public static final String CONFIG_DIR_PROPERTY = "lconn.config.dir";
	public static final String CONFIG_FILE = "LotusConnections-config.xml";

	public static class Factory {
		private static VenturaConfigurationProvider instance;

		public static synchronized VenturaConfigurationProvider getInstance() throws VenturaConfigException {
			if (instance == null) {
				VenturaConfigurationProvider p = new VenturaConfigurationProvider();
				p.start();
				instance = p;
			}
			return instance;
		}
	}

	private final File configDir;
	private final XMLConfiguration global;
	private Object urlBuilder;

	private VenturaConfigurationProvider() throws VenturaConfigException {
		String dir = System.getProperty(CONFIG_DIR_PROPERTY);
		if (dir == null) {
			throw new VenturaConfigException("system property " + CONFIG_DIR_PROPERTY + " is not set", null);
		}
		configDir = new File(dir);
		global = new XMLConfiguration();
		global.setDelimiterParsingDisabled(true);
		global.setAttributeSplittingDisabled(true);
		try {
			global.load(new File(configDir, CONFIG_FILE));
		} catch (ConfigurationException e) {
			throw new VenturaConfigException("cannot read " + CONFIG_FILE + " in " + configDir, e);
		}
	}

	private void start() throws VenturaConfigException {
		call("com.ibm.lconn.core.url.DynamicHostsConfig", "initialize", null, global);
		call("com.ibm.lconn.core.url.UrlNormalizer", "initialize", null, global);
		Object factory = call("com.ibm.lconn.core.url.UrlBuilderFactory", "getInstance", null);
		urlBuilder = call("com.ibm.lconn.core.url.UrlBuilderFactory", "createBuilder", factory, global);

		Properties generic = getGenericProperties();
		List<String> enabled = new ArrayList<String>();
		List<String> sslEnabled = new ArrayList<String>();
		for (HierarchicalConfiguration ref : global.configurationsAt("sloc:serviceReference")) {
			if (ref.getBoolean("[@enabled]", false)) {
				enabled.add(ref.getString("[@serviceName]"));
			}
			if (ref.getBoolean("[@ssl_enabled]", false)) {
				sslEnabled.add(ref.getString("[@serviceName]"));
			}
		}
		String helperClass = "com.ibm.lconn.core.entitlement.ConnectionsEntitlementHelper";
		Object helper = call(helperClass, "INSTANCE", null);
		call(helperClass, "setIsLotusLive", helper, "SmartCloud".equalsIgnoreCase(generic.getProperty("DeploymentModel"))
				|| Boolean.parseBoolean(generic.getProperty("LotusLive")));
		call(helperClass, "setDefaultEnabledServices", helper, enabled);
		call(helperClass, "setDefaultSecuredEnabledServices", helper, sslEnabled);
		String ignored = generic.getProperty("com.ibm.connections.entitlement.ignored");
		if (ignored != null) {
			call(helperClass, "setIgnoredEntitlements", helper, ignored);
		}
		String testFile = generic.getProperty("com.ibm.connections.entitlement.testUserFile");
		if (testFile != null) {
			call(helperClass, "setTestUserEntitlementFromPropertyFile", helper, new File(configDir, testFile).getPath());
		}

		if (Boolean.TRUE.equals(call("com.ibm.lconn.core.circuitbreaker.HystrixInit", "isEnabled", null))) {
			call("com.ibm.lconn.core.circuitbreaker.HystrixInit", "init", null);
		}
	}

	/** Calls the one public method of that name on the target (null: a static method). */
	private static Object call(String className, String methodName, Object target, Object... args) throws VenturaConfigException {
		try {
			Class<?> c = Class.forName(className, true, VenturaConfigurationProvider.class.getClassLoader());
			for (Method m : c.getMethods()) {
				if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
					return m.invoke(target, args);
				}
			}
			throw new NoSuchMethodException(className + "." + methodName);
		} catch (Exception e) {
			throw new VenturaConfigException("starting " + className + "." + methodName + " failed", e);
		}
	}

	/** The whole of LotusConnections-config.xml. */
	public XMLConfiguration getGlobalConfiguration() {
		return global;
	}

	/** The genericProperty elements under properties, by name. */
	public Properties getGenericProperties() {
		Properties p = new Properties();
		for (HierarchicalConfiguration prop : global.configurationsAt("properties.genericProperty")) {
			String name = prop.getString("[@name]");
			if (name != null) {
				p.setProperty(name, prop.getString("", ""));
			}
		}
		return p;
	}

	/** Whether the deployment is multi-tenant: generic property DeploymentModel MultiTenant or SmartCloud. */
	public boolean isMultiTenantConfigEngineEnabled() throws VenturaConfigException {
		String model = getGenericProperties().getProperty("DeploymentModel", "");
		return "MultiTenant".equalsIgnoreCase(model) || "SmartCloud".equalsIgnoreCase(model);
	}

	/** Whether the service's reference is enabled for https (ssl_enabled). */
	public boolean isSecureServiceEnabled(String serviceName) throws VenturaConfigException {
		for (HierarchicalConfiguration ref : global.configurationsAt("sloc:serviceReference")) {
			if (serviceName.equals(ref.getString("[@serviceName]"))) {
				return ref.getBoolean("[@ssl_enabled]", false);
			}
		}
		return false;
	}

	/** Whether the service's reference is enabled (enabled). */
	public boolean isServiceEnabled(String serviceName) throws VenturaConfigException {
		return getServiceConfiguration(serviceName).getBoolean("[@enabled]", false);
	}

	/**
	 * Whether the service is enabled for the organization: the service is enabled and the
	 * organization's entry in directory.xml (if any) does not name it in its disabledServices list.
	 */
	public boolean isServiceEnabledByOrgnization(String serviceName, String orgId) throws VenturaConfigException {
		if (!isServiceEnabled(serviceName)) {
			return false;
		}
		try {
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			File dir = new File(configDir, "directory.xml");
			if (orgId == null || !dir.isFile()) {
				return true;
			}
			org.w3c.dom.NodeList orgs = dbf.newDocumentBuilder().parse(dir).getElementsByTagName("organization");
			for (int i = 0; i < orgs.getLength(); i++) {
				org.w3c.dom.Element org = (org.w3c.dom.Element) orgs.item(i);
				if (orgId.equals(org.getAttribute("id"))) {
					return !java.util.Arrays.asList(org.getAttribute("disabledServices").split("\\s*,\\s*")).contains(serviceName);
				}
			}
			return true;
		} catch (Exception e) {
			throw new VenturaConfigException("cannot read the organizations of " + configDir, e);
		}
	}

	/**
	 * The service's reference (sloc:serviceReference[@serviceName]) with, unless it names them
	 * itself, the attributes href and ssl_href: its static URLs followed by its hrefPathPrefix.
	 */
	public org.apache.commons.configuration.Configuration getServiceConfiguration(String serviceName) throws VenturaConfigException {
		for (org.apache.commons.configuration.Configuration ref : getAllServiceConfiguration()) {
			if (serviceName.equals(ref.getString("[@serviceName]"))) {
				return ref;
			}
		}
		throw new VenturaConfigException("no service " + serviceName + " in " + CONFIG_FILE);
	}

	/** Every service reference, as getServiceConfiguration gives it. */
	public List<org.apache.commons.configuration.Configuration> getAllServiceConfiguration() throws VenturaConfigException {
		List<org.apache.commons.configuration.Configuration> all = new ArrayList<org.apache.commons.configuration.Configuration>();
		for (HierarchicalConfiguration ref : global.configurationsAt("sloc:serviceReference")) {
			HierarchicalConfiguration copy = (HierarchicalConfiguration) ref.clone();
			String prefix = ref.getString("sloc:href.sloc:hrefPathPrefix", "");
			for (String a : new String[] { "href", "ssl_href" }) {
				String base = ref.getString("sloc:href.sloc:static[@" + a + "]");
				if (!copy.containsKey("[@" + a + "]") && base != null) {
					copy.addProperty("[@" + a + "]", base + prefix);
				}
			}
			all.add(copy);
		}
		return all;
	}

	/** Where a configuration file lies: NAME-config.xml (e.g. uiextensions-config.xml) in the configuration folder. */
	public ConfigFileInfo getConfigFileInfo(String name) {
		return new ConfigFileInfo(configDir.getPath(), name + "-config.xml");
	}

	/** The folder and name of a configuration file. */
	public static class ConfigFileInfo {
		private final String path;
		private final String fileName;

		ConfigFileInfo(String path, String fileName) {
			this.path = path;
			this.fileName = fileName;
		}

		public String getPath() {
			return path;
		}

		public String getFileName() {
			return fileName;
		}
	}

	public URL getServiceURL(String serviceName) throws VenturaConfigException {
		return serviceUrl(serviceName, "http");
	}

	public URL getSecureServiceURL(String serviceName) throws VenturaConfigException {
		return serviceUrl(serviceName, "https");
	}

	private URL serviceUrl(String serviceName, String protocol) throws VenturaConfigException {
		Object base = call("com.ibm.lconn.core.url.UrlBuilder", "getServiceUrlBase", urlBuilder, serviceName, protocol);
		try {
			return base == null ? null : new URL((String) base);
		} catch (MalformedURLException e) {
			throw new VenturaConfigException("bad URL for " + serviceName + ": " + base, e);
		}
	}
}
