/*
 * Caches one ResourceBundleHelper per locale for the picker servlet resource bundle, creating it
 * on first request and reusing it afterwards.
 */
package com.ibm.lconn.core.web.picker.servlet.resources;

import com.ibm.lconn.core.util.ResourceBundleHelper;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ServletResourceHelper {
    private static Map<String, ResourceBundleHelper> bundleMap = new TreeMap<String, ResourceBundleHelper>();

    public static synchronized ResourceBundleHelper getResourceHelper(Locale locale) {
        // Keyed by locale.toString(), so locales with equal string forms share one helper;
        // synchronized keeps it to one creation per key.
        if (bundleMap.get(locale.toString()) == null) {
            ResourceBundleHelper helper =
                new ResourceBundleHelper("com.ibm.lconn.core.web.picker.servlet.resources.resources", locale);
            bundleMap.put(locale.toString(), helper);
        }
        return bundleMap.get(locale.toString());
    }
}
