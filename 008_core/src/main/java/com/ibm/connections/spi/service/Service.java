package com.ibm.connections.spi.service;

import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.net.URL;

/**
 * A service of the deployment by its name in the configuration (LotusConnections-config.xml),
 * with its URL from the configuration provider.
 */
public class Service {

	private final String name;

	private Service(String name) {
		this.name = name;
	}

	public static Service getServiceFromConfigName(String name) {
		return name == null ? null : new Service(name);
	}

	/** The service's http URL; fails if the configuration has none for it. */
	public URL getServiceURL() throws ServiceNotAvailableException {
		try {
			URL url = VenturaConfigurationProvider.Factory.getInstance().getServiceURL(name);
			if (url == null) {
				throw new ServiceNotAvailableException("service " + name + " is not configured", null);
			}
			return url;
		} catch (VenturaConfigException e) {
			throw new ServiceNotAvailableException("service " + name + " is not available: " + e.getMessage(), e);
		}
	}
}
