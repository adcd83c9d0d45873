package com.ibm.lconn.core.util;

/**
 * Supports initialization which is resilient to configuration property reloading.
 * 
 * The held object is created lazily through {@link #newInstance()} and kept in the
 * {@link ConfigCache}; after the cache is flushed, the next call to {@link #get()}
 * creates a new object.
 *
 *@param <T> The class of the object being initialized and held by a ConfigHolder.
 */
public abstract class ConfigHolder<T> {
    /**
     * This anonymous initializer keeps Object's identity equals/hashCode. Each ConfigHolder
     * instance therefore owns its own cache entry, and two holders never share an object.
     */
    private ConfigCache.ConfigInitializer<T> initializer = new ConfigCache.ConfigInitializer<T>() {
        public T newConfigObject() {
            try {
                return newInstance();
            } catch(RuntimeException x) {
                throw x;
            } catch(Exception x) {
                throw new RuntimeException(x);
            }
        }
    };
    protected ConfigHolder() {}
    
    /**
     * Get an initialized object, which will be created if necessary
     * @return the initialized object.  May not be null.  May create a 
     * RuntimeException if the initialization fails.
     */
    public T get() {
        return ConfigCache.getConfigObj(initializer);
    }
    
	/**
	 * Must be defined by subclasses.
	 * @return newly initialized configuration object
	 * @throws Exception
	 */
	protected abstract T newInstance() throws Exception;

}
