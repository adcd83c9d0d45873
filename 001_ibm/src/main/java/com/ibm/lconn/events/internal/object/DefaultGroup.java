/*
 * Holds a group's type and identifier and serializes them as a two-element JSON string list, type
 * name first and id second, which the LeafData constructor parses back by position. equals and
 * hashCode compare both fields, treating two nulls as equal.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.Group;

import java.util.ArrayList;
import java.util.List;

public class DefaultGroup extends JSONAwareEventObject implements Group, EventObjectLeafSerializer {
	EventConstants.GroupType type = null;
	String id = null;

	protected DefaultGroup(Group group) {
		this.type=group.getType();
		this.id=group.getID();
	}

	protected DefaultGroup(EventConstants.GroupType t, String id) {
		super();
		this.type=t;
		this.id=id;
	}

	protected DefaultGroup(LeafData jsondata) {
		// Index 0 must name a GroupType constant or valueOf throws IllegalArgumentException; a
		// list with fewer than two entries throws IndexOutOfBoundsException.
		List<String> list = expandJSONStringToStringList(jsondata.getData());
		
		this.type=EventConstants.GroupType.valueOf(list.get(0));
		this.id=list.get(1);
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public EventConstants.GroupType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals a DefaultGroup, even with
		// matching fields.
		if (getClass() != obj.getClass())
			return false;
		DefaultGroup other = (DefaultGroup) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	@Override
	public String serialize() {
		List<String> toRet = new ArrayList<String>(2);
		// type must be non-null here, or toString throws NullPointerException.
		toRet.add(this.type.toString());
		toRet.add(this.id);
		
		return flattenStringListToJSONString(toRet);
	}
}
