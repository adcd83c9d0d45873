/*
 * Declares node-serialized targeting: people and followers as sets of string IDs, and groups as
 * sets of Group objects, each with its own setter.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Set;

public interface TargetingData extends EventObjectNodeSerializer {

	public Set<String> getTargetPeople();
	public void setTargetPeople(Set<String> personID);
	
	public Set<Group> getTargetGroups();
	public void setTargetGroups(Set<Group> groupID);
	
	public Set<String> getFollowers();
	public void setFollowers(Set<String> personId);
}
