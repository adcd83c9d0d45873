package com.ibm.connections.spi.events.object;

/**
 * A notification recipient by external ID.
 */
public interface Recipient {

    String getExtId();
}
