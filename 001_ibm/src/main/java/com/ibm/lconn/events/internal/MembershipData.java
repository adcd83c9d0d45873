package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Set;

/**
 * Lists members added or removed from an event associated by the source service with the container (or arbitrary groupings) of the item Not applicable for arbitrary events as all
 * membership properties will be null in this case. All arrays could be null.
 *
 */
public interface MembershipData extends EventObjectNodeSerializer {

    /**
     * Array of people associated with the receiver Container or grouping
     * @return Array of people associated with the receiver Container or grouping
     */
    public Set<Member> getPeopleAdded();
    /**
     * Each setter replaces a whole set. Any of the four may be null, and all are null for
     * arbitrary events.
     */
    public void setPeopleAdded(Set<Member> aMember);

    /**
     * Array of groups of people associated with the receiver Container or grouping
     * @return Array of groups of people associated with the receiver Container or grouping
     */
    public Set<GroupMember> getGroupsAdded();
    public void setGroupsAdded(Set<GroupMember> aGroup);

    /**
     * Array of people that have been disassociated with the receiver Container or grouping
     * @return Array of people that have been disassociated with the receiver Container or grouping
     */
    public Set<Member> getPeopleRemoved();
    /**
     * Removed sets mirror the added sets for people and groups.
     */
    public void setPeopleRemoved(Set<Member> aMember);

    /**
     * Array of groups of people that have been disassociated with the receiver Container or grouping
     * @return Array of groups of people that have been disassociated with the receiver Container or grouping
     */
    public Set<GroupMember> getGroupsRemoved();
    public void setGroupsRemoved(Set<GroupMember> aGroup);


}
