package com.ibm.connections.spi.events.object;

/**
 * A person added to or removed from a container, with a role.
 */
public interface Member {

    public enum Role {OWNER, READER, EDITOR, CONTRIBUTOR, MANAGER, UNSET}

    String getExtID();

    Role getRole();
}
