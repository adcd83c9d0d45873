/*
 * Action-required operation whose target is a group member. serialize flattens [operationId,
 * operation text, serialized targetGroup] into one JSON string list through an inherited helper.
 * The LeafData constructor reverses this, rebuilding targetGroup through DefaultGroupMember from
 * the third component.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.ActionRequiredEntryOperationGroup;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionRequiredEntryOperationGroup extends
		DefaultActionRequiredEntryOperation implements
		ActionRequiredEntryOperationGroup {

	private GroupMember targetGroup;
	
	public DefaultActionRequiredEntryOperationGroup(String operationId, EventConstants.ActionRequiredOperation operation, GroupMember targetGroup) {
		super(operationId, operation);
		this.targetGroup = targetGroup;
	}

	public DefaultActionRequiredEntryOperationGroup(LeafData data) {
		List<String> components = expandJSONStringToStringList(data.getData());
        // Any component count other than 3 leaves all fields null and raises no error.
        if (components.size() == 3) {
        	this.operationId = components.get(0);
        	// The round trip depends on valueOf accepting the text that operation.toString() wrote
        	// in serialize.
        	this.operation = EventConstants.ActionRequiredOperation.valueOf(components.get(1));
			// The nested group is stored as its own serialized string, so it is parsed by
			// DefaultGroupMember rather than here.
			this.targetGroup = new DefaultGroupMember(new LeafData(components.get(2)));
        }
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.ActionRequiredEntryOperationGroup#getTargetGroup()
	 */
	@Override
	public GroupMember getTargetGroup() {
		return targetGroup;
	}
	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.ActionRequiredEntryOperationGroup#setTargetGroup(com.ibm.lconn.events.internal.GroupMember)
	 */
	@Override
	public void setTargetGroup(GroupMember targetGroup) {
		this.targetGroup = targetGroup;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starting from super.hashCode() mixes operationId and operation in, matching the
		// super.equals call in equals.
		int result = super.hashCode();
		result = prime * result
				+ ((targetGroup == null) ? 0 : targetGroup.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultActionRequiredEntryOperationGroup other = (DefaultActionRequiredEntryOperationGroup) obj;
		if (targetGroup == null) {
			if (other.targetGroup != null)
				return false;
		} else if (!targetGroup.equals(other.targetGroup))
			return false;
		return true;
	}
	
	@Override
	public String serialize() {
		List<String> components = new ArrayList<String>(3);
        components.add(this.operationId);
        components.add(this.operation.toString());
        // operation and targetGroup are dereferenced here, so both must be non-null before
        // serialize is called.
        components.add(this.targetGroup.serialize());        
        return flattenStringListToJSONString(components);
	}
	
}
