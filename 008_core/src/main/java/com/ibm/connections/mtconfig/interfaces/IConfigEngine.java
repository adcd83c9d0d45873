package com.ibm.connections.mtconfig.interfaces;

/**
 * Settings by organization.
 */
public interface IConfigEngine {

	/** The value of the setting for the organization, null if unset. */
	String getConfigurationValue(String key, String orgId) throws ConfigEngineNotReadyException;
}
