package com.ibm.connections.spi.events.object.mutable;

import com.ibm.connections.spi.events.object.CorrelationData;

/**
 * Correlation data whose item name can be changed.
 */
public interface MutableCorrelationData extends CorrelationData {

    void setCorrelationItemName(String name);
}
