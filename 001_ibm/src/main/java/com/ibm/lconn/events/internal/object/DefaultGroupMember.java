/*
 * Adds a role and a community role to a group and round-trips them through a JSON string array.
 * The array positions are type, id, role and community role. The LeafData constructor reads
 * positions 2 and 3 only when the array is long enough, and serialize always writes all four.
 * equals and hashCode extend the superclass comparison with both roles.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.Group;
import com.ibm.lconn.events.internal.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class DefaultGroupMember extends DefaultGroup implements GroupMember, EventObjectLeafSerializer 
{
	/**
	 * Role starts as UNSET and community role as ALL. These defaults stay when the Group or
	 * type/value constructors are used, or when the serialized array lacks the position.
	 */
	private EventConstants.Role role = EventConstants.Role.UNSET;
	private EventConstants.CommunityRole commRole = EventConstants.CommunityRole.ALL;
	
	protected DefaultGroupMember(LeafData data)
	{
		super(data);
		List<String> buffer = expandJSONStringToStringList(data.getData());
		// Index 2 holds the role, so a two-element array keeps UNSET. An empty or null entry also
		// keeps the default, and an unknown name makes valueOf throw IllegalArgumentException.
		if (buffer.size() >= 3)
		{
			String content = buffer.get(2);
			if (content != null && !content.equals(""))
			{
				this.role = EventConstants.Role.valueOf(content);
			}
		}
		// The community role is read only when the array has exactly four elements, so an array of
		// any other length keeps ALL.
		if (buffer.size() == 4)
		{
			String content = buffer.get(3);
			if (content != null && !content.equals(""))
			{
				this.commRole = EventConstants.CommunityRole.valueOf(content);
			}
			
		}
	}	
	protected DefaultGroupMember (Group group)
	{
		super(group);
	}
	
	protected DefaultGroupMember(EventConstants.GroupType type, String value)
	{
		super(type, value);
	}
	
	@Override
	public EventConstants.Role getRole() 
	{
		return this.role;
	}

	@Override
	public EventConstants.CommunityRole getCommunityRole() 
	{
		return this.commRole;
	}

	@Override
	public void setRole(EventConstants.Role role) 
	{
		this.role = role;
	}

	@Override
	public void setCommunityRole(EventConstants.CommunityRole role) 
	{
		this.commRole = role;
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((commRole == null) ? 0 : commRole.hashCode());
		result = prime * result + ((role == null) ? 0 : role.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultGroupMember other = (DefaultGroupMember) obj;
		if (commRole == null)
		{
			if (other.commRole != null)
				return false;
		} 
		else if (!commRole.equals(other.commRole))
			return false;
		if (role == null)
		{
			if (other.role != null)
				return false;
		}
		else if (!role.equals(other.role))
			return false;
		return true;
	}
	@Override
	public String serialize()
	{
		List<String> buffer = new ArrayList<String>(4);
		buffer.add(this.type.toString());
		buffer.add(this.id);
		// Both roles must be non-null here, because toString is called on them.
		buffer.add(this.role.toString());
		buffer.add(this.commRole.toString());
		return flattenStringListToJSONString(buffer);
	}
}
