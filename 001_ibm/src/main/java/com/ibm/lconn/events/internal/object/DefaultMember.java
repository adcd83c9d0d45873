/*
 * Represents a member identified by an external ID with a role, serialized to and from a
 * two-element JSON string array [extID, role]. equals and hashCode use both fields.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.Member;

import java.util.ArrayList;
import java.util.List;

public class DefaultMember extends JSONAwareEventObject implements Member, EventObjectLeafSerializer 
{
	private String extID = null;
	/**
	 * UNSET is the default for members built from an external ID alone.
	 */
	private EventConstants.Role role = EventConstants.Role.UNSET;
	
	protected DefaultMember(String extID)
	{
		super();
		this.extID = extID;
	}
	
	protected DefaultMember(LeafData data) //expects data to be JSON array string of extID, Role 
	{
		super();
		
		// The array must have at least two elements, and element 1 must name a Role constant;
		// otherwise valueOf throws IllegalArgumentException.
		List<String> buffer = expandJSONStringToStringList(data.getData());
		this.extID = buffer.get(0);
		this.role = EventConstants.Role.valueOf(buffer.get(1));
	}
	
	@Override
	public String getExtID() 
	{
		return this.extID;
	}

	@Override
	public EventConstants.Role getRole() {
		return this.role;
	}

	@Override
	public void setRole(EventConstants.Role memberType) 
	{
		this.role = memberType;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((extID == null) ? 0 : extID.hashCode());
		result = prime * result + ((role == null) ? 0 : role.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultMember other = (DefaultMember) obj;
		if (extID == null) {
			if (other.extID != null)
				return false;
		} else if (!extID.equals(other.extID))
			return false;
		if (role == null) {
			if (other.role != null)
				return false;
		} else if (!role.equals(other.role))
			return false;
		return true;
	}
	
	@Override
	public String serialize() //[ extID, role ]
	{
		List<String> buffer = new ArrayList<String> (2);
		buffer.add(extID);
		// role must be non-null, because toString is called on it; extID may be null.
		buffer.add(role.toString());
		return this.flattenStringListToJSONString(buffer);
	}
}
