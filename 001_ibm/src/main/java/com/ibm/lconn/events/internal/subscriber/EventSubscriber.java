package com.ibm.lconn.events.internal.subscriber;

import com.ibm.lconn.events.internal.Event;

/**
 * Implementations of this interface are "targets" for published events.
 */
public interface EventSubscriber {
    /**
     * Called with each published event that is delivered to this subscriber.
     */
    void consumeEvent(Event msg);
}
