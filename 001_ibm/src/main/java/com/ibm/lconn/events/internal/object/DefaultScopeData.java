/*
 * Holds the access lists of an event's scope: person ids, groups and organizations. It converts
 * them to and from three map entries whose values are JSON sets made by the inherited
 * JSONAwareEventObject helpers. Groups and organizations are read back as DefaultGroup and
 * DefaultOrganization leaves. Each getter stores an empty HashSet in place of a null field, so
 * callers can add to the returned set directly.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.Group;
import com.ibm.lconn.events.internal.Organization;
import com.ibm.lconn.events.internal.ScopeData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultScopeData extends JSONAwareEventObject implements ScopeData,  EventObjectNodeSerializer {
	private Set<Group> groupACL = null;
	private Set<Organization> organizations = null;
	private Set<String> personACL = null;

	protected DefaultScopeData() {
	}

	/*
	 * Instantiate a ScopeData object from a Map
	 */
	protected DefaultScopeData(Map<String, String> scopeData) {
		this.personACL = expandJSONStringToStringSet(scopeData.get("_er_person_acl"));
		this.groupACL = (Set<Group>) expandJSONStringToLeafSet(scopeData.get("_er_group_acl"), DefaultGroup.class);
		this.organizations = (Set<Organization>) expandJSONStringToLeafSet(scopeData.get("_er_orgs"), DefaultOrganization.class);
	}


	/**
	 * The new set is kept in the field, so additions made to it are returned again later and
	 * written by serialize.
	 */
	public Set<Group> getGroupACL() {
		if (this.groupACL == null) {
			this.groupACL = new HashSet<Group>();
		}
		return this.groupACL;
	}

	public Set<Organization> getOrganizations() {
		if (this.organizations == null) {
			this.organizations = new HashSet<Organization>();
		}
		return this.organizations;
	}

	public Set<String> getPersonACL() {
		if (this.personACL == null) {
			this.personACL = new HashSet<String>();
		}
		return this.personACL;
	}

	/**
	 * Stores the given set itself, so later changes the caller makes to it show through here.
	 */
	public void setGroupACL(Set<Group> groupACL) {
		this.groupACL = groupACL;
	}

	public void setOrganizations(Set<Organization> organizations) {
		this.organizations = organizations;
	}

	public void setPersonACL(Set<String> personACL) {
		this.personACL = personACL;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.object.EventObjectNodeSerializer#serialize()
	 */
	public Map<String, String> serialize() {
		// Reads the fields, not the getters, so a set that was never fetched or set reaches the
		// flatten helper as null rather than as an empty set.
		Map<String, String> props = new HashMap<String, String>(3);
		
		props.put("_er_person_acl", flattenStringSetToJSONString(this.personACL));
		props.put("_er_group_acl", flattenLeafSetToJSONString(this.groupACL));
		props.put("_er_orgs", flattenLeafSetToJSONString(this.organizations));
		
		return props;
	}

}
