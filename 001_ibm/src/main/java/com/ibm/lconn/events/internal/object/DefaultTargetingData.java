/*
 * Holds who an event targets: person ids, groups and followers. It converts them to and from three
 * map entries whose values are JSON sets made by the inherited JSONAwareEventObject helpers. The
 * map constructor reads the group entry back as DefaultGroupMember leaves. Each getter replaces a
 * null field with a stored empty HashSet, so callers can fill the returned set in place. Setters
 * store the given set itself.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.Group;
import com.ibm.lconn.events.internal.TargetingData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultTargetingData extends JSONAwareEventObject implements TargetingData, EventObjectNodeSerializer {
	private Set<Group> targetGroups = null;
	private Set<String> targetPeople = null;
	private Set<String> followers = null;

	protected DefaultTargetingData() {
	}

	
	/*
	 * Instantiate a TargetingData object from a Map
	 */
    protected DefaultTargetingData(Map<String, String> targetingData) {	
		// Uses the same three keys that serialize writes, so a map from serialize can be read back
		// here.
		this.targetPeople = expandJSONStringToStringSet(targetingData.get("_er_target_subjects"));
		this.targetGroups = (Set<Group>) expandJSONStringToLeafSet(targetingData.get("_er_target_subject_groups"), DefaultGroupMember.class);
		this.followers = expandJSONStringToStringSet(targetingData.get("_er_followers"));
	}
	
	/**
	 * Because the empty set is stored in the field, calling add on the returned set changes what
	 * serialize later writes.
	 */
	public Set<Group> getTargetGroups() {
		if (this.targetGroups == null) {
			this.targetGroups = new HashSet<Group>();
		}
		return this.targetGroups;
	}

	public Set<String> getTargetPeople() {
		if (this.targetPeople == null) {
			this.targetPeople = new HashSet<String>();
		}
		return this.targetPeople;
	}

	/**
	 * Keeps the caller's set itself, so changes made to it afterwards appear in this object and in
	 * serialize's output.
	 */
	public void setTargetGroups(Set<Group> targetGroups) {
		this.targetGroups = targetGroups;
	}
	
	public void setTargetPeople(Set<String> targetPeople) {
		this.targetPeople = targetPeople;
	}
	
	public Set<String> getFollowers() {
		if (this.followers == null) {
			this.followers = new HashSet<String>();
		}
		return this.followers;
	}
	
	public void setFollowers(Set<String> followers) {
		this.followers = followers;
	}

	
    /*
     * (non-Javadoc)
     * @see com.ibm.lconn.events.internal.object.EventObjectNodeSerializer#serialize()
     */
	public Map<String, String> serialize() {
		// Reads the fields directly, so an unset field reaches the flatten helper as null, not as
		// the empty set a getter would create.
		Map<String, String> props = new HashMap<String, String>(3);
		
		props.put("_er_target_subjects", flattenStringSetToJSONString(this.targetPeople));
		props.put("_er_target_subject_groups", flattenLeafSetToJSONString(this.targetGroups));
		props.put("_er_followers", flattenStringSetToJSONString(this.followers));
	
		return props;
	}
}
