package com.ibm.lconn.files.spi.remote;

/**
 * Appears when the remote's registered user is not available.
 */
public class RemoteUserNotAvailableException extends RemoteServiceException {
    /**
     * Passes the message on to RemoteServiceException; no cause is taken here.
     */
    public RemoteUserNotAvailableException(String message) {
        super(message);
    }
}
