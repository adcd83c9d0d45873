package com.ibm.connections.spi.events.object;

/**
 * A group; for LDAP groups the ID is the external ID, for communities the community UUID.
 */
public interface Group {

    public enum GroupType {LDAP, COMMUNITY, PUBLIC, READER_ROLE, PERSON_ROLE, EVERYONE_ROLE}

    String getGroupID();

    GroupType getGroupType();
}
