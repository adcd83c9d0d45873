package com.ibm.connections.spi.events.object;

/**
 * The container of the event's item; getID gives the container UUID.
 */
public interface Container {

    String getID();

    String getName();

    String getHTMLPath();

    String getAtomPath();

    Organization getOwningOrganization();
}
