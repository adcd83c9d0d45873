package com.ibm.lconn.client.launcher;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.lconn.client.launcher"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		long startTracer = System.currentTimeMillis();
		super.start(context);
		// Must run before the job below is scheduled, because Extensions and ExtensionCache reach
		// the plug-in through getDefault(), which returns null until this point.
		plugin = this;
		long stopTracer = System.currentTimeMillis();
		Logger logger = Logger.getLogger(this.getClass().getPackage().getName());
		String message = "Took " + (stopTracer-startTracer) + " ms to start the connections bookmarks plugin";
		logger.fine(message);
		// Add the bookmarks
		try {
			// A failure here is only printed and does not stop start-up, so the resource bundle is
			// still read.
			Extensions.getInstance().scheduleAddRemoveJob();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read the resource bundle
		try
		{
			// When the bundle is missing, resourceBundle stays null and getResourceString falls
			// back to returning the key.
			resourceBundle = Platform.getResourceBundle(this.getBundle());
		}
		catch (MissingResourceException ex)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,"error.plugin.missingresource",ex);
			resourceBundle = null;
			
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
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

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Returns the absolute path for the icon file. Used to create a custom launcher item.
	 * @param icon
	 * @return
	 */
	public String getIconAbsolutePath(String icon){
		// The path is resolved against the bundle root. When there is no such entry, an empty
		// string is returned instead of null.
		URL url = getBundle().getEntry(icon);
		if(url != null)
			return url.toString();

		return "";
	}
   
	public ResourceBundle getResourceBundle ()
	{
		return resourceBundle;
	}
	
	/**
	 * Needs the plug-in to be started. When there is no bundle or the key is missing, the key
	 * itself comes back, so callers always get a string.
	 */
	public static String getResourceString(String key)
	{
		String result = null;
		ResourceBundle bundle = getDefault().getResourceBundle();
		try
		{
			if (bundle  == null)
				result = key;
			else 
			{
				result = bundle.getString(key);
				if (result == null)
					result = key;
			}
		}
		catch (MissingResourceException ex)
		{
			result = key;
		}
		return result; 
	}
	
}
