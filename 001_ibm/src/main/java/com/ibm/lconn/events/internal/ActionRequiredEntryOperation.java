package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectLeafSerializer;

/**
 * The Operation of an ActionRequired entity in an event, ActionRequiredForGroup and ActionRequiredForPerson are both ActionRequiredEntries
 *
 */
public interface ActionRequiredEntryOperation extends EventObjectLeafSerializer {
    
    /**
     * The ID of this operation.
     * @return  the operation ID of 'null' if there is none
     */
    public String getOperationId();
    /**
     * Mutable counterpart of the read-only operation, letting the ID and the ADD or REMOVE choice
     * be filled in after construction.
     */
    public void setOperationId(String id);
    
    /**
     * The operation for this {@code ActionRequiredForGroup}
     * @return  the operation
     */
    public EventConstants.ActionRequiredOperation getOperation();
    /**
     * The operation decides whether the entry is added or removed.
     */
    public void setOperation(EventConstants.ActionRequiredOperation operation);
    
}
