package com.ibm.lconn.webapp;

import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The deployer's start of the configuration provider (a piece of this web app, not of the parts):
 * reads the configuration folder named by the system property lconn.config.dir before the first
 * request, so that the core library's service URLs, URL normalizer, dynamic hosts, entitlements and
 * circuit breaker are set up from it. A configuration that cannot be read stops the web app.
 */
public class ConfigurationStartListener implements ServletContextListener {

	private static final Logger LOGGER = Logger.getLogger(ConfigurationStartListener.class.getName());

	public void contextInitialized(ServletContextEvent sce) {
		try {
			VenturaConfigurationProvider.Factory.getInstance();
			LOGGER.info("configuration read from " + System.getProperty(VenturaConfigurationProvider.CONFIG_DIR_PROPERTY));
		} catch (VenturaConfigException e) {
			LOGGER.log(Level.SEVERE, "configuration not read", e);
			throw new IllegalStateException(e);
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
	}
}
