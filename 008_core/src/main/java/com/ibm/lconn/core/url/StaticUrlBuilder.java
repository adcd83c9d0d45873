package com.ibm.lconn.core.url;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the configured static host: href for http, ssl_href for https. A missing value or the
 * "admin_replace" placeholder gives null.
 */
public class StaticUrlBuilder extends UrlBuilderStratgey {

	private String href;
	private String sslHref;

	@Override
	public void init(HashMap<String, String> params, HashMap<String, String> extraArgs) {
		href = usable(params.get("href"));
		sslHref = usable(params.get("ssl_href"));
	}

	private static String usable(String value) {
		return (value == null || "admin_replace".equals(value)) ? null : value;
	}

	@Override
	public String getServiceUrlBase(String serviceName, String protocol, HttpServletRequest request) {
		return getServiceUrlBase(serviceName, protocol);
	}

	@Override
	public String getServiceUrlBase(String serviceName, String protocol) {
		if (UrlBuilder.SSL_PROTOCOL.equalsIgnoreCase(protocol)) {
			return sslHref;
		}
		if (UrlBuilder.HTTP_PROTOCOL.equalsIgnoreCase(protocol)) {
			return href;
		}
		return null;
	}

	/**
	 * inter-service host cannot be configured in this provider type.
	 */
	@Override
	public String getInterServiceUrlBase(String serviceName) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return StaticUrlBuilder.class.getName() + " [\nhref = " + href + "\nssl_href = " + sslHref + "\n]";
	}
}
