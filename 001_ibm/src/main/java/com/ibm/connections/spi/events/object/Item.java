/*
 * Read-only accessors for the event's item: its ID, name, HTML and Atom paths, external URL,
 * content and type, summary and file URL.
 */
package com.ibm.connections.spi.events.object;

/**
 * The item the event is about.
 */
public interface Item {

    String getID();

    String getName();

    String getHTMLPath();

    String getAtomPath();

    String getExternalItemURL();

    String getContent();

    ContentData.ContentType getContentType();

    String getSummary();

    String getFileUrl();
}
