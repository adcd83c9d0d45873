/*
 * Points the communities client at its service base URL and builds a user's personalized
 * communities web URL.
 */
package com.ibm.lconn.client.service.internal;

import com.ibm.lconn.client.service.helper.ServiceFeedUtil;
import com.ibm.lconn.client.service.helper.UrlBuilder;

/**
 * This class provides access to the communities service
 * 
 * 
 */
public class CommunitiesService extends ServiceBase{
	@Override
	public String getBaseUrl()
	{
		// The inherited getServerUrlWithContextRoot returns this same URL.
		return ServiceFeedUtil.getCommunitiesServiceUrl();
	}
	@Override
	public String getPersonalizedWebUrl(String userId) {
		return UrlBuilder.COMMUNITIES_PERSONALIZED_URL.getUrl(0, userId);
	}
}
