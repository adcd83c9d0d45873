package com.ibm.connections.spi.events.object;

/**
 * A group with a role and a community role.
 */
public interface GroupMember extends Group {

    public enum CommunityRole {ALL, OWNERS, MEMBERS}

    Member.Role getRole();

    CommunityRole getCommunityRole();
}
