/*
 * Maps each known event source to an application record holding a name, HTTP and HTTPS URLs with
 * their enabled flags, and a file-store directory, all taken from the platform configuration
 * helper. A fixed table links sources to component names. On the first lookup, init builds and
 * caches one record for each component the configuration reports as installed. All state is static
 * and shared, and setConfigHelper clears the init flag so the next lookup rebuilds the records
 * with the new helper.
 */
package com.ibm.lconn.events.internal.utils;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.config.EventConfigParser;
import com.ibm.lconn.events.internal.config.EventDataStoreSettings;
import com.ibm.lconn.events.internal.config.EventHandlerConfigException;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SourceHelper {

    private static String CLASS_NAME = SourceHelper.class.getName();

    private static Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(
            SourceHelper.class);

    /**
     * Filled once in the static block and never changed. These names are matched against the
     * installed components, so BOOKMARKS is looked up as "dogear".
     */
    private static HashMap<EventConstants.Source, String> sourceMap = new HashMap<EventConstants.Source, String>();

    /**
     * Filled by init. A source whose component is not installed never gets an entry here.
     */
    private static HashMap<EventConstants.Source, Application> apps = new HashMap<EventConstants.Source, Application>();

    private static VenturaConfigurationHelper configHelper = null;

    /**
     * False until init completes; setConfigHelper sets it back to false.
     */
    private static boolean init = false;

    static {

        // Add internal mapping of LC Component IDs <-> Source Name.

        sourceMap.put(EventConstants.Source.ACTIVITIES, "activities"); // Activities
        sourceMap.put(EventConstants.Source.BLOGS, "blogs"); // Blogs
        sourceMap.put(EventConstants.Source.COMMUNITIES, "communities"); // Communities
        sourceMap.put(EventConstants.Source.FILES, "files"); // Files
        sourceMap.put(EventConstants.Source.BOOKMARKS, "dogear"); // Dogear
        sourceMap.put(EventConstants.Source.WIKIS, "wikis"); // Wikis
        sourceMap.put(EventConstants.Source.HOMEPAGE, "homepage"); // Homepage
        sourceMap.put(EventConstants.Source.SEARCH, "search"); // Search
        sourceMap.put(EventConstants.Source.PROFILES, "profiles"); // Profiles
        sourceMap.put(EventConstants.Source.FORUMS, "forums"); // Forums
        sourceMap.put(EventConstants.Source.NEWS, "news"); // News

    }

    /**
     * application contains all the necessary information for constructing the
     * url.
     */
    public static class Application {
        private String name = null;

        private String httpURL = null;

        private String httpsURL = null;

        private boolean isHTTPEnabled = false;

        private boolean isHTTPSEnabled = false;

        private String fileStoreBaseLocation = null;

        /**
         * Protected, so records are built by this class during init and not by outside callers.
         */
        protected Application(String name, String httpURL, String httpsURL,
                boolean isHTTPEnabled, boolean isHTTPSEnabled,
                String fileStoreBaseLocation) {
            this.name = name;
            this.httpURL = httpURL;
            this.httpsURL = httpsURL;
            this.isHTTPEnabled = isHTTPEnabled;
            this.isHTTPSEnabled = isHTTPSEnabled;
            this.fileStoreBaseLocation = fileStoreBaseLocation;
        }

        public String getName() {
            return name;
        }

        public String getHTTPURL() {
            return httpURL;
        }

        public String getHTTPSURL() {
            return httpsURL;
        }

        public boolean isHTTPEnabled() {
            return isHTTPEnabled;
        }

        public boolean isHTTPSEnabled() {
            return isHTTPSEnabled;
        }

        public String getFileStoreBaseLocation() {
            return fileStoreBaseLocation;
        }
    }

    /**
     * Resets initialization, so the next getApplication call runs init() with this helper.
     */
    public static void setConfigHelper(VenturaConfigurationHelper configHelper) {
        SourceHelper.configHelper = configHelper;
        // The apps cache is not cleared. A source whose component is no longer installed keeps its
        // old record after the rebuild.
        init = false;
    }

    public static Application getApplication(EventConstants.Source s) {
        // The first call, and the first call after setConfigHelper, builds the cache. Later calls
        // are plain map lookups that return null for an unmapped or uninstalled source.
        if (!init)
            init();

        return apps.get(s);
    }

    private static void init() {

        // When no helper was injected, the factory instance is stored and reused by later
        // rebuilds.
        if (configHelper == null)
            configHelper = VenturaConfigurationHelper.Factory.getInstance();

        // first, get the list of installed components so we can match our
        // mappings to them
        Collection ct = configHelper.getInstalledComponents();

        Set<EventConstants.Source> keys = sourceMap.keySet();
        Iterator<EventConstants.Source> iter = keys.iterator();

        while (iter.hasNext()) {
            EventConstants.Source thisSource = iter.next();
            String thisApp = sourceMap.get(thisSource);

            // loop through to see if we find a match
            if (ct.contains(thisApp)) {
                // we found an installed component
                VenturaConfigurationHelper.ComponentEntry temp = configHelper
                        .getComponentConfig(thisApp);
                // now create/store the app object
                URL httpURL = temp.getServiceUrl();
                String httpURLString = null;
                // Either URL may be absent. Its string then stays null, and the matching
                // Application getter returns null.
                if (httpURL != null)
                    httpURLString = httpURL.toExternalForm();
                URL httpsURL = temp.getSecureServiceUrl();
                String httpsURLString = null;
                if (httpsURL != null)
                    httpsURLString = httpsURL.toExternalForm();

                String baseLocation = null;

                // A settings failure is logged and leaves baseLocation null, as do null settings.
                // The application is still recorded, just without a file-store location.
                try {
                    EventDataStoreSettings settings = EventConfigParser
                            .getEventDataStoreSettings();
                    if (settings != null)
                        baseLocation = settings.getContentDir(thisApp);
                } catch (EventHandlerConfigException e) {
                    if (LOGGER.isLoggable(Level.SEVERE)) {
                        String error = bundle.getString(
                                "error.load.filestore.config", thisApp);
                        LOGGER.logp(Level.SEVERE, CLASS_NAME, "init", error, e);
                    }
                }

                // The enabled flags are copied straight from the component entry, independent of
                // whether the matching URL is null.
                Application a = new Application(temp.getName(), httpURLString,
                        httpsURLString, temp.isUrlEnabled(),
                        temp.isSecureUrlEnabled(), baseLocation);

                apps.put(thisSource, a);

            }

        }

        // This is set only after the loop finishes. If an exception escapes earlier, init stays
        // false and the next getApplication call runs the whole build again.
        init = true;
    }

}
