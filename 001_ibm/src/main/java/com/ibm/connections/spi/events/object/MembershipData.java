package com.ibm.connections.spi.events.object;

import java.util.Set;

/**
 * People and groups added to or removed from the event's container.
 */
public interface MembershipData {

    Set<Member> getPeopleAdded();

    Set<Member> getPeopleRemoved();

    Set<GroupMember> getGroupsAdded();

    Set<GroupMember> getGroupsRemoved();
}
