package com.ibm.lconn.files.spi.remote;

/**
 * Appears when the registered user does not exist on the remote.
 */
public class RemoteUserNotExistException extends RemoteServiceException {
    /**
     * Only a message is passed to RemoteServiceException; no cause is taken.
     */
    public RemoteUserNotExistException(String message) {
        super(message);
    }
}
