package com.ibm.lconn.core.url;

/**
 * One configured host: both hrefs plus the Host header values derived from them, each carrying an
 * explicit port.
 */
public class HttpHostConfig {

	// The host part of the non-secure base href value
	private String httpHost;
	// The host part of the secure base href value
	private String httpsHost;
	
	
	// Whether this config entry is the default host
	private boolean isDefault = false;
	
	private String href;
	private String sslHref;
	
	public HttpHostConfig(String href, String sslHref, boolean isDefault) {
		this.href = href;
		this.sslHref = sslHref;
		this.isDefault = isDefault;
		
		this.httpHost = getHostFromHref(href);
		this.httpsHost = getHostFromHref(sslHref);

		
		//
		// Ensure these are legal Host header values with an explicit port
		
		if ( (httpHost != null) && (httpHost.indexOf(':')==-1)) {
			// A port already present, as in "example.com:8080", is kept.
			httpHost += ":" + UrlBuilder.DEFAULT_PORT_HTTP;
		}
		
		if ( (httpsHost != null) && (httpsHost.indexOf(':')==-1)) {
			httpsHost += ":" + UrlBuilder.DEFAULT_PORT_HTTPS; 
		}

	}
	
	public String getHttpHost() {
		return httpHost;
	}
	
	public String getHttpsHost() {
		return httpsHost;
	}
	
	public boolean isDefault() {
		return isDefault;
	}
	
	public String getHref() {
		return href;
	}
	
	public String getSslHref() {
		return sslHref;
	}
	
	@Override
	public String toString() {
		return "HttpHostConfig: " +
		"href=" + href + 
		", ssl_href=" + sslHref + 
		", isDefault=" + isDefault;
	}

	/**
	 * Returns the text between "://" and the next '/', or to the end of the string. The result is
	 * null when there is no "://".
	 */
	private String getHostFromHref(String href) {
		
		String host = null;
		
		int i = (href == null) ? -1 : href.indexOf("://");

		if (i != -1) {
			i += "://".length();
			
			int j = href.indexOf('/', i);
			
			if (j == -1) {
				host = href.substring(i);
			}
			else {
				host = href.substring(i, j);
			}
		}
		
		return host;
	}
}
