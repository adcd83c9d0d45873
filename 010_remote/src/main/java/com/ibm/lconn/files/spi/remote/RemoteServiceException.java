/*
 * Checked exception with a message, declared by every DocumentService method.
 */
package com.ibm.lconn.files.spi.remote;

public class RemoteServiceException extends Exception {
    public RemoteServiceException(String message) {
        super(message);
    }
}
