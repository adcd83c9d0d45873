/*
 * Action-required operation whose target is one person, identified by targetExtId. serialize
 * flattens [operationId, operation text, targetExtId] into a JSON string list; the LeafData
 * constructor reads the same three components back. For example, id "op1" with target "ext9"
 * serializes as the list "op1", the operation text, "ext9".
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.ActionRequiredEntryOperationPerson;
import com.ibm.lconn.events.internal.EventConstants;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionRequiredEntryOperationPerson extends
		DefaultActionRequiredEntryOperation implements
		ActionRequiredEntryOperationPerson {

	private String targetExtId;
	
	public DefaultActionRequiredEntryOperationPerson(String operationId, EventConstants.ActionRequiredOperation operation, String targetExtId) {
		super(operationId, operation);
		this.targetExtId = targetExtId;
	}
	public DefaultActionRequiredEntryOperationPerson(LeafData data) {
		List<String> components = expandJSONStringToStringList(data.getData());
        // Input that does not expand to exactly three components leaves every field null without
        // an error.
        if (components.size() == 3) {
        	this.operationId = components.get(0);
        	// The second component must be text that ActionRequiredOperation.valueOf accepts,
        	// normally the output of toString in serialize.
        	this.operation = EventConstants.ActionRequiredOperation.valueOf(components.get(1));
			this.targetExtId = components.get(2);
        }
	}	

	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.ActionRequiredEntryOperationPerson#getTargetExtId()
	 */
	@Override
	public String getTargetExtId() {
		return targetExtId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.ActionRequiredEntryOperationPerson#setTargetExtId(java.lang.String)
	 */
	@Override
	public void setTargetExtId(String targetExtId) {
		this.targetExtId = targetExtId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Including the super hash keeps hashCode consistent with equals, which also compares
		// operationId and operation.
		int result = super.hashCode();
		result = prime * result
				+ ((targetExtId == null) ? 0 : targetExtId.hashCode());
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
		DefaultActionRequiredEntryOperationPerson other = (DefaultActionRequiredEntryOperationPerson) obj;
		if (targetExtId == null) {
			if (other.targetExtId != null)
				return false;
		} else if (!targetExtId.equals(other.targetExtId))
			return false;
		return true;
	}
	
	@Override
	public String serialize() {
		List<String> components = new ArrayList<String>(3);
        components.add(this.operationId);
        // operation must be non-null here, since toString is called on it.
        components.add(this.operation.toString());
        components.add(this.targetExtId);        
        return flattenStringListToJSONString(components);
	}
	
}
