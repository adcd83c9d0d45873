/*
 * Exposes an event's action-required entries, split into per-person and per-group add or remove
 * operations.
 */
package com.ibm.connections.spi.events.object;

import java.util.Set;

public interface ActivityStreamData {

    public Set<ActionRequiredEntryOperationPerson> getActionRequiredForPeople();
    
    public Set<ActionRequiredEntryOperationGroup> getActionRequiredForGroups();
}
