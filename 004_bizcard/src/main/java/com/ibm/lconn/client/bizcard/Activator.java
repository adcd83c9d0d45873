/*
 * Plugin entry point for the bizcard bundle. It keeps the one instance in a static field, set by
 * the constructor and returned by getDefault. start makes sure an email configuration exists, and
 * stop may save the profile status cache through ProfileService. The instance also serves images
 * from a shared registry, a package logger and a resource bundle. It reads settings for the status
 * update interval, cache size, page size and whether to hide status from ManagedSettingsScope
 * under PLUGIN_ID, and keeps most of them in static fields after the first read.
 */
package com.ibm.lconn.client.bizcard;

import com.ibm.lconn.client.base.service.ServiceFeedUtil;
import com.ibm.lconn.client.bizcard.service.ProfileService;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    public static final String	PLUGIN_ID = "com.ibm.lconn.client.bizcard";
	
    // The shared instance
	private static Activator	plugin;
			
	/**
	 * The platform builds this object, so getDefault returns null until the constructor has run.
	 */
	public Activator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// When no email configuration is set, an empty hidden configuration is stored in its
		// place.
		if (!ServiceFeedUtil.is_EmailConfigSet()) ServiceFeedUtil.setHiddenEmailConfig("");
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	    // A null result from an empty setting skips the store, so the cache is saved only when the
	    // setting is explicitly false.
	    if (shouldStoreStatusCacheAfterEveryUpdate() != null && shouldStoreStatusCacheAfterEveryUpdate() == false) { //only store when cache wasn't updated already
	    	ProfileService.getInstance().storeStatusCache();
	    }
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Looks the path up in the plugin image registry first. On a miss it builds the image from the
	 * plugin's descriptor and registers it under the same key, so later calls reuse that one
	 * Image. It returns null when there is no plugin instance, no key or no image at that path.
	 */
	public static Image getImage(String key) {
	    if (plugin == null) return null;
	    if (key == null) return null;
		Image img = plugin.getImageRegistry().get(key);
		if (null != img)
			return img;
		if (null != key) {
			ImageDescriptor id = getImageDescriptor(key);
			if (null != id) {
				img = id.createImage();
				plugin.getImageRegistry().put(key, img);
				return img;
			}
		}
		return null;
	}

    private static Logger _logger = null;
	public static Logger getLogger() {
		if (_logger == null) {
		    String pkg = Activator.class.getPackage().getName();
		    // For the package com.ibm.lconn.client.bizcard the logger name is that package and its
		    // bundle is com.ibm.lconn.client.bizcard.bizcard.
		    _logger = Logger.getLogger(pkg, pkg + "." + pkg.substring(pkg.lastIndexOf('.') + 1));
		}
		return _logger;
	}
    
    private static Long STATUS_UPDATE_INTERVAL_IN_MINUTES  =  null;

    /**
     * The stored value is already in milliseconds: the default of "1440" minutes gives
     * 1440*60*1000 = 86,400,000.
     */
    public Long getProfileStatusUpdateIntervalInMilliseconds() {
      if (STATUS_UPDATE_INTERVAL_IN_MINUTES == null) {
        IEclipsePreferences p = new ManagedSettingsScope().getNode(PLUGIN_ID);
        String s = p.get("profile.status.update.interval.minutes", "1440");
        // An empty setting leaves the field null, so the next call reads the setting again. A
        // value that is not a number throws NumberFormatException to the caller.
        if (s != null && !s.equals(""))
        	STATUS_UPDATE_INTERVAL_IN_MINUTES  =  new Long(Long.parseLong(s)*60*1000);
      }
      return STATUS_UPDATE_INTERVAL_IN_MINUTES;
    }

    private static Boolean SHOULD_STORE_STATUS_CACHE_AFTER_EVERY_UPDATE =  null;

    public Boolean shouldStoreStatusCacheAfterEveryUpdate() {
      if (SHOULD_STORE_STATUS_CACHE_AFTER_EVERY_UPDATE == null) {
          // This answer is not cached. It applies only after getLogger has created the logger with
          // FINE enabled.
          if (_logger!= null && _logger.isLoggable(Level.FINE))
              return new Boolean(true);  //Always store when debugging
          
          ManagedSettingsScope scope = new ManagedSettingsScope();
          if (scope != null) {
            IEclipsePreferences p = scope.getNode(PLUGIN_ID);
            if (p != null) {
                String s = p.get("should.save.profile.status.cache.every.update", "false");
                // new Boolean(s) is true only for "true" in any letter case, so any other text
                // caches false.
                if (s != null && !s.equals(""))
                    SHOULD_STORE_STATUS_CACHE_AFTER_EVERY_UPDATE =  new Boolean(s);
            }
          }
      }
      return SHOULD_STORE_STATUS_CACHE_AFTER_EVERY_UPDATE;
    }

    private static Long NUMBER_OF_STATUS_CACHE_ENTRIES  =  null;

    public Long getNumberOfStatusCacheEntries() {
      if (NUMBER_OF_STATUS_CACHE_ENTRIES == null) {
        IEclipsePreferences p = new ManagedSettingsScope().getNode(PLUGIN_ID);
        String s = p.get("number.of.status.cache.entries", "500");
        if (s != null && !s.equals(""))
        	NUMBER_OF_STATUS_CACHE_ENTRIES  =  new Long(Long.parseLong(s));
      }
      return NUMBER_OF_STATUS_CACHE_ENTRIES;
    } 
    
    private static Long PAGE_SIZE  =  null;

    public Long getPageSize() {
      if (PAGE_SIZE == null) {
        IEclipsePreferences p = new ManagedSettingsScope().getNode(PLUGIN_ID);
        String s = p.get("page.size", "20");
        if (s != null && !s.equals(""))
        	PAGE_SIZE  =  new Long(Long.parseLong(s));
      }
      return PAGE_SIZE;
    }
    
    
    /**
     * Read on every call, not cached, with false when the setting is absent.
     */
    public boolean hideProfileStatus(){
    	ManagedSettingsScope scope = new ManagedSettingsScope();
        if (scope != null) {
          IEclipsePreferences p = scope.getNode(PLUGIN_ID);
          if (p != null) {
        	 String s = p.get("hide.profiles.status.update", "false");
        	 return new Boolean(s);
          }
        }
    	return false;
    }

    /**
     * Unlike hideProfileStatus, this defaults to true, both for an absent setting and when no
     * preference node is returned.
     */
    public boolean hideProfileStatusForSmartCloud(){
    	ManagedSettingsScope scope = new ManagedSettingsScope();
        if (scope != null) {
          IEclipsePreferences p = scope.getNode(PLUGIN_ID);
          if (p != null) {
        	 String s = p.get("hide.profiles.status.update.smartcloud", "true");
        	 return new Boolean(s);
          }
        }
    	return true;
    }
    
	private ResourceBundle resourceBundle;
	public ResourceBundle getResourceBundle() {
		if (resourceBundle == null) {
		    resourceBundle = Platform.getResourceBundle(Platform.getBundle(PLUGIN_ID));
		}
	    return resourceBundle;
	}
	
	/**
	 * Falls back to the key itself when the bundle is missing or has no entry, so callers always
	 * get a string.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = Activator.getDefault()
			.getResourceBundle();
		try {
			if (bundle == null)
				return key;
			String value = bundle.getString(key);
			return (value != null ? value : key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
