/*
 * Message-only subtype of RemoteServiceException, so handlers of the parent catch it.
 */
package com.ibm.lconn.files.spi.remote;

public class ResourceUnavailableException extends RemoteServiceException {

    public ResourceUnavailableException(String message) {
        super(message);
    }

}
