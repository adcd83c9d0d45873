package com.ibm.connections.mtconfig;

import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.connections.directory.services.exception.DSException;
import com.ibm.connections.mtconfig.interfaces.ConfigEngineNotReadyException;
import com.ibm.connections.mtconfig.interfaces.IConfigEngine;

/**
 * The per-organization settings: a setting of an organization is the attribute of that name on
 * the organization's entry in the directory (e.g. allow.impersonation="true").
 */
public class ConfigEngine implements IConfigEngine {

	private static final ConfigEngine INSTANCE = new ConfigEngine();

	public static IConfigEngine getInstance() {
		return INSTANCE;
	}

	public String getConfigurationValue(String key, String orgId) throws ConfigEngineNotReadyException {
		try {
			DSObject org = DSProviderFactory.INSTANCE.getProfileProvider().searchDSObjectByExactIdMatch(orgId, 8);
			return org == null ? null : org.get(key);
		} catch (DSException e) {
			throw new ConfigEngineNotReadyException(e);
		}
	}
}
