/*
 * Picks the Basic Authentication service once, when the class is initialized, and hands that same
 * object to every caller.
 */
package com.ibm.lconn.core.web.auth;

import com.ibm.lconn.core.util.EnvironmentType;
import com.ibm.lconn.core.web.auth.tcimpl.TcLCBasicAuthServiceImpl;
import com.ibm.lconn.core.web.auth.wasimpl.WasLCBasicAuthServiceImpl;

public class LCBasicAuthServiceFactoryImpl implements LCBasicAuthServiceFactory {

    /**
     * Assigned only in the static block below, so every call of getAuthService returns the same
     * instance.
     */
    private static LCBasicAuthService INSTANCE;

    // WebSphere gets its own implementation, every other environment the generic one
    static {
        // Only the WEBSPHERE environment type selects the WebSphere service; any other type gets
        // the other one.
        if (EnvironmentType.WEBSPHERE == EnvironmentType.getType()) {
            INSTANCE = new WasLCBasicAuthServiceImpl();
        } else {
            INSTANCE = new TcLCBasicAuthServiceImpl();
        }
    }

    public LCBasicAuthService getAuthService() {
        return INSTANCE;
    }
}
