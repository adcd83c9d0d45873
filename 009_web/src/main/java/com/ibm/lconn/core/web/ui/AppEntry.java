package com.ibm.lconn.core.web.ui;

import com.ibm.lconn.core.util.ResourceBundleHelper;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains the details of an application entry:
 * its key, display name, URLs and image.
 */
public class AppEntry {

	private static final String _CLASS_NAME = AppEntry.class.getName();
	private static final Logger _LOGGER = Logger.getLogger(_CLASS_NAME);
	/**
	 * Messages are looked up through NavigationHelper's class loader.
	 */
	private static ResourceBundleHelper _rbh =
		new ResourceBundleHelper("com.ibm.lconn.core.web.ui.ui", NavigationHelper.class.getClassLoader());	
	
	/**
	 * Stays null when the factory throws; the error is only logged.
	 */
	private static VenturaConfigurationProvider vcp = null;
	static  {
		try {
			vcp = VenturaConfigurationProvider.Factory.getInstance();
		} catch (VenturaConfigException vce) {
			if (_LOGGER.isLoggable(Level.SEVERE))
			            _LOGGER.logp(Level.SEVERE, _CLASS_NAME, "getVenturaConfig", _rbh.getString("err.vce"), vce);
		}
	}
	

	private String appKey;
	private String appDisplayName;
	private URL appUrl;
	private URL appSslUrl;
	private String appImage;
	
	/**
	 * Default constructor for appEntry.
	 * Note: You can call this constructor if you want the link to be the svcref url.
	 * To add a static url, call setUrl(url)
	 * @param appKey  the key of the application to match with the URL's svcref 
	 * @param appDisplayName the String to display
	 */
	public AppEntry(String appKey, String appDisplayName) {
		this.appKey = appKey;
		this.appDisplayName = appDisplayName;
	}


	/**
	 * Constructor for an appEntry with a static url
	 * @param appKey
	 * @param appDisplayName
	 * @param appUrl
	 */
	public AppEntry(String appKey, String appDisplayName, URL appUrl) {
		this.appKey = appKey;
		this.appDisplayName = appDisplayName;
		this.appUrl = appUrl;
	}
	
	/**
	 * Custom constructor for an appEntry with a static url and ssl url
	 * @param appKey
	 * @param appDisplayName
	 * @param url
	 * @param sslUrl
	 */
	public AppEntry(String appKey, String appDisplayName, URL url, URL sslUrl) {
		this(appKey, appDisplayName, url);
		this.appSslUrl = sslUrl;
	}
	
	/**
	 * Custom constructor for an appEntry with a url and image
	 * @param appKey
	 * @param appDisplayName
	 * @param url
	 * @param image (eg, sprite class name, URL, path, etc)
	 */
	public AppEntry(String appKey, String appDisplayName, URL url, String image) {
		this(appKey, appDisplayName, url);
		this.appImage = image;
	}
	
	/**
	 * Custom constructor for an appEntry with a url and ssl url and image
	 * @param appKey
	 * @param appDisplayName
	 * @param url 
	 * @param sslUrl
	 * @param image (eg, sprite class name, URL, path, etc)
	 */
	public AppEntry(String appKey, String appDisplayName, URL url, URL sslUrl, String image) {
		this(appKey, appDisplayName, url, sslUrl);
		this.appImage = image;
	}
	
	/**
	 * Typed as Object although the field is a String.
	 */
	public Object getKey() { 
	    return appKey; 
	}

	public Object getDisplayName() { 
	    return appDisplayName; 
	}
	
	public URL getUrl() {
		
		// The configured service URL for appKey wins over the stored one; the stored URL is
		// returned only when the lookup throws.
		URL u = appUrl;
		try {
			if (vcp != null) u = vcp.getServiceURL(appKey);		// try to overwrite default URL
		} catch (VenturaConfigException vce) {
		}
		return u;
	}
	
	public URL getSslUrl() {
		
		// Same rule as getUrl, using the secure service URL for appKey.
		URL u = appSslUrl;
		try {
			if (vcp != null) u = vcp.getSecureServiceURL(appKey);		// try to overwrite default URL
		} catch (VenturaConfigException vce) {
		}
		return u;
	}

	/**
	 * Returns the stored URL as set, without the configuration lookup that getUrl does.
	 */
	public URL getCurrentUrl() { 
	    return appUrl; 
	}
	
	public URL getCurrentSslUrl() { 
	    return appSslUrl; 
	}
	
	public void setUrl(URL url) {
		appUrl = url; 
	}

	public void setSslUrl(URL url) {
		appSslUrl = url; 
	}

	public String getImage() {
		return appImage;
	}
	
	public void setImage(String image) {
		appImage = image;
	}
	
	/**
	 * Print the contents of this object as a String.
	 */
	@Override
	public String toString() {
	    // Reports the image only by its length, e.g. "12 chars", not its content.
	    return "AppEntry{" 
	    + appKey + ", " + appDisplayName + ", " 
	    + ((null == appUrl) ? "null" : appUrl.toString()) + ", "
	    + ((null == appSslUrl) ? "null" : appSslUrl.toString()) + ", "
	    + ((null == appImage) ? "null" : appImage.length()+" chars")
	    + "}";
	}
}
