package com.ibm.connections.spi.events.object;

import java.util.Set;

/**
 * The people (external IDs), groups and followers an event is aimed at.
 */
public interface TargetingData {

    Set<String> getTargetPeople();

    Set<Group> getTargetGroups();

    Set<String> getFollowers();
}
