package com.ibm.lconn.events.internal.config;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Class to manage event data store settings.
 *
 */
public class EventDataStoreSettings {

    /** Our class name for logger */
     private static final String CLASS_NAME = EventDataStoreSettings.class.getName();

    /** An instance of Logger for issuing messages */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    /** event data store settings */
    private String eventDataStoreRootDir;
    private int timeToKeep;
    /**
     * The only constructor always overwrites this initial value.
     */
    private boolean isEnabled = true;
    
    /* Content store details */
    public static class EventDataStore {
        /**
         * The source is also the key under which this store is held in dataStores.
         */
        public EventDataStore(String source, String contentDir) {
            this.source = source;
            this.contentDir = contentDir;
        }

        private String source = null;
        private String contentDir = null;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getContentDir() {
            return contentDir;
        }

        public void setContentDir(String contentDir) {
            this.contentDir = contentDir;
        }
    }
    
    /**
     * 
     * @param eventDataStoreRootDir
     * @param timeToKeep
     * @param isEnabled
     */
    public EventDataStoreSettings(String eventDataStoreRootDir, int timeToKeep, boolean isEnabled) {
        this.eventDataStoreRootDir = eventDataStoreRootDir;
        // Stored as given; the value is not checked and may be 0 or negative.
        this.timeToKeep = timeToKeep;
        this.isEnabled = isEnabled;
    }

    public String getEventDataStoreRootDir() {
        return eventDataStoreRootDir;
    }    

    public int getTimeToKeep() {
        return timeToKeep;
    }    

    public boolean isEnabled() {
        return isEnabled;
    }
    
	/**
	 * Return the per subscription content directory
	 * 
     * @param source parameter to this method,
     * 
	 * @return String content directory configured for this source, or null
	 *         if none is configured
	 */
    public String getContentDir(String source) {
        // Returns null for an unknown source and for a null source, since null keys are never
        // stored.
        EventDataStore eds = (EventDataStore)dataStores.get(source);
        String contentDir = null;
        
        if (eds != null) {
            contentDir = eds.getContentDir();
        }
        
        return contentDir;
    }

    // ContentSource specific event data store
    // one content store per subscription source
	Map<String, EventDataStore> dataStores = new HashMap<String, EventDataStore>();
	
    /**
     * Add new content store details
     * @param source
     * @param contentDir
     */
    public void addContentStore(String source, String contentDir) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "addContentStore", new Object[] { source, contentDir });
        }
        
        // Entries with a null source or directory are dropped without a log entry, so
        // getContentDir returns null for that source.
        if (source == null || contentDir == null) {
            return;
        }
        
        EventDataStore cs = new EventDataStore(source, contentDir);
        
        // A later store for the same source replaces the earlier one.
        dataStores.put(source, cs);
        
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "addContentStore");
        }
    }
}
