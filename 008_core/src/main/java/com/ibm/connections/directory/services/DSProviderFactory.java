package com.ibm.connections.directory.services;

import java.io.File;

/**
 * Hands out the directory: the entries of directory.xml in the configuration folder (system
 * property lconn.config.dir).
 */
public class DSProviderFactory {

	public static final DSProviderFactory INSTANCE = new DSProviderFactory();
	public static final String DIRECTORY_FILE = "directory.xml";

	private DSProvider provider;

	public synchronized DSProvider getProfileProvider() {
		File file = new File(System.getProperty("lconn.config.dir", "."), DIRECTORY_FILE);
		if (provider == null || !provider.isOf(file)) {
			provider = new DSProvider(file);
		}
		return provider;
	}
}
