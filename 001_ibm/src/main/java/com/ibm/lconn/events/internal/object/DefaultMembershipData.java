/*
 * Records the people and groups added to or removed from a membership as four sets. Each set is
 * stored under its own "_er_member_" key as a JSON string of serialized leaves. The map
 * constructor decodes the people sets as DefaultMember and the group sets as DefaultGroupMember.
 * Getters replace a null set with an empty HashSet and return that same instance, so callers can
 * add to it directly. serialize reads the fields, not the getters, so a set that was never fetched
 * or set is still null there.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.GroupMember;
import com.ibm.lconn.events.internal.Member;
import com.ibm.lconn.events.internal.MembershipData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lightweight implementation of {@code com.ibm.lconn.events.internal.MembershipData}.
 */
public class DefaultMembershipData extends JSONAwareEventObject implements MembershipData, EventObjectNodeSerializer 
{
	/**
	 * These fields may be null until a getter runs, and a setter may store null again.
	 */
	private Set<Member> peopleAdded, peopleRemoved;
	private Set<GroupMember> groupsAdded, groupsRemoved;
	
	protected DefaultMembershipData()
	{
		super();
	}
	
	/**
	 * Each of the four keys is decoded independently, and the casts to the interface set types are
	 * unchecked.
	 */
	protected DefaultMembershipData(Map<String, String> rawData)
	{ 
		this();
		this.peopleAdded = (Set<Member>) this.expandJSONStringToLeafSet(rawData.get("_er_member_people_added"), DefaultMember.class);
		this.peopleRemoved = (Set<Member>) this.expandJSONStringToLeafSet(rawData.get("_er_member_people_removed"), DefaultMember.class);
		this.groupsAdded = (Set<GroupMember>) this.expandJSONStringToLeafSet(rawData.get("_er_member_groups_added"), DefaultGroupMember.class);
		this.groupsRemoved = (Set<GroupMember>) this.expandJSONStringToLeafSet(rawData.get("_er_member_groups_removed"), DefaultGroupMember.class);
	}
	
	@Override
	public Set<GroupMember> getGroupsAdded() 
	{
		// The set is created once and kept, so later additions through the returned set show up in
		// serialize.
		if (this.groupsAdded == null)
			this.groupsAdded = new HashSet<GroupMember>();
		return this.groupsAdded;
	}

	@Override
	public Set<GroupMember> getGroupsRemoved() 
	{
		if (this.groupsRemoved == null)
			this.groupsRemoved = new HashSet<GroupMember>();
		return this.groupsRemoved;
	}

	@Override
	public Set<Member> getPeopleAdded() 
	{
		if (this.peopleAdded == null)
			this.peopleAdded = new HashSet<Member>();
		return this.peopleAdded;
	}

	@Override
	public Set<Member> getPeopleRemoved() 
	{
		if (this.peopleRemoved == null)
			this.peopleRemoved = new HashSet<Member>();
		return this.peopleRemoved;
	}

	@Override
	public void setGroupsAdded(Set<GroupMember> groupsAdded) 
	{
		// Storing null here is undone by the next getGroupsAdded call, which installs a new empty
		// set.
		this.groupsAdded = groupsAdded;
	}

	@Override
	public void setGroupsRemoved(Set<GroupMember> groupsRemoved) 
	{
		this.groupsRemoved = groupsRemoved;
	}

	@Override
	public void setPeopleAdded(Set<Member> peopleAdded) 
	{
		this.peopleAdded = peopleAdded;
	}

	@Override
	public void setPeopleRemoved(Set<Member> peopleRemoved) 
	{
		this.peopleRemoved = peopleRemoved;
	}

	@Override
	public Map<String, String> serialize() 
	{
		// Uses the same four keys the map constructor reads, so serialized data can be decoded
		// back into this class.
		Map<String, String> result = new HashMap<String, String> (4);
		result.put("_er_member_people_added", this.flattenLeafSetToJSONString(this.peopleAdded));
		result.put("_er_member_people_removed", this.flattenLeafSetToJSONString(this.peopleRemoved));
		result.put("_er_member_groups_added", this.flattenLeafSetToJSONString(this.groupsAdded));
		result.put("_er_member_groups_removed", this.flattenLeafSetToJSONString(this.groupsRemoved));
		return result;
	}	
}
