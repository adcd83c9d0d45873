package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Set;

/**
 * The interface used to gather ACL / scoping related information for
 * an event.
 */
public interface ScopeData extends EventObjectNodeSerializer{
	
	/**
	 * Person ACL entries are plain ID strings, while group ACL entries are Group objects.
	 */
	public Set<String> getPersonACL();
	public void setPersonACL(Set<String> personID);
	
	public Set<Group> getGroupACL();
	public void setGroupACL(Set<Group> groupID);
	
	public Set<Organization> getOrganizations();
	public void setOrganizations(Set<Organization> organization);
}
