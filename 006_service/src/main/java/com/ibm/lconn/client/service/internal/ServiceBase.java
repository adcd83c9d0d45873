package com.ibm.lconn.client.service.internal;

/**
 * This class is the base of the services
 * 
 * 
 */
public class ServiceBase {

	public String getBaseUrl()
	{
		return null;
	}

	/**
	 * getServerUrlWithContextRoot
	 *
	 * @return a URL containing the server & context root 
	 */
	public String getServerUrlWithContextRoot() {
		// return the same URL as #getBaseUrl() and override where
		// necessary.
		return getBaseUrl();
	}

	/**
	 * Get the Personalized URL for the service for the provided UUID 
	 * @param userUuid
	 * @return
	 */
	public String getPersonalizedWebUrl(String userUuid)
	{
		return null;
	}
}
