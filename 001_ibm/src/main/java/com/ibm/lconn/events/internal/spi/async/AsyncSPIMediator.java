/*
 * Answers, for an invocation point, event source, event type and capability, whether any of the
 * given async handlers accept that event and which data sets those handlers need. Both queries
 * build an InvokeEventKey from the four arguments and look in a cache map inherited from the
 * parent class first. On a miss they scan the handler set only when the invocation point is ASYNC,
 * then store the outcome under that key, including a negative one. Later calls with the same four
 * values are answered from the cache without consulting the handlers again.
 */
package com.ibm.lconn.events.internal.spi.async;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.config.EventHandler;
import com.ibm.lconn.events.internal.spi.AbstractSPIMediator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsyncSPIMediator extends AbstractSPIMediator {
	private static final String CLASS_NAME = AsyncSPIMediator.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/**
	 * Holds the set passed to the constructor itself, not a copy, so later changes to it are not
	 * seen for keys that are already cached.
	 */
	private HashSet<EventHandler> asyncHandlers = null;

	public AsyncSPIMediator(HashSet<EventHandler> allHandlers) {
		this.asyncHandlers = allHandlers;
	}

	@Override
	public boolean areHandlersRegistered(EventConstants.InvocationPoint invocationPoint, EventConstants.Source eventSource, EventConstants.Type eventType, String capability) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "areHandlersRegistered", new Object[] { invocationPoint, eventSource, eventType, capability });
		}

		boolean result = false;
		InvokeEventKey key = new InvokeEventKey(invocationPoint, eventSource, eventType, capability);
		if (handlersRegisteredMap.containsKey(key)) {
			result = handlersRegisteredMap.get(key);
		} else {
			// Any invocation point other than ASYNC leaves the result false, and that false is
			// cached like any other answer.
			if (invocationPoint == EventConstants.InvocationPoint.ASYNC) {
				Iterator<EventHandler> iter = asyncHandlers.iterator();
				while (iter.hasNext()) {
					EventHandler handler = iter.next();
					// The scan stops at the first handler that accepts the event, since one match
					// is enough to answer true.
					if (handler.handles(eventSource, eventType, capability)) {
						result = true;
						break;
					}
				}
			}

			handlersRegisteredMap.put(key, result);
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "areHandlersRegistered", result);
		}
		return result;
	}

	@Override
	public Set<EventConstants.DataSet> getRequiredDataSets(EventConstants.InvocationPoint invocationPoint, EventConstants.Source eventSource, EventConstants.Type eventType, String capability) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "getRequiredDataSets", new Object[] { invocationPoint, eventSource, eventType, capability });
		}

		// A fresh set is built on every call, so a caller can modify the returned set without
		// altering the cached entry.
		Set<EventConstants.DataSet> result = new HashSet<EventConstants.DataSet>();
		InvokeEventKey key = new InvokeEventKey(invocationPoint, eventSource, eventType, capability);
		if (handlerDataSetsMap.containsKey(key)) {
			result.addAll(handlerDataSetsMap.get(key));
		} else {
			if (invocationPoint == EventConstants.InvocationPoint.ASYNC) {
				for (EventHandler handler : asyncHandlers) {
					if (handler.handles(eventSource, eventType, capability)) {
						// The result is the union over all matching handlers, so a data set
						// requested by several handlers appears once.
						result.addAll(handler.getDataSets());
					}
				}
			}

			// Merge the datasets we found so we can put them in the cache:
			handlerDataSetsMap.put(key, new HashSet<EventConstants.DataSet>(result));
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "getRequiredDataSets", result);
		}
		return result;
	}
}
