package com.ibm.lconn.core.web.atom;

import org.apache.abdera.protocol.server.Target;

/**
 * A resolved target: the action that answers it and the filters run before that action.
 */
public interface LCTarget extends Target {

	/**
	 * @return the action, or null if the target has none
	 */
	LCAction getAction();

	/**
	 * @return the filters in the order they run, or null for none
	 */
	LCFilter[] getFilters();
}
