package com.ibm.config.shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the cloud's shared settings: the properties file shared-settings.properties in the
 * configuration folder (system property lconn.config.dir), read once; none if it is absent. A
 * shared service's URL is the property service.NAME.url, its other properties service.NAME.PROP.
 */
public class SharedSettings {

	private static SharedSettings instance;

	private final Properties properties = new Properties();

	public static synchronized SharedSettings getInstance() {
		if (instance == null) {
			instance = new SharedSettings();
		}
		return instance;
	}

	private SharedSettings() {
		File file = new File(System.getProperty("lconn.config.dir", "."), "shared-settings.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + file, e);
			}
		}
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public String getSharedServiceURL(String serviceName) {
		return properties.getProperty("service." + serviceName + ".url");
	}

	public String getSharedServiceProperty(String serviceName, String name) {
		return properties.getProperty("service." + serviceName + "." + name);
	}
}
