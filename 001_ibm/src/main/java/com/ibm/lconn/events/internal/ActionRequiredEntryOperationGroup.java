package com.ibm.lconn.events.internal;

/**
 * Repesret a community to add or remove an action required for from
 *
 */
public interface ActionRequiredEntryOperationGroup extends ActionRequiredEntryOperation {
    
    /**
     * Returns the target group for this {@code ActionRequiredForGroup}.
     * @return the target group
     */
    public GroupMember getTargetGroup();
    /**
     * Sets the group that this ADD or REMOVE applies to.
     */
    public void setTargetGroup(GroupMember group);

}
