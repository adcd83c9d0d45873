package com.ibm.lconn.events.internal.config;

import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventConstants;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Abstract event handler base class.
 */
public abstract class AbstractEventHandler {
	private static final String CLASS_NAME = AbstractEventHandler.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private String name;
	private Set<Subscription> subscriptions;
	private Set<EventConstants.DataSet> dataSets;

	/**
	 * Constructs the client handler instance with the client's name and subscriptions.
	 * @param name the name of the event hander
	 * @param subscriptions set of source-event pairings for which invoke will be called
	 * @param requiredDataSets set of DataSet values that this event handler requires.
	 */
	protected AbstractEventHandler(String name, Set<Subscription> subscriptions, Set<EventConstants.DataSet> requiredDataSets) {
		// The sets are kept as passed, not copied, so later changes by the caller show through the
		// getters. Null subscriptions are accepted.
		this.name = name;
		this.subscriptions = subscriptions;
		this.dataSets = requiredDataSets;
	}

	/**
	 * Get the name of this handler
	 * @return the name of the handler
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get the set of subscriptions that this event handler cares about
	 * @return set of subscriptions
	 */
	public Set<Subscription> getSubscriptions() {
		// Returns the stored set itself, so callers can alter this handler's subscriptions.
		return this.subscriptions;
	}

	/**
	 * Get the {@link EventConstants.DataSet}s that this event handler requires
	 * @return set of DataSets
	 */
	public Set<EventConstants.DataSet> getDataSets() {
		return this.dataSets;
	}

	/**
	 * Returns true if the subscription set of this instance handles the specified event.
	 *       
	 * @param source the source to match
	 * @param type the type to match
	 * @param name the name to match
	 * @return boolean true if a matching subscription is found
	 */
	public boolean handles(EventConstants.Source source, EventConstants.Type type, String name) {
		// Guarded so the argument array is only built when FINER tracing is enabled.
		if (LOGGER.isLoggable(Level.FINER)) {
			final String METHOD_NAME = "handles";
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{source, type, name});
		}

		boolean result = false;
		// A null subscription set matches no event instead of throwing.
		if (this.subscriptions != null) {
			// Check each subscription
			for (Subscription subscription:this.subscriptions) {
				// Stops at the first match; subscription order does not change the result.
				if (subscription.matchEventForInvoke(source,  type, name)) {
					result = true;
					break;
				}
			}
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			final String METHOD_NAME = "handles";
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, result);
		}

		return result;
	}

	/**
	 * Convenience method that simply extracts the source, type and name from 
	 * the input event and invokes the
	 * {@link #handles(EventConstants.Source, EventConstants.Type, String)} method. 
	 * @param event the event to check
	 * @return boolean true if a matching subscription is found
	 */
	public boolean handles(Event event) {
		// A null event matches nothing instead of throwing.
		return (event != null) ? this.handles(event.getSource(), event.getType(), event.getName()) : false;
	}

	/**
	 * This method is called when this event handler is about to be removed from service.
	 * Implementations clean up any resources as appropriate.
	 */
	public abstract void destroy();
}
