package com.ibm.lconn.core.web.javascript;

import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Build JSON data in code.
 * 
 */
public abstract class AbstractStringBundle {

    /**
     * The size of the expected list of strings from this bundle. Preset to 100.
     */
    protected int	expectedStrings	= 100;

    /**
     * Create a serializer paired with this bundle. The default implementation
     * returns a {@link BundleSerializer} built from {@link #generateKeys()}.
     * 
     * @return A serializer for the keys of this bundle
     */
    public BundleSerializer createSerializer() {
        // The serializer holds only the key list and no bundle, so values must be supplied to
        // write.
        return new BundleSerializer(generateKeys());
    }

    /**
     * Generate the list of keys contained within this string bundle. The list
     * of keys will be sorted by the {@link BundleSerializer}. Bundles from
     * which to extract keys is taken from the English locale. The default
     * implementation calls {@link #include(String)} and {@link #exclude(String)}
     * to determine membership in the bundle.
     * 
     * @return A list of keys used with this string bundle
     */
    protected List<String> generateKeys() {
        // Keys always come from the English bundle, whatever locale is later served, so a key
        // absent from English is never written for any locale.
        final ResourceBundle bundle = getBundle(ULocale.ENGLISH);
        // expectedStrings is only the initial capacity; more keys simply grow the list.
        final List<String> keys = new ArrayList<String>(this.expectedStrings);
        for (Enumeration<String> e = bundle.getKeys(); e.hasMoreElements();) {
            final String key = e.nextElement();
            // exclude is only consulted for keys that include accepted; a key is kept only when
            // include is true and exclude is false.
            if (this.include(key) && !this.exclude(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Get the resource bundle associated with the specified locale.
     * 
     * @param locale
     *            The locale from which to find the correct subclass of the
     *            bundle
     * @return The matching resource bundle
     * @throws MissingResourceException
     *             If the resource bundle cannot be found for the specified
     *             locale
     */
    public abstract ResourceBundle getBundle(final ULocale locale);

    /**
     * Check if a key is included. Use {@link #exclude(String)} to indicate that
     * a key should be removed from the set of generated keys.
     * <p>
     * The default implementation returns <code>true</code>.
     * </p>
     * 
     * @param key
     * @return <code>true</code> if the key should be included
     */
    protected boolean include(final String key) {
        return true;
    }

    /**
     * Check if a key is included. The default implementation always returns
     * <code>false</code>. {@link #include(String)} will be called before
     * this function is called so this function determines if a key that has
     * been selected to be included should in fact be excluded.
     * 
     * @param key
     * @return <code>true</code> if the key should be excluded, otherwise
     *         <code>false</code>
     */
    protected boolean exclude(final String key) {
        return false;
    }
}
