package com.ibm.connections.spi.events.object;

/**
 * Action-required operation aimed at a group rather than a single person.
 */
public interface ActionRequiredEntryOperationGroup extends ActionRequiredEntryOperation {
    
    /**
     * Returns the target group for this {@code ActionRequiredForGroup}.
     * @return the target group
     */
    public GroupMember getTargetGroup();

}
