package com.ibm.lconn.core.web.util.resourcebundle;

import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;

/**
 * Class that represents the ResourceBundle ID to name config settings.
 * A single instance is created lazily from the Ventura configuration. Should be accessed using the instance() method.
 * 
 *
 */
public class ResourcesConfig {
	public static final String FILE_PATH_PREFIX = "ext-i18n-resources";

	private final Map<String, String> bundleIdMap;
	
	/**
	 * The holder class is initialized on the first instance() call, and the JVM runs that only
	 * once. If it throws, later instance() calls get NoClassDefFoundError.
	 */
	private static class Holder {
		protected static final ResourcesConfig resourcesConfig;
		static {
			VenturaConfigurationHelper cfgHelper = VenturaConfigurationHelper.Factory.getInstance();
			try {
				resourcesConfig = new ResourcesConfig(cfgHelper.getResourceBundleConfig());
			} catch (RuntimeException e) { 
				// Runtime exceptions pass through unchanged. Checked ones are wrapped so they can
				// leave the static initializer.
				throw e;
			} catch (Exception e) { 
				throw new RuntimeException("Exception initializaing bundle configuration", e);
			}
		}
	}
	
	/**
	 * Public constructor accepting HierarchicalConfiguration.
	 * The shared instance is created with data retrieved from <code>VenturaConfigurationHelper</code>.
	 * 
	 * 
	 * @param cfg <code>HierarchicalConfiguration</code> object
	 * @throws IOException
	 */
	public ResourcesConfig(HierarchicalConfiguration cfg) throws IOException {
	
		Map<String, String> bundleIdMap = new HashMap<String, String>();
		
		// <ext-i18n-resources>
		//   ..
		//   <widgetBundle prefix="bundle_e" name="com.ibm.lconn.evergreen.strings.i18n.evergreen" /> 
		
		int bundleIndex = -1;
		// This loop always exits in its first pass.
		while (true) {
			// getMaxIndex is -1 when there are no widgetBundle elements, which leaves the map
			// empty.
			bundleIndex = cfg.getMaxIndex("widgetBundle"); 
			// negative when there are no widgetBundle elements
			if (bundleIndex < 0) {
				break;
			}
		
			//iterate thru all widgetBundle elements
			for (int iBundle = 0; iBundle <= bundleIndex; iBundle++) { 
			
				//get widgetBundle element of the given index
				HierarchicalConfiguration sub = (HierarchicalConfiguration)cfg.subset("widgetBundle("+ iBundle + ")");
			
				// Maps prefix to bundle name. If a prefix repeats, the later element overwrites
				// the earlier one.
				bundleIdMap.put(sub.getString("[@prefix]"), sub.getString("[@name]"));
			}
		
			break;
		}
		// Unmodifiable, because the single shared instance hands this map to every caller.
		this.bundleIdMap = Collections.unmodifiableMap(bundleIdMap);
	}
	
	/**
	 * This method always returns an empty map as this class does not retrieve the class loader information.
	 */
	public final Map<String, ClassLoader> getBundleClMap() {
		return Collections.emptyMap();
	}
	
	public final Map<String, String> getBundleIdMap() {
		return bundleIdMap;
	}

	
	//file path is cached after the first lookup
	private String baseFilePath = null;
	
	private final String getFilePath(String fileName) {
		if (baseFilePath == null) {
			try {
				baseFilePath = VenturaConfigurationProvider.Factory.getInstance().getConfigFileInfo("LotusConnections").getPath();
			} catch (VenturaConfigException e) { 
				throw new RuntimeException(e);
			}
		}
		// For example, base "/cfg" and "a.xml" give "/cfg//ext-i18n-resources//a.xml".
		return baseFilePath + "//" + FILE_PATH_PREFIX + "//" + fileName;
	}

	/**
	 * Prefer to access using this method, e.g. <code>ResourcesConfig.instance().getBundleIdMap</code>
	 * 
	 * @return the shared instance
	 */
	public static final ResourcesConfig instance() {
		return Holder.resourcesConfig;
	}

	

}
