package com.ibm.lconn.core.gatekeeper;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * Reports each supported feature with its enablement, either for one request or globally.
 */
public class LCGatekeeperManager {

    public static class FeatureStatus {
        private String name;
        private boolean enabled;
        private String jsName;

        public String getName() {
            return name;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getJSName() {
            return jsName;
        }
        
        public FeatureStatus(String name, boolean enabled, String jsName) {
            this.name = name;
            this.enabled = enabled;
            this.jsName = jsName;
        }
    }
    
    /**
     * Get the overall status of all features registered against the Gatekeeper.
     * 
     * @param request 
     *      If a HttpServletRequest object is supplied, the feature's enablement
     *      will be determined against the request. Otherwise the enablement will
     *      be determined globally.
     * @return
     *      A Collection of features, containing the enablement status of each.
     * @throws LCGatekeeperException 
     */
    public static Collection<FeatureStatus> getAllFeatureStatus(HttpServletRequest request) throws LCGatekeeperException {
        // One entry per enum constant, in declaration order. Here jsName may be null.
        Collection<FeatureStatus> statusEntries = new ArrayList<FeatureStatus>();
        for (LCSupportedFeature feature : LCSupportedFeature.values()) {
            String name = feature.name();
            boolean enabled;
            // A null request asks the gatekeeper for the global value instead of the per-request
            // one.
            if (request == null) {
                enabled = LCGatekeeper.isEnabledGlobally(feature);
            } else {
                enabled = LCGatekeeper.isEnabled(feature, request);
            }
            statusEntries.add(new FeatureStatus(name, enabled, feature.getJavascriptName()));
        }
        return statusEntries;
    }

    /**
     * Get the overall status of all user experience features registered
     * against the Gatekeeper.
     * 
     * The results returned from this method differ from 
     * {@link #getAllFeatureStatus} in that the FeatureStatus entries
     * returned all have a non-null value for {@link FeatureStatus} jsName.
     * 
     * @param request 
     *      If a HttpServletRequest object is supplied, the feature's enablement
     *      will be determined against the request. Otherwise the enablement will
     *      be determined globally.
     * @return
     *      A Collection of features, containing the enablement status of each.
     * @throws LCGatekeeperException 
     */
    public static Collection<FeatureStatus> getUXFeatureStatus(HttpServletRequest request) throws LCGatekeeperException {
        Collection<FeatureStatus> statusEntries = new ArrayList<FeatureStatus>();
        for (LCSupportedFeature feature : LCSupportedFeature.values()) {
            // Features with no JavaScript name are left out, so every returned entry has a jsName.
            if (feature.getJavascriptName() != null) {
                String name = feature.name();
                boolean enabled;
                if (request == null) {
                    enabled = LCGatekeeper.isEnabledGlobally(feature);
                } else {
                    enabled = LCGatekeeper.isEnabled(feature, request);
                }
                statusEntries.add(new FeatureStatus(name, enabled, feature.getJavascriptName()));
            }
        }
        return statusEntries;
    }

    /**
     * Get the Gatekeeper data version.
     * 
     * This is used to track changes to the gatekeeper data.
     * 
     * @return A number representing the data version.
     */
    public static Long getGatekeeperDataVersion() {
        // Always 1 in this code, so callers comparing versions never see a change.
        return 1L;
    }

}
