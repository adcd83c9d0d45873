/*
 * Abstract base for action-required operations that holds an operation id and an operation value.
 * Subclasses add a target and implement serialize. equals requires the same runtime class, so a
 * group operation never equals a person operation with the same id and operation.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.ActionRequiredEntryOperation;
import com.ibm.lconn.events.internal.EventConstants;

public abstract class DefaultActionRequiredEntryOperation extends JSONAwareEventObject implements ActionRequiredEntryOperation {

	protected String operationId;
	protected EventConstants.ActionRequiredOperation operation;
	
	/**
	 * Leaves both fields null; the LeafData constructors of subclasses call it implicitly and then
	 * fill the fields from parsed data.
	 */
	public DefaultActionRequiredEntryOperation() {}
	public DefaultActionRequiredEntryOperation(String operationId, EventConstants.ActionRequiredOperation operation) {
		this.operationId = operationId;
		this.operation = operation;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.ActionRequiredEntryOperation#getOperationId()
	 */
	@Override
	public String getOperationId() {
		return operationId;
	}
	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.ActionRequiredEntryOperation#setOperationId(java.lang.String)
	 */
	@Override
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}
	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.ActionRequiredEntryOperation#getOperation()
	 */
	@Override
	public EventConstants.ActionRequiredOperation getOperation() {
		return operation;
	}
	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.ActionRequiredEntryOperation#setOperation(com.ibm.lconn.events.internal.EventConstants.ActionRequiredOperation)
	 */
	@Override
	public void setOperation(EventConstants.ActionRequiredOperation operation) {
		this.operation = operation;
	}

	@Override
	public int hashCode() {
		// With both fields null the result is 31*(31*1+0)+0 = 961; a null field contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((operationId == null) ? 0 : operationId.hashCode());
		result = prime * result
				+ ((operation == null) ? 0 : operation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, not instanceof, keeps equals symmetric across subclasses.
		if (getClass() != obj.getClass())
			return false;
		DefaultActionRequiredEntryOperation other = (DefaultActionRequiredEntryOperation) obj;
		if (operationId == null) {
			if (other.operationId != null)
				return false;
		} else if (!operationId.equals(other.operationId))
			return false;
		// operation is compared by identity (!=), not by equals.
		if (this.operation != other.operation)
			return false;
		return true;
	}
	
}
