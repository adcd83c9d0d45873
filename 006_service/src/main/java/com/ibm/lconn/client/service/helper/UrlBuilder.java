/*
 * Builds request URLs for the Connections services, with one enum constant per request kind, each
 * overriding getUrl(start, input). Most constants take a base URL from the matching LCDelegate
 * service and return null when it is missing. The meaning of start and input differs per constant,
 * and several ignore one or both. ServiceFeedUtil uses SERVICE_FEED to locate the service
 * configuration feed.
 */
package com.ibm.lconn.client.service.helper;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.service.LCDelegate;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * This enum is responsible for building the URLs for requests to all the
 * supported Connections services.
 * 
 * 
 */
public enum UrlBuilder {
	
	/**
	 * Returns null when the profile service has no base URL. The email is URL-encoded, and start
	 * is sent as the page number.
	 */
	PROFILE_BY_EMAIL {
		public String getUrl(int start, String email) {
			String baseUrl = LCDelegate.getInstance().getProfileService()
					.getBaseUrl();
			
			if (baseUrl == null) return baseUrl;

			// URLEncoder form-encodes, so a space becomes + and @ becomes %40.
			String relUrl = "/atom/search.do?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
					+ "&page="
					+ start;
			return baseUrl + relUrl;
		}
	},
	PROFILE_BY_NAME {
		// Same shape as PROFILE_BY_EMAIL but searching by name; for example, "jo smith" with start
		// 2 gives base + "/atom/search.do?name=jo+smith&page=2".
		public String getUrl(int start, String name) {
			String baseUrl = LCDelegate.getInstance().getProfileService()
					.getBaseUrl();
			
			if (baseUrl == null) return baseUrl;

			return baseUrl + "/atom/search.do?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
					+ "&page=" + start;
		}
	},
	PROFILE_BY_TAGS {
		// The tag list is encoded as a single value, so separators inside it are escaped too; a
		// comma becomes %2C.
		public String getUrl(int start, String tagList) {
			String baseUrl = LCDelegate.getInstance().getProfileService()
					.getBaseUrl();
			
			if (baseUrl == null) return baseUrl;

			String relUrl = "/atom/search.do?profileTags=" + URLEncoder.encode(tagList, StandardCharsets.UTF_8)
					+ "&page=" + start;
			return baseUrl + relUrl;
		}
	},
	SERVICE_FEED {
		// Ignores start and pin. It joins the default account's server URL with context root and
		// "/serviceconfigs", and returns null when no server name is set.
		public String getUrl(int start, String pin ) {
			final String SERVICE_URL = "/serviceconfigs";
			String result = null;
			String activeServerName = AccountsHelper.getDefault().getServerName();
			if (activeServerName != null && activeServerName.length() != 0
					&& !activeServerName.equals("")) {
				String activeHostUrl = AccountsHelper
						.getServerWithContextRootUrl(activeServerName);
				result = activeHostUrl + SERVICE_URL;
			} 
			return result;
		}
	},
	FILE_SIZE_CONFIG {
		// Ignores both arguments and appends the service path to the activity server URL,
		// returning null when that URL is null or empty.
		public String getUrl(int start, String pin ) {
			final String SERVICE_URL_COMPLEMENT = "/service/atom2/service";
			String serverNameUrl = LCDelegate
					.getInstance().getActivityService()
					.getServerUrlWithContextRoot();
			String url = null;
			if (serverNameUrl != null && serverNameUrl.length() != 0
					&& !serverNameUrl.equals("")) {
				url = serverNameUrl + SERVICE_URL_COMPLEMENT;
			} 
		
			return url;
		}
	},
	DOGEAR_SERVICEDOC {
		// Appends "/api/app" to the dogear base URL; start and input are unused.
		public String getUrl(int start, String input) {
			String baseUrl = LCDelegate.getInstance().getDogearService()
					.getBaseUrl();
			return baseUrl+"/api/app";
		}
	},
	COMMUNITIES_PERSONALIZED_URL{
		// Input with no '@' is sent as userid, otherwise as email. After encoding, %40 is turned
		// back into a literal @; for example, "u1 x" becomes "userid=u1+x".
		public String getUrl(int start, String email) {
			String baseUrl = LCDelegate.getInstance().getCommunitiesService()
					.getBaseUrl();

			if (baseUrl == null)
				return null;

			final String relUrl = "/service/html/allcommunities?";
			String type = "";
			if (email.indexOf('@') == -1) {
				type = "userid";
			} else {
				type = "email";
			}
			return baseUrl + relUrl + type
					+ "=" + URLEncoder.encode(email, StandardCharsets.UTF_8).replace("%40", "@");
		}
	},
	ACTIVITIES_PERSONALIZED_URL{
		// Same userid/email choice and @ restoration as COMMUNITIES_PERSONALIZED_URL, but built on
		// the activity server URL with context root.
		public String getUrl(int start, String email) {
			String baseUrl = LCDelegate.getInstance().getActivityService()
					.getServerUrlWithContextRoot();

			if (baseUrl == null)
				return null;

			final String relUrl = "/service/html/activities/overview?";
			String type = "";
			if (email.indexOf('@') == -1) {
				type = "userid";
			} else {
				type = "email";
			}
			return baseUrl + relUrl
					+ type + "=" + URLEncoder.encode(email, StandardCharsets.UTF_8).replace("%40", "@");
		}
	},
	BLOGS_PERSONALIZED_URL {
		// Unlike the other personalized URLs, the input is appended as given, with no userid/email
		// choice. The path is base URL, "/", home handle, "/roller-ui/blog/", then the input.
		public String getUrl(int start, String email) {
			String baseUrl = LCDelegate.getInstance().getBlogService()
					.getBaseUrl();
			
			if (baseUrl == null) return null;

			// The home handle is the home blog's path segment, e.g. "home"
			String basekey = LCDelegate.getInstance().getBlogService()
					.getHomeHandle();
			String blogServer = LCDelegate.getInstance().getBlogService()
					.getBaseUrl();
			blogServer = blogServer + "/" + basekey;
			blogServer = blogServer + "/roller-ui/blog/"
					+ email;
			return blogServer;
		}
	},
	PROFILES_PERSONALIZED_URL{
		// The encoded input is the searchFor value, and the userid/email type goes in a trailing
		// searchBy parameter.
		public String getUrl(int start, String email) {
			String baseUrl = LCDelegate.getInstance().getProfileService()
					.getBaseUrl();
			
			if (baseUrl == null) return null;

			final String relUrl = "/html/simpleSearch.do?searchFor=";
			String type = "";
			if (email.indexOf('@') == -1) {
				type = "userid";
			} else {
				type = "email";
			}
			return baseUrl + relUrl
					+ URLEncoder.encode(email, StandardCharsets.UTF_8).replace("%40", "@") + "&searchBy=" + type;
		}
	},
	DOGEAR_PERSONALIZED_URL{
		// The userid or email parameter follows "/?" directly after the dogear base URL.
		public String getUrl(int start, String email) {
			String baseUrl = LCDelegate.getInstance().getDogearService()
					.getBaseUrl();
			
			if (baseUrl == null) return null;

			final String relUrl = "/?";
			String type = "";
			if (email.indexOf('@') == -1) {
				type = "userid";
			} else {
				type = "email";
			}
			return baseUrl + relUrl + type + "="
					+ URLEncoder.encode(email, StandardCharsets.UTF_8).replace("%40", "@");
		}
	};	
	
	/**
	 * Every constant implements this; all but DOGEAR_SERVICEDOC can return null when their service
	 * URL is missing, so callers must check.
	 */
	abstract public String getUrl(int start, String input);
}
