package com.ibm.connections.spi.events.object;

/**
 * The application that raised the event and its service URLs.
 */
public interface Source {

    String getName();

    boolean isHTTPEnabled();

    String getSourceHTTPURL();

    boolean isHTTPSEnabled();

    String getSourceHTTPSURL();
}
