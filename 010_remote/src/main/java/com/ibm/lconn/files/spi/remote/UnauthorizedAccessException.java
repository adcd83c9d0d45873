/*
 * Message-only subtype of RemoteServiceException; catching the parent type also catches this.
 */
package com.ibm.lconn.files.spi.remote;

public class UnauthorizedAccessException extends RemoteServiceException {

    public UnauthorizedAccessException(String message) {
        super(message);
    }

}
