package com.ibm.connections.spi.events.object;

import java.util.Set;

/**
 * Who may see the event's item: people, groups and organizations.
 */
public interface ScopeData {

    Set<String> getPersonACL();

    Set<Group> getGroupACL();

    Set<Organization> getOrganizations();
}
