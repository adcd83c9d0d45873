package com.ibm.lconn.core.file;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of named temp file managers.
 */
public final class LCTempFileManagerFactory {

    public static final String DEFAULT_INSTANCE = "default";

    private static final Map<String, LCTempFileManager> instances =
        new ConcurrentHashMap<String, LCTempFileManager>();

    public final static LCTempFileManager getInstance(String name) {
        // Returns null for a name that was never registered.
        return instances.get(name);
    }

    public final static LCTempFileManager getInstance() {
        return getInstance(DEFAULT_INSTANCE);
    }

    /**
     * Synchronized so replacing and stopping a manager happen together for each name. The replaced
     * manager's stop deletes its whole epoch root, including files of a new manager that shares
     * that root.
     */
    public final static synchronized void registerInstance(String name, LCTempFileManager manager) {
        LCTempFileManager prevManagerInst = instances.put(name, manager);
        // if we replaced a manager we'll need to stop its clean up process
        if(prevManagerInst != null) {
            prevManagerInst.stopCleanupDaemon();
        }
    }

}
