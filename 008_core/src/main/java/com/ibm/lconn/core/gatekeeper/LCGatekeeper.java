/*
 * Static entry point that forwards every feature check to one shared gatekeeper service. On first
 * use it tries to load a named implementation class through this class's loader and create it. If
 * that fails, or the class does not implement the service interface, it falls back to the simple
 * service. Test code can force the simple service in place and override single features.
 */
package com.ibm.lconn.core.gatekeeper;

import javax.servlet.http.HttpServletRequest;

public class LCGatekeeper {

    private LCGatekeeper() {
    }

    private static String GATEKEEPER_CLASS = "com.ibm.connections.highway.gatekeeper.HighwayGatekeeperImpl";

    // Lazily loads the configured gatekeeper, falling back to the simple one
    private static class GateKeeperHolder {
        static ILCGatekeeperService gateKeeperService = null;
        public static ILCGatekeeperService getGateKeeperService() throws LCGatekeeperException {
            if (gateKeeperService == null) {
                try {
                    Class<?> gkc = LCGatekeeper.class.getClassLoader().loadClass(GATEKEEPER_CLASS);
                    if (ILCGatekeeperService.class.isAssignableFrom(gkc)) {
                        gateKeeperService = (ILCGatekeeperService) gkc.newInstance();
                    }
                } catch (Exception e) {
                    // Any loading or creation error is printed and swallowed, leaving the field
                    // null so the fallback below applies. After the fallback the field is set, so
                    // loading is not retried.
                    e.printStackTrace();
                } 
            }
            if (gateKeeperService == null) {
                gateKeeperService = new LCSimpleGatekeeperService();
            }
            return gateKeeperService;
        }
    }

    private static ILCGatekeeperService getGateKeeperService() throws LCGatekeeperException {
        return GateKeeperHolder.getGateKeeperService();
    }

    public static boolean isEnabledGlobally(LCSupportedFeature feature) throws LCGatekeeperException {
        return getGateKeeperService().isEnabledGlobally(feature);
    }

    public static boolean isEnabled(LCSupportedFeature feature, HttpServletRequest request) throws LCGatekeeperException {
        return getGateKeeperService().isEnabled(feature, request);
    }

    public static boolean isEnabled(LCSupportedFeature feature, String userId) throws LCGatekeeperException {
        return getGateKeeperService().isEnabled(feature, userId);
    }

    // This is only for the tests, make it return the corresponding values, even if so configured otherwise
    public static void setEnabledForTestPurposes(LCSupportedFeature feature, boolean enabled) {
        // setupTestMode runs first so the cast below always finds a simple service.
        setupTestMode();
        ((LCSimpleGatekeeperService)(GateKeeperHolder.gateKeeperService)).setEnabled(feature, enabled);
    }
    
    public static void setupTestMode() {
        //Ensure we only have the simple gatekeeper service if we're in test mode 
        if (GateKeeperHolder.gateKeeperService == null || !(LCSimpleGatekeeperService.class.isAssignableFrom(GateKeeperHolder.gateKeeperService.getClass()))) {
            GateKeeperHolder.gateKeeperService = new LCSimpleGatekeeperService();
        }
    }

}
