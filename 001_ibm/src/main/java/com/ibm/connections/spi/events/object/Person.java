package com.ibm.connections.spi.events.object;

/**
 * The actor of an event.
 */
public interface Person {

    String getExtID();

    String getDisplayName();

    String getEmailAddress();
}
