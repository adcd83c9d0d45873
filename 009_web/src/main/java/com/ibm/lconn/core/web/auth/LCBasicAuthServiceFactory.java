package com.ibm.lconn.core.web.auth;

/**
 * A factory for returning the correct Basic Authentication service depending on the environment.
 */

public interface LCBasicAuthServiceFactory {
    /**
     * One shared factory, created when this interface is initialized.
     */
    LCBasicAuthServiceFactory INSTANCE = new LCBasicAuthServiceFactoryImpl();

    LCBasicAuthService getAuthService();
}
