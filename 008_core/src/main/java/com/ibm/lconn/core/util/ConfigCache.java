package com.ibm.lconn.core.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides caching of static "extended" configuration objects.  
 * 
 * This cache holds a single object per "equality" so would not be suited to 
 * cases where an object varies with some inputs.
 */
public final class ConfigCache {

    private ConfigCache() {}

    /**
     * Get an initialized object, which will be created if necessary
     * @param initializer initializer for the object
     * @return the initialized object.  May not be null.  May create a 
     * RuntimeException if the initialization fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfigObj(ConfigInitializer<T> initializer) {
        Object o = cache.get(initializer);
        if(o == null) {
            // ConcurrentHashMap rejects null values, so a null result here makes put throw a
            // NullPointerException; this is why initializers must not return null.
            o = initializer.newConfigObject();
            cache.put(initializer, o);
        }
        return (T)o;
    }
    
    /**
     * Flush the config cache.  This may affect objects created with
     * ConfigHolders, but cannot cause concurrency or other ill-effects.
     */
    public static void flush() {
    	// After clearing, the next getConfigObj call for any initializer builds a fresh object.
    	// Objects already returned to callers are not touched.
    	cache.clear();
    }
    
    /**
     * Keys are matched by the initializer's equals/hashCode. An initializer that does not override
     * them matches only itself.
     */
    private static final ConcurrentHashMap<ConfigInitializer<?>, Object> cache =
        new ConcurrentHashMap<ConfigInitializer<?>, Object>();
    
    /**
     * Cached object initializer.
     *
     * @param <T> Type of the cached object
     */
    public static interface ConfigInitializer<T> {

        /**
         * This method should create a new instance, and must not return null.
         */
        public T newConfigObject();
        
        /**
         * Equals/hashcode are used to decide whether two initializers correspond 
         * to the same cached object.
         */
        public boolean equals(Object other);
        
        public int hashCode();
    }
}
