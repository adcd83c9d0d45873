package com.ibm.lconn.core.web.atom;

import com.ibm.lconn.core.web.atom.exception.NoActionForTargetException;
import com.ibm.lconn.core.web.atom.exception.NoTargetFoundException;

import org.apache.abdera.protocol.server.ResponseContext;
import org.apache.abdera.protocol.server.TargetType;

/**
 * Runs the filters of the request's target in order, then the target's action.
 */
public class LCFilterChain {

	private final LCTarget target;
	private int next = 0;

	/**
	 * The filters and the action are the target's; the provider gives none of its own.
	 */
	public LCFilterChain(LCProvider provider, LCRequestContext request) {
		this.target = request.getTarget();
	}

	/**
	 * Calls the next filter, or the action once all filters have run.
	 * 
	 * @throws NoTargetFoundException
	 *             if no target matched the request
	 * @throws NoActionForTargetException
	 *             if the target has no action
	 */
	public ResponseContext next(LCRequestContext request) throws Exception {
		if (target.getType() == TargetType.TYPE_NOT_FOUND) {
			throw new NoTargetFoundException("No target found for: " + request.getTargetPath());
		}
		LCFilter[] filters = target.getFilters();
		if (filters != null && next < filters.length) {
			return filters[next++].filter(request, this);
		}
		LCAction action = target.getAction();
		if (action == null) {
			throw new NoActionForTargetException("No action for target: " + target);
		}
		return action.execute(request);
	}
}
