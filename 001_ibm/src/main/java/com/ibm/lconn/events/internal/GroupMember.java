package com.ibm.lconn.events.internal;

/**
 * An EventGroup in addition can apply for a role and community permission
 *
 */
public interface GroupMember extends Group {

    /**
     * Adds a community role and a role to a group reference.
     */
    public EventConstants.CommunityRole getCommunityRole();
    public void setCommunityRole(EventConstants.CommunityRole role);

    public EventConstants.Role getRole();
    public void setRole(EventConstants.Role role);

}
