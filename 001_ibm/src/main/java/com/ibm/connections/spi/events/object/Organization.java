package com.ibm.connections.spi.events.object;

/**
 * An organization by ID and name.
 */
public interface Organization {

    String getID();

    String getName();
}
