/*
 * Manages the plug-in's life cycle and gives other code static access to one shared instance, its
 * localized strings and a package logger. The constructor records the instance, looks up the
 * bundle and loads its resource bundle; start and stop set and clear the shared instance.
 * getResourceString needs that shared instance, and returns the key itself whenever no translation
 * can be found.
 */
package com.ibm.lconn.client.smartcloud;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The Activator controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // the plug-in ID
    public static final String PLUGIN_ID = "com.ibm.lconn.client.smartcloud";

    /**
     * Stays null when the platform has no resource bundle, so readers must allow for null.
     */
    private ResourceBundle resourceBundle;
    private Bundle bundle = null;
    /**
     * Created lazily by getLogger, so the constructor can log before any other setup.
     */
    private static Logger _logger = null;

    // The shared instance
    private static Activator plugin;

    // The bundle context
    private BundleContext context;

    /**
     * The constructor
     */
    public Activator() {
        // Set here and again in start, so getDefault works before the framework calls start.
        plugin = this;
        bundle = Platform.getBundle(PLUGIN_ID);

        try {
            resourceBundle = Platform.getResourceBundle(bundle);
        } catch (MissingResourceException ex) {
            Logger logger = getLogger();
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "error.plugin.missingresource", ex);
            }
            // A missing bundle is logged and then treated as having no translations.
            resourceBundle = null;
        }
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Stop clears this, so getDefault and getResourceString need a plug-in that has not been
        // stopped.
        plugin = this;
        this.context = context;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    public static String getResourceString(String key) {
        ResourceBundle bundle = Activator.getDefault().getResourceBundle();
        try {
            // With no bundle, each key is returned as is, for example "error.x" gives "error.x".
            if (bundle == null) {
                return key;
            }
            String test = bundle.getString(key);
            return test != null ? test : key;
        } catch (MissingResourceException ignore) {
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle,
     * 
     * @return the resource bundle
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public static Logger getLogger() {
        if (_logger == null) {
            _logger = Logger
                    .getLogger("com.ibm.lconn.client.smartcloud");
        }
        return _logger;
    }

    public BundleContext getContext() {
        return context;
    }
}
