package com.ibm.lconn.client.service.internal;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.service.helper.ActivitiesAccountsHelper;
import com.ibm.lconn.client.service.helper.ServiceFeedUtil;
import com.ibm.lconn.client.service.helper.UrlBuilder;

/**
 * This class provides access to the activities service
 * 
 * 
 */
public class ActivityService extends ServiceBase{
	@Override
	public String getBaseUrl()
	{
		return ServiceFeedUtil.getActivitiesServiceUrl();
	}

	/**
	 * getServerUrlWithContextRoot
	 *
	 * @return a URL containing the server & context root 
	 */
	@Override
	public String getServerUrlWithContextRoot() {
		return AccountsHelper.getServerWithContextRootUrl(ActivitiesAccountsHelper.getCurrentActivitiesUrl());
	}

	/**
	 * Returns the Activities Personalized URL for the user with the provided user id
	 */
	@Override
	public String getPersonalizedWebUrl(String userId) {
		return UrlBuilder.ACTIVITIES_PERSONALIZED_URL.getUrl(0, userId);
	}

}
