/*
 * Caches resource bundles per class loader, keyed by base name plus locale text, inside a Cache
 * object that ConfigCache builds through Initializer. getBundle asks Cache.getBundles for the
 * loader's map, loads through ApplicationCustomization on a miss, and stores the result for later
 * calls.
 */
package com.ibm.lconn.core.util.localization;

import com.ibm.lconn.core.customization.ApplicationCustomization;
import com.ibm.lconn.core.util.ConfigCache;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceBundleCache {
	private static final class Cache {
		private final ClassLoader defaultCl = ResourceBundleCache.class.getClassLoader();
		// mapping from class loader to a mapping of key to resource bundle
		private final Map<ClassLoader, Map<String, ResourceBundle>> clBundles = new ConcurrentHashMap<ClassLoader, Map<String, ResourceBundle>>();
		
		public Cache() {
		}
		
		public final Map<String, ResourceBundle> getBundles(ClassLoader cl) {
			if (cl == null) {
				cl = defaultCl;
			}
			
			Map<String, ResourceBundle> map = clBundles.get(cl);
			
			// The second lookup under the lock stops two threads that both missed from each
			// putting a map, where the later put would discard bundles already stored in the
			// first.
			if (map == null) {
				synchronized(this) {
					map = clBundles.get(cl);
					if (map == null) {
						map = new ConcurrentHashMap<String, ResourceBundle>();
						clBundles.put(cl, map);
					}
				}
			}
			
			return map;
		}
	}
	private static final class Initializer implements ConfigCache.ConfigInitializer<Cache> {
		static final Initializer INSTANCE = new Initializer();
		@Override
		public Cache newConfigObject() {
			return new Cache();
		}
	}
	
	public static final ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
		String bundleKey = getBundleKey(baseName, locale);
		
		Cache cache = ConfigCache.getConfigObj(Initializer.INSTANCE);
		Map<String, ResourceBundle> clBundles = cache.getBundles(loader);
		
		ResourceBundle bundle = clBundles.get(bundleKey);
		
		// A null loader is cached under this class's loader but loaded with the thread context
		// loader. Concurrent misses may each load, and the later put replaces the earlier one.
		if (bundle == null) {
			bundle = (loader == null) ?
					ApplicationCustomization.getInstance().getBundle(baseName, locale, Thread.currentThread().getContextClassLoader()) :
					ApplicationCustomization.getInstance().getBundle(baseName, locale, loader);
					
			clBundles.put(bundleKey, bundle);
		}
		
		return bundle;
	}
	
	public static final String getBundleKey(String baseName, Locale locale) {
		// For example, "msgs" with Locale("en","US") gives "msgs.en_US".
		return baseName + "." + locale.toString();
	}
}
