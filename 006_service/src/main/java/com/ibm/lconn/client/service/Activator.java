package com.ibm.lconn.client.service;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */

public class Activator extends AbstractUIPlugin {

	

	// The shared instance.

	private static Activator plugin;
  
	private Bundle bundle = null;
	

	private ResourceBundle resourceBundle;

	private static java.util.logging.Logger _logger = null;
	
	public static final String PLUGIN_ID = "com.ibm.lconn.client.service"; //$NON-NLS-1$

	
	/**
	 * The constructor.
	 */
	public Activator() {
		super();
		// Assigned before the bundle lookup so that getLogger, reached from the catch block below,
		// can call getDefault on this instance.
		plugin = this;
		bundle = Platform.getBundle(PLUGIN_ID);
		try {
			// If the bundle is missing, the field stays null and getResourceString falls back to
			// returning keys unchanged.
			this.resourceBundle = Platform.getResourceBundle(bundle);
		} catch (MissingResourceException x) {
			Logger logger = Activator.getLogger();
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE,"error.plugin.missingresource",x);
			}

			resourceBundle = null;
		}
		
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;	
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null afterwards and getLogger or
		// getResourceString then fail with NullPointerException.
		plugin = null;
		super.stop(context);
	}
	
	
	
	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}
	

	/**
	 * Created once and cached. The logger is named after this class's package and localizes its
	 * messages through the bundle "<package>.lconnservice".
	 */
	public static Logger getLogger() {
		if (_logger==null) {
			String pkgname = getDefault().getClass().getPackage().getName();
		    _logger = Logger.getLogger(pkgname, pkgname+"."+"lconnservice");
		}
	    return _logger;
	}
	
	
   

    /**
     * Retrieves a nls String for this plugin without arguments. 
     * 
     * @param key the message key.
     * 
     * @return the localized message
     */
    public static String getResourceString(String key) {
        ResourceBundle bundle = Activator.getDefault().getResourceBundle();

        try {
            // A missing bundle or a missing key yields the key itself, so callers always get
            // non-null text.
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }
    
    /**
     * Retrieves a nls String for this plugin with a single arg. 
     * 
     * @param key the message key.
     * 
     * @return the localized message
     */
    public static String getResourceString(String key, String arg1) {
        // The text is used as a MessageFormat pattern, so "{0}" is replaced by arg1 and single
        // quotes in it act as escapes.
        return MessageFormat.format(getResourceString(key), arg1); 
    }

    /**
     * Retrieves a nls String for this plugin with two args.
     * 
     * @param key the message key.
     * 
     * @return the localized message
     */
    public static String getResourceString(String key, String arg1, String arg2) {
        return MessageFormat.format(getResourceString(key), arg1, arg2); 
    }

    /**
     * Retrieves a nls String for this plugin with three args.
     * 
     * @param key the message key.
     * 
     * @return the localized message
     */
    public static String getResourceString(String key, String arg1, String arg2, String arg3) {
        return MessageFormat.format(getResourceString(key), arg1, arg2, arg3); 
    }


	

    /**
     * Returns the plugin's resource bundle
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
    

	
}
