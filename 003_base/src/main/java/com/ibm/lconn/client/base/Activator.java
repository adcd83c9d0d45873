/*
 * Acts as the plugin activator for the base bundle. It keeps a static reference to the running
 * instance, loads the bundle's resource bundle for strings and icon file names, and caches managed
 * settings in static fields. On start it schedules a delayed job that starts the launcher bundle,
 * cleans up accounts when a user is already logged in, registers an OALoginEventListener with the
 * login context and sets a default http.agent. Stop removes that listener, flushes EventsLogger
 * and clears the instance reference. The static helpers getResourceString, getImage and getLogger
 * reach the instance through getDefault, so they need the activator to have been constructed.
 */
package com.ibm.lconn.client.base;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.UserAgentHelper;
import com.ibm.lconn.client.base.logger.EventsLogger;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.security.auth.SecurePlatform;
import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.service.ILoginContextService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.lconn.client.base"; //$NON-NLS-1$
	private ResourceBundle resourceBundle;
	private Bundle bundle = null;
	private static Logger _logger = null;
		
	private static Activator plugin;
	
	public Activator() {
		// Set before the catch below, since getLogger reaches this instance through getDefault.
		plugin = this;
		
		//eclipse resource bundle
		bundle = Platform.getBundle(Activator.PLUGIN_ID);
		
		try {
			resourceBundle = Platform.getResourceBundle(bundle);
		} catch (MissingResourceException x) {
			Logger logger = getLogger();
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "error.plugin.missingresource", x);			
			resourceBundle = null;
		}
	}
	private BundleContext context;
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		this.context = context;
		
		//ensure full activation of the launcher plugin
		Job activationJob = new Job("") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				Bundle launcherPlugin = Platform.getBundle("com.ibm.lconn.client.launcher"); //$NON-NLS-1$
				if (launcherPlugin != null) {
					try {
						launcherPlugin.start();
					} catch (BundleException e) {
						e.printStackTrace();
					}
				}
				return Status.OK_STATUS;
			}
		};
		activationJob.schedule(1000);

		// Cleanup here covers a user already logged in at startup; later logins reach it through
		// the listener registered next.
		if (SecurePlatform.isLoggedIn()) {
			//cleanup accounts if disabled
			try { 
				AccountsHelper.getDefault().cleanUpAccountsifDisabled();
			} catch(Exception e) {
				e.printStackTrace();
			}			
		}
		//setup listener for Notes login changes (including ID switch)
		registerNotesLoginListener();
		
		//initialize the default user-agent string 
		if(System.getProperty("http.agent") == null) {//do not overwrite if already set //$NON-NLS-1$
			// Reached only when http.agent is unset, so an existing value wins; a null user agent
			// leaves the property unset.
			String userAgent = UserAgentHelper.getUserAgent(null);
			if(userAgent != null)
				System.setProperty("http.agent", userAgent); //$NON-NLS-1$
		}
	}
	
	private ILoginContextEventListener _loginListener = null;
	/**
	 * Removes any listener this instance registered before, so repeated calls leave only one
	 * attached.
	 */
	private void registerNotesLoginListener() {
		ILoginContextService loginContext = SecurePlatform.getLoginContext();
		if(_loginListener!=null) {//just in case...
			loginContext.removeListener(_loginListener);
		}
		_loginListener = new OALoginEventListener();
		loginContext.addListener(_loginListener);			
	}	


	/**
	 * getDefault returns null once this has run, so static helpers must not be used after stop.
	 */
	public void stop(BundleContext context) throws Exception {
		if(_loginListener!=null) {
			SecurePlatform.getLoginContext().removeListener(_loginListener);
			_loginListener = null;
		}
		EventsLogger.logEvents();
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Falls back to the key itself when there is no resource bundle or the key is missing.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = Activator.getDefault().getResourceBundle();

		try {
			if (bundle == null)
				return key;

			String bundleString = bundle.getString(key);
			return (bundleString != null) ? bundleString : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	
	/**
	 * Checks the image registry first. On a miss, the same key names an icon file in the resource
	 * bundle; for example, a.gif resolves to icons/a.gif under the bundle root, and that image is
	 * registered under the key and returned. Returns null when the key has no file entry or the
	 * URL is malformed.
	 */
	public static Image getImage(String key) {
		
		Image image = getDefault().getImageRegistry().get(key);
		if (image != null)
			return image;

		//get icon filename from properties
		String iconFileName;
		try {
			iconFileName = (getDefault().resourceBundle != null) ? getDefault().resourceBundle.getString(key) : null;
		} catch(MissingResourceException x) {
			iconFileName = null;
		}

		if (iconFileName != null) {
			//image file name is relative to the bundle root
			String url = getDefault().getBundle().getEntry("/").toExternalForm(); //$NON-NLS-1$
			url += ("icons/" + iconFileName); //$NON-NLS-1$
			try {
				URL imageURL = new URL(url);
				if (imageURL == null)
					return null;
				ImageDescriptor id = ImageDescriptor.createFromURL(imageURL);
				getDefault().getImageRegistry().put(key, id);
				return getDefault().getImageRegistry().get(key);
			}
			catch (MalformedURLException e) {
				Logger logger = getLogger();
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "err.generic", e); //$NON-NLS-1$
				return null;
			}
		} else
			return null;
	}
	
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
	
	public static Logger getLogger() {
		if (_logger == null) {
			// Named after the package, com.ibm.lconn.client.base, with message keys from
			// com.ibm.lconn.client.base.lconnservice.
			String className = getDefault().getClass().getPackage().getName();
			_logger = Logger.getLogger(className, className + "." + "lconnservice"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _logger;
	}

	private static Long RETRY_INTERVAL = null;
	/**
	 * Read once with a default of 15 and cached statically. An empty setting yields null and is
	 * read again on the next call, while a non-numeric one makes parseLong throw.
	 */
	public Long getRetryInterval() {
		if(RETRY_INTERVAL == null) {
			String x = new ManagedSettingsScope().getNode(Activator.PLUGIN_ID).get("retry.interval.in.minutes", "15");
			if (x != null && !x.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
				RETRY_INTERVAL = new Long(Long.parseLong(x));
			}
		}
		return RETRY_INTERVAL;
	}
	
	private static Long RETRY_MAX = null;
	/**
	 * Same caching as the retry interval, with a default of 3.
	 */
	public Long getRetryMax() {
		if(RETRY_MAX == null) {
			String x = new ManagedSettingsScope().getNode(Activator.PLUGIN_ID).get("retry.max", "3");
			if (x != null && !x.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
				RETRY_MAX = new Long(Long.parseLong(x));
			}
		}
		return RETRY_MAX;
	}
	
	private static Boolean ENABLE_SERVICE_MONITOR_UI = null;
	/**
	 * Boolean(String) gives true only for a case-insensitive true, and the default is true.
	 */
	public Boolean serviceMonitorUIisEnabled() {
		if(ENABLE_SERVICE_MONITOR_UI == null) {
			String x = new ManagedSettingsScope().getNode(Activator.PLUGIN_ID).get("service.monitor.enable.ui", "true");
			if (x != null && !x.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
				ENABLE_SERVICE_MONITOR_UI = new Boolean(x);
			}
		}
		return ENABLE_SERVICE_MONITOR_UI;
	}
	/**
	 * Not cached; a url_id of files reads files.url.to.monitor, and the result is null when that
	 * setting is absent.
	 */
	public String getServiceURLToMonitor(String url_id) {
		return new ManagedSettingsScope().getNode(Activator.PLUGIN_ID).get(url_id+".url.to.monitor", null);
    }	

	public BundleContext getContext() {
		return context;
	}

		
}
