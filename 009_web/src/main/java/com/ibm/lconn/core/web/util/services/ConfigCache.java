package com.ibm.lconn.core.web.util.services;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper interface to generically hold and reuse generated configuration data
 * <p>
 * ConfigCaches are meant to hold artifacts generated from the operating configuration.
 * <p>
 * This class is implemented as a static method (<code>getConfigObj</code>) on a private generic object (<code>cache</code>)
 * <p>
 * Callers who need to use this class should obtain their artifact using the static method above,
 * and instantiate their artifact inside an implementation of the <code>ConfigInitializer</code> interface (see below)
 *
 */
public final class ConfigCache {
	
	private ConfigCache () {
		/* no external callers should need to hold a reference to this object */
	}

	/*
	 * Generic configuration object holder.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getConfigObj (
		ConfigInitializer<T> configInitializer) {

		// The initializer itself is the key, so its equals and hashCode decide which calls share
		// an artifact. Equal initializers get one cached value.
		T
			value = (T)cache.get(configInitializer);
			
		if(value == null){
			value = configInitializer.newConfigObject();
			// If newConfigObject returns null, this put throws NullPointerException, because
			// ConcurrentHashMap rejects null values.
			cache.put(configInitializer, value);
		}
	
		return value;
	}
	
	
	/**
	 * flush the entire configobject cache.
	 */
	public static void flush () {
		// After a flush, the next getConfigObj call for each initializer builds its artifact
		// again.
		cache.clear();
	}
	
	public static interface ConfigInitializer<T> {
		public abstract T newConfigObject ();
		public abstract boolean equals (Object other);
		public abstract int hashCode ();
	}
	
	private static final ConcurrentHashMap<ConfigInitializer<?>, Object>
		cache			= new ConcurrentHashMap<ConfigInitializer<?>, Object>();
}
