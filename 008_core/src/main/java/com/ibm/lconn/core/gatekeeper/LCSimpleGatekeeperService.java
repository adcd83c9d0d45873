/*
 * Answers every check from the feature's own isEnabled value unless a test override is stored for
 * it. The request and user arguments are ignored.
 */
package com.ibm.lconn.core.gatekeeper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class LCSimpleGatekeeperService implements ILCGatekeeperService {

    // Map containing features that are enabled/disabled for testing purposes only
    private static Map<LCSupportedFeature, Boolean> overloadedFeatures = new HashMap<LCSupportedFeature,Boolean>();

    public boolean isEnabledGlobally(LCSupportedFeature feature)
            throws LCGatekeeperException {
        // A stored override, true or false, wins over the feature default.
        Boolean overloaded = overloadedFeatures.get(feature);
        return overloaded != null ? overloaded : feature.isEnabled();
    }

    public boolean isEnabled(LCSupportedFeature feature,
            HttpServletRequest request) throws LCGatekeeperException {
        Boolean overloaded = overloadedFeatures.get(feature);
        return overloaded != null ? overloaded : feature.isEnabled();
    }

    public boolean isEnabled(LCSupportedFeature feature,
            String userId) throws LCGatekeeperException {
        Boolean overloaded = overloadedFeatures.get(feature);
        return overloaded != null ? overloaded : feature.isEnabled();
    }

    /**
     * Overrides live in a static map shared by all instances, so they outlive a service swap in
     * LCGatekeeper.
     */
    public void setEnabled(LCSupportedFeature feature, boolean enabled) {
        overloadedFeatures.put(feature, new Boolean(enabled));
    }
}
