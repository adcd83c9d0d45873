package com.ibm.connections.spi.events.object.mutable;

import com.ibm.connections.spi.events.object.Item;

/**
 * An item whose name can be changed.
 */
public interface MutableItem extends Item {

    void setName(String name);
}
