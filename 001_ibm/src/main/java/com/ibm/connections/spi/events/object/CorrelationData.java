package com.ibm.connections.spi.events.object;

/**
 * The item the event's item relates to (for example the entry a comment belongs to).
 */
public interface CorrelationData {

    String getCorrelationItemUUID();

    String getCorrelationItemName();

    String getCorrelationItemHTMLPath();

    String getCorrelationItemAtomPath();

    String getCorrelationItemContent();

    ContentData.ContentType getCorrelationItemContentType();

    String getCorrelationItemContentLanguage();

    String getCorrelationItemSummary();

    String getCorrelationItemFileUrl();
}
