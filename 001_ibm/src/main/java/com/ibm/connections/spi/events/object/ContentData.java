package com.ibm.connections.spi.events.object;

import java.util.Set;

/**
 * The content of the event's item or container, with its type, language and tags.
 */
public interface ContentData {

    public enum ContentType {HTML, TEXT, NONE}

    String getContent();

    ContentType getContentType();

    String getContentLanguage();

    Set<String> getTags();
}
