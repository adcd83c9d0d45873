package com.ibm.lconn.core.entitlement;

/**
 * Base exception class for all entitlement related exceptions
 *
 */
public class ConnectionsEntitlementException extends Exception {

    /**
     * Exception is Serializable. A fixed id keeps serialized instances readable across builds, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code ConnectionsEntitlementException} with no detail
     * message.
     */
    public ConnectionsEntitlementException() {
        super();
    }

    /**
     * Constructs an {@code ConnectionsEntitlementException} with the specified
     * detail message.
     * 
     * @param message
     *            the detail message.
     */
    public ConnectionsEntitlementException(String message) {
        super(message);
    }

    /**
     * Constructs an {@code ConnectionsEntitlementException} with the specified
     * cause.
     * 
     * @param cause
     */
    public ConnectionsEntitlementException(Throwable cause) {
        // When the cause is non-null, the detail message becomes cause.toString().
        super(cause);
    }

    /**
     * Constructs an {@code ConnectionsEntitlementException} with the specified
     * detail message and cause.
     * 
     * @param message
     *            the detail message.
     * @param cause
     */
    public ConnectionsEntitlementException(String message, Throwable cause) {
        super(message, cause);
    }
}
