/*
 * Gives callers Apache Commons Configuration objects, either read from classpath files or taken
 * from the shared VenturaConfigurationProvider by service name. The constructor obtains that
 * provider once; each service getter asks it for a named configuration and otherwise returns an
 * empty HierarchicalConfiguration, so those getters do not return null. The file loaders instead
 * return null when parsing fails, and the IndexingTask, caches and dataAccess getters are subsets
 * of the profiles configuration.
 */
package com.ibm.lconn.core.web.util.config;

import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationProvider {
	
	private VenturaConfigurationProvider _vcp = null;
	protected static Log LOGGER = LogFactory.getLog(ConfigurationProvider.class);
	
	/**
	 * If the factory throws, _vcp stays null for the life of this object and every service getter
	 * below returns its empty default.
	 */
	public ConfigurationProvider() {
		try {
			_vcp = VenturaConfigurationProvider.Factory.getInstance();
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
	
	public Configuration loadPropertiesConfig(String fileName) {
		try {
			// The name is resolved by this class's class loader, so it is a classpath resource
			// path given without a leading slash.
			URL configFile = getClass().getClassLoader().getResource(fileName);
			return new PropertiesConfiguration(configFile);
		} catch (ConfigurationException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		// Null is returned only after a ConfigurationException has been logged, so callers must
		// check for it.
		return null;
	}
	
    public Configuration loadXMLConfig(String fileName) {
        try {
            // Resolved the same way as in loadPropertiesConfig, and read as XML.
            URL configFile = getClass().getClassLoader().getResource(
                    fileName);
            return new XMLConfiguration(configFile);
        } catch (ConfigurationException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return null;
    }
    
	public Configuration getPersonTagConfiguration() {
		// The empty default stands when the provider is absent or throws, so a caller cannot tell
		// a missing service from one with no keys.
		Configuration config = new HierarchicalConfiguration();
		try {
			// Each getter differs only in the service name it passes; "dogear" and "avFilter" are
			// the names used for their getters.
			if (_vcp != null) config = _vcp.getServiceConfiguration("personTag");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}

	public Configuration getPresenceAwarenessConfiguration() {
		Configuration config = new HierarchicalConfiguration();
		try {
			if (_vcp != null) config = _vcp.getServiceConfiguration("presenceAwareness");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}

	public Configuration getSametimeLinksConfiguration() {
		Configuration config = new HierarchicalConfiguration();
		try {
			if (_vcp != null) config = _vcp.getServiceConfiguration("sametimeLinks");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}

	public Configuration getProfilesConfiguration() {
		Configuration config = new HierarchicalConfiguration();
		try {
			if (_vcp != null) config = _vcp.getServiceConfiguration("profiles");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}

	public Configuration getCommunitiesConfiguration() {
		Configuration config = new HierarchicalConfiguration();
		try {
			if (_vcp != null) config = _vcp.getServiceConfiguration("communities");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}

	public Configuration getBlogsConfiguration() {
		Configuration config = new HierarchicalConfiguration();
		try {
			if (_vcp != null) config = _vcp.getServiceConfiguration("blogs");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}

	public Configuration getDogearConfiguration() {
		Configuration config = new HierarchicalConfiguration();
		try {
			if (_vcp != null) config = _vcp.getServiceConfiguration("dogear");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}

	public Configuration getActivitiesConfiguration() {
		Configuration config = new HierarchicalConfiguration();
		try {
			if (_vcp != null) config = _vcp.getServiceConfiguration("activities");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}

	public Configuration getSametimeProxyConfiguration() {
		Configuration config = new HierarchicalConfiguration();
		try {
			if (_vcp != null) config = _vcp.getServiceConfiguration("sametimeProxy");
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return config;
	}
	
	public List<Configuration> getAllServiceConfiguration() {
		// An empty list is returned when the provider is absent or throws.
		List<Configuration> configs = new ArrayList<Configuration>();
		try {
			if (_vcp != null) configs = _vcp.getAllServiceConfiguration();
		} catch (VenturaConfigException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return configs;
	}

	public Configuration getIndexingConfiguration() {
	    // subset strips the prefix, so a profiles key IndexingTask.interval appears here as
	    // interval.
	    return getProfilesConfiguration().subset ("IndexingTask");
	}
	
    public Configuration getCacheConfiguration() {
        return getProfilesConfiguration().subset ("caches");
    }
    
    public Configuration getDataAccessConfiguration() {
        return getProfilesConfiguration().subset ("dataAccess");
    }
    
    public HierarchicalConfiguration getConfig() {
        // The cast holds for the empty fallback, but throws ClassCastException if the provider
        // returns another Configuration type.
        return (HierarchicalConfiguration) getProfilesConfiguration();
    }
    
    public Configuration getAntiVirusConfiguration() {
          Configuration config = new HierarchicalConfiguration();
          try {
              // Falls back to the same empty configuration as the other service getters.
              if (_vcp != null) config = _vcp.getServiceConfiguration("avFilter");
          } catch (VenturaConfigException e) {
              if (LOGGER.isErrorEnabled()) {
                    LOGGER.error(e.getMessage(), e);
              }
          }
          return config;
      }

}
