package com.ibm.lconn.core.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A {@link Map} wrapper that allows concurrent access to objects in the
 * map. This class opts for higher read access concurrency rather than minimized
 * locking and better write concurrency
 * <p/>
 * Remove methods are not supported, Iterators are not supported.
 */

public class RWHashMap<K,V> {
    private final Map<K,V> map = new HashMap<K,V>();
    /**
     * Holds toString() of every value put. Only clear() removes entries, so a value that was
     * overwritten under its key is still reported.
     */
    private final Set<String> stringValues = new HashSet<String>();
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();
    private int maxSize = -1; // infinite
    
    public RWHashMap()
    {}
    
    /**
     * Create a simple concurrent map. Puts are ignored once the map holds
     * maximumSize entries; a negative value means no limit.
     * @param maximumSize
     */
    public RWHashMap(int maximumSize) {
    	maxSize = maximumSize;
    }
    
    public V get(K key) {
    	// Reads share the lock and run together. A put or clear waits until all of them finish.
    	readLock.lock();
    	try {
    		return map.get(key);
    	} finally {
    		readLock.unlock();
    	}
    }
    
    public boolean containsKey(Object key) {
    	readLock.lock();
    	try {
    		return map.containsKey(key);
    	} finally {
    		readLock.unlock();
    	}
    }
    
    public boolean containsValue(Object value) {
    	readLock.lock();
    	try {
    		return map.containsValue(value);
    	} finally {
    		readLock.unlock();
    	}
    }
    
    public boolean containsValueAsString(String value) {
    	readLock.lock();
    	try {
    		return stringValues.contains(value);
    	} finally {
    		readLock.unlock();
    	}
    }
    
    public V remove(K key) {
        throw new UnsupportedOperationException("Remove operation is not supported");
    }
    
    public V put(K key, V value) {
    	writeLock.lock();
    	try {
            // Once full, nothing is stored, even for a key already present, and null is returned.
            // A limit of 0 stores nothing.
            if (maxSize >= 0 && map.size() >= maxSize) {
                // enforcing the max size
                return null;
            }
    		// A null value is recorded as null, so containsValueAsString(null) then returns true.
    		stringValues.add(value == null ? null : value.toString());
    		return map.put(key, value);
    	} finally {
    		writeLock.unlock();
    	}
    }
    
    public void clear() {
    	writeLock.lock();
    	try {
    		stringValues.clear();
    		map.clear();
    	} finally {
    		writeLock.unlock();
    	}
    }
}
