package com.ibm.connections.spi.events.object;

/**
 * Read-only view of one action-required change, either ADD or REMOVE, with an optional operation
 * ID.
 */
public interface ActionRequiredEntryOperation {
    
    public enum ActionRequiredOperation {
        ADD,
        REMOVE
    }
    
    /**
     * The ID of this operation.
     * @return  the operation ID of 'null' if there is none
     */
    public String getOperationId();
    
    
    /**
     * The operation for this {@code ActionRequiredForGroup}
     * @return  the operation
     */
    public ActionRequiredOperation getOperation();


}
