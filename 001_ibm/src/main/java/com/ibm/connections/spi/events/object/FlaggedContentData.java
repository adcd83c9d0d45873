package com.ibm.connections.spi.events.object;

import java.util.Set;

/**
 * How the event's item was flagged.
 */
public interface FlaggedContentData {

    String getFlagCategory();

    int getFlaggedCount();

    Set<String> getFlaggedCategories();
}
