package com.ibm.lconn.core.url;

import javax.servlet.http.HttpServletRequest;

/**
 * URLs of an organization in the multi-tenant path form, where the organization's segment comes
 * before the application path ("/files" of org "acme" is "/acme/files").
 */
public class MTUrlHelper {

	/**
	 * The path with the organization put in front; unchanged when orgId or the path is null.
	 */
	public static String getOrgURI(String orgId, String uri) {
		if (orgId == null || uri == null) {
			return uri;
		}
		return "/" + orgId + uri;
	}

	/**
	 * The URL of the request for another organization, query string included; null without an
	 * organization.
	 */
	public static String getOrgRequestURL(HttpServletRequest request, String orgId) {
		if (orgId == null) {
			return null;
		}
		StringBuilder url = new StringBuilder();
		String scheme = request.getScheme();
		int port = request.getServerPort();
		url.append(scheme).append("://").append(request.getServerName());
		if (port > 0 && !((UrlBuilder.HTTP_PROTOCOL.equals(scheme) && port == UrlBuilder.DEFAULT_PORT_HTTP)
				|| (UrlBuilder.SSL_PROTOCOL.equals(scheme) && port == UrlBuilder.DEFAULT_PORT_HTTPS))) {
			url.append(':').append(port);
		}
		url.append(getOrgURI(orgId, request.getContextPath()));
		if (request.getServletPath() != null) {
			url.append(request.getServletPath());
		}
		if (request.getPathInfo() != null) {
			url.append(request.getPathInfo());
		}
		if (request.getQueryString() != null) {
			url.append('?').append(request.getQueryString());
		}
		return url.toString();
	}
}
