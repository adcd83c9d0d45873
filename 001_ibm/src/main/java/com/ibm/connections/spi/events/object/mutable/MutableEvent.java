package com.ibm.connections.spi.events.object.mutable;

import com.ibm.connections.spi.events.object.Event;

/**
 * The event as pre-commit handlers receive it: the content, item, moderation and correlation data
 * and the properties can be changed.
 */
public interface MutableEvent extends Event {

    MutableContentData getContentData();

    MutableItem getItem();

    MutableModerationData getModerationData();

    MutableCorrelationData getCorrelationData();

    void addProperty(String name, String value);

    void removeProperty(String name);
}
