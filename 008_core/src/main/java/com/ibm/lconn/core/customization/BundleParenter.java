/*
 * A ResourceBundle that serves values from an override bundle and falls back to a parent bundle
 * for keys the override lacks. Lookups rely on ResourceBundle.getObject: handleGetObject answers
 * only from the override and returns null, so the standard parent chain is consulted. getKeys
 * merges both key sets, listing override keys first and then the parent keys not already seen.
 */
package com.ibm.lconn.core.customization;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;

public class BundleParenter extends ResourceBundle {
    private static class EmptyEnumeration < T > implements Enumeration < T > {
        /* (non-Javadoc)
         * @see java.util.Enumeration#hasMoreElements()
         */
        public boolean hasMoreElements() {
            return false;
        }

        /* (non-Javadoc)
         * @see java.util.Enumeration#nextElement()
         */
        public T nextElement() {
            throw new NoSuchElementException();
        }
    }
    
    /**
     * getKeys returns this whenever the parent is null, even if an override is set.
     */
    private static final Enumeration < String > EMPTY = new EmptyEnumeration < String > ();
    
    private ResourceBundle override;

    /**
     * Enumerates base fully while remembering each element in a set, then enumerates the second
     * source and skips anything already seen; next holds one element fetched ahead by
     * hasMoreElements.
     */
    private static class DoubleEnumeration < T > implements Enumeration < T > {
        Set<T> set;
        Enumeration<T> base;
        Enumeration<T> enumeration;
        DoubleEnumeration(Enumeration <T> base, Enumeration<T> enumeration) {
            this.base = base;
            this.enumeration = enumeration;
        }
        
        T next=null;
        
        /**
         * @see java.util.Enumeration#hasMoreElements()
         */
        public boolean hasMoreElements() {
            if (next==null) {
                if (base.hasMoreElements()) {
                    next = base.nextElement();
                    if (set==null) {
                        set = new HashSet < T > ();
                    }
                    set.add(next);
                }
                else
                if (enumeration!=null) {
                    // Loops because duplicates are discarded: with base {a,b} and enumeration
                    // {b,c}, the b from enumeration is dropped and c is returned, giving a, b, c.
                    while (next == null && enumeration.hasMoreElements()) {
                        next = enumeration.nextElement();
                        if (set != null && set.contains(next)) {
                            next = null;
                        }
                    }
                }
            }
            return next!=null;
        }

        /**
         * @see java.util.Enumeration#nextElement()
         */
        public T nextElement() {
            // Calling hasMoreElements fetches the element if needed; clearing next lets the
            // following call advance.
            if (hasMoreElements()) {
                T next = this.next;
                this.next = null;
                return next;
            }
            else {
                throw new NoSuchElementException();
            }
        }
    }
    
    public BundleParenter(ResourceBundle override, ResourceBundle bundle) {
        this.override = override;
        setParent(bundle);
    }
    
    /**
     * @see java.util.ResourceBundle#getKeys()
     */
    public Enumeration<String> getKeys() {
        if (parent != null) {
            if (override==null) {
                return parent.getKeys();
            }
            else {
                return new DoubleEnumeration < String > (override.getKeys(), parent.getKeys());
            }
        }
        return EMPTY;
    }

    /**
     * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
     */
    protected Object handleGetObject(String key) {
        if (override == null) {
            return null;
        }
        try {
            // A key missing from the override yields null, so ResourceBundle.getObject goes on to
            // the parent.
            return override.getObject(key);
        }
        catch (MissingResourceException ignore) { }
        return null;
    }
}
