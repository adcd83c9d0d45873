package com.ibm.lconn.core.web.util.config;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.versionstamp.VersionStamp;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebpackConfigHelper {

	private static final Log LOG = LogFactory.getLog(WebpackConfigHelper.class);

	/**
	 * This token is replaced by the secure deploymentConfig service URL wherever it appears in the
	 * configured asset path.
	 */
	private static String BASE_HOST = "{deploymentConfig}";
	private static String DEFAULT_CONTEXT = "/ui";
	private static String API_REL_PATH = "/api/ics-api.js";
	private static String ASSET_REL_PATH = "/dist/js/";
	private static String DEPLOYMENT_CONFIG = "deploymentConfig";

	public static String ASSET_PATH_PROP = "ics.ui.assetPath";

	/**
	 * Get asset path property directly from ventura configuration, is stored as
	 * host value (usually deploymentConfig) or full url
	 * 
	 * @return asset path property
	 */
	public static String getConfiguredAssetHost() {
		String assetPath = null;

		if (LOG.isDebugEnabled()) {
			LOG.debug("Entry: getICSAssetPath");
		}

		try {
			// Any failure is logged and yields null, which the URL builders treat as the
			// Connections default host.
			assetPath = getVenturaGenericProperty(ASSET_PATH_PROP);
		} catch (Throwable t) {
			LOG.error("Unable to get config setting for ics.ui.assetPath", t);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Exit: getICSAssetPath" + assetPath);
		}

		return assetPath;
	}

	/**
	 * The configured property can be null (empty), the host of the ics, or the full url
	 * of the dist folder This will return a url pointing to the dist folder of
	 * the ics js following our jsp convention
	 * 
	 * @return full url to the dist folder of the ics js
	 */
	public static String getWebpackAssetPath() {
		String host = getResolvedHost();

		StringBuffer urlBuilder = new StringBuffer(host);

		boolean useDefaultHost = isConnectionsDefaultHost(getConfiguredAssetHost());
		if (useDefaultHost) {
			urlBuilder.append(DEFAULT_CONTEXT);
		}

		urlBuilder.append(ASSET_REL_PATH);

		return urlBuilder.toString();
	}

	/**
	 * The configured property can be null (empty), the host of the ics, or the full url
	 * of the ics js file This will return a url pointing to the ics js following our 
	 * jsp convention
	 * 
	 * @return full url to the ics js
	 */
	public static String getStaticJSApiFileUri() {
		String host = getResolvedHost();

		if (LOG.isDebugEnabled()) {
			LOG.debug("Entry: getStaticJSApiFileUri" + host);
		}
		
		boolean useDefaultHost = isConnectionsDefaultHost(getConfiguredAssetHost());
		StringBuffer urlBuilder = new StringBuffer(host);
		String versionStamp;

		if (useDefaultHost) {
			// http://ics-host/static/[version-stamp]/ui/api/ics-api.js
			versionStamp = LCUrlUtil.toURLEncoded(VersionStamp.INSTANCE.getVersionStamp());
			// The version stamp is URL-encoded because it becomes a path segment.
			urlBuilder.append("/static/").append(versionStamp).append(DEFAULT_CONTEXT);
		}

		urlBuilder.append(API_REL_PATH);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Exit: getStaticJSApiFileUri" + urlBuilder.toString());
		}

		return urlBuilder.toString();
	}

	private static String getVenturaGenericProperty(String path) {
		VenturaConfigurationHelper configHelper = VenturaConfigurationHelper.Factory
				.getInstance();
		String propValue = null;

		Properties props = configHelper.getGenericProperties();

		// An empty property set yields null, the same as a missing key.
		if (!props.isEmpty()) {
			propValue = props.getProperty(path);
		}

		return propValue;
	}

	private static String getResolvedHost() {
		String host = getConfiguredAssetHost();

		try {
			VenturaConfigurationProvider configProvider = VenturaConfigurationProvider.Factory
					.getInstance();

			// There is no configured location, so just return the deploymentConfig
			// root path
			if (host == null || host.equals("")) {
				return configProvider.getSecureServiceURL(DEPLOYMENT_CONFIG).toString();
			}

			if (isConnectionsDefaultHost(host)) {
				String deploymentConfigLocation = configProvider
						.getSecureServiceURL(DEPLOYMENT_CONFIG).toString();
				// return ics host of the deploymentConfig
				host = host.replace(BASE_HOST, deploymentConfigLocation);
			}

		} catch (VenturaConfigException e) {
			// On a config failure the configured value is returned unresolved, so it may be empty
			// or still hold the placeholder.
			LOG.error("Unable to load ventura config for ics host", e);
			if (host == null) {
				host = "";
			}
		}

		return host;
	}

	/**
	 * Checks to see if the path points to the default installation of the ics
	 * hosted by Connections
	 */
	private static boolean isConnectionsDefaultHost(String path) {
		return path == null || path.equals("") || path.indexOf(BASE_HOST) > -1;
	}
}
