/*
 * Records which parts of an event have been changed. Each setChangedData call marks the indicator
 * dirty and adds the given ChangeableData to a set, so repeating the same kind of change is kept
 * once. Readers get a read-only view of that set, and toString reports either an unchanged event
 * or the collected changes.
 */
package com.ibm.lconn.events.internal.spi.sync;

import com.ibm.lconn.events.internal.EventChangeIndicator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MutableEventChangeIndicator implements EventChangeIndicator {

	private boolean isDirty = false;
	private Set<ChangeableData> changedData = null;

	public MutableEventChangeIndicator() {
		this.changedData = new HashSet<ChangeableData>();
	}

	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.EventChangeIndicator#getChangedData()
	 */
	@Override
	public Set<ChangeableData> getChangedData() {
		// The view shows later additions but rejects modification by callers.
		return Collections.unmodifiableSet(changedData);
	}

	/**
	 * Sets the changed data and marks this event as "dirty"
	 * @param changedData
	 */
	protected void setChangedData(ChangeableData changedData) {
		// Nothing in this class clears the flag again once it is set.
		this.isDirty = true;
		this.changedData.add(changedData);
	}

	/* (non-Javadoc)
	 * @see com.ibm.lconn.events.internal.EventChangeIndicator#isDirty()
	 */
	@Override
	public boolean isDirty() {
		return this.isDirty;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(super.toString());

		if (!isDirty)
			sb.append("{ Event unchanged }");
		else {
			sb.append("{ Event is changed: ");
			sb.append(changedData.toString());
			sb.append(" }");
		}

		return sb.toString();
	}

}
