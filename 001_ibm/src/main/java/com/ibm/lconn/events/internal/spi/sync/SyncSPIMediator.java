package com.ibm.lconn.events.internal.spi.sync;

import com.ibm.connections.spi.events.EventHandlerException;
import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventChangeIndicator;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.config.EventHandler;
import com.ibm.lconn.events.internal.config.MutableEventHandler;
import com.ibm.lconn.events.internal.spi.AbstractSPIMediator;
import com.ibm.lconn.events.internal.spi.SPIEventImpl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Routes synchronous events to two handler groups: mutable pre-handlers run before commit, and
 * plain post-handlers run after commit. Lookups are cached per invocation point, source, type and
 * status.
 */
public class SyncSPIMediator extends AbstractSPIMediator {
    // Class name for logging purpose
    private static final String CLASS_NAME = SyncSPIMediator.class.getName();

    // Trace logger
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Insertion order is kept, and invokePre calls matching pre-handlers in exactly this order.
     */
    private LinkedHashSet<MutableEventHandler> preHandlers = null;

    /**
     * HashSet gives no iteration order, so post-handlers must not depend on running before or
     * after each other.
     */
    private HashSet<EventHandler> postHandlers = null;

    /**
     * Both sets are stored as given, not copied. The caller's later changes to them are seen by
     * every method here.
     */
    public SyncSPIMediator(LinkedHashSet<MutableEventHandler> preHandlers,
            HashSet<EventHandler> postHandlers) {
        this.preHandlers = preHandlers;
        this.postHandlers = postHandlers;
    }

    @Override
    public boolean areHandlersRegistered(EventConstants.InvocationPoint invokePt, EventConstants.Source src,
            EventConstants.Type type, String status) {
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLASS_NAME, "areHandlersRegistered", new Object[] {
                    invokePt, src, type, status });

        // Assume handlers are not registered for this event. If they are, then
        // will be set to true when we find them.
        boolean handlersRegistered = false;

        // attempt to get the information from the HashMap that might exist
        // already
        AbstractSPIMediator.InvokeEventKey key = new AbstractSPIMediator.InvokeEventKey(
                invokePt, src, type, status);
        // A cached answer, false included, is returned without rescanning the handler sets.
        // Handlers added after the first lookup for a key do not change it.
        if (handlersRegisteredMap.containsKey(key)) {
            handlersRegistered = handlersRegisteredMap.get(key).booleanValue();
        } else {
            // If handler is being invoked before commit, then search the set of
            // pre-handlers. Pre-handlers are not checked for their
            // invocation point.
            if (invokePt == EventConstants.InvocationPoint.SYNC_BEFORE_COMMIT) {
                Iterator<MutableEventHandler> handlerIt = preHandlers.iterator();
                while (handlerIt.hasNext()) {
                    MutableEventHandler handler = handlerIt.next();
                    if (handler.handles(src, type, status)) {
                        handlersRegistered = true;
                        break;
                    }
                }
            } else if (invokePt == EventConstants.InvocationPoint.SYNC_AFTER_COMMIT) {
                // If handler is being invoked after commit, then search the set
                // of post-handlers
                Iterator<EventHandler> postIt = postHandlers.iterator();
                while (postIt.hasNext()) {
                    EventHandler handler = postIt.next();
                    // First check to see if the invocation point matches.
                    if (handler.getInvocationPoint() == EventConstants.InvocationPoint.SYNC_AFTER_COMMIT) {
                        if (handler.handles(src, type, status)) {
                            handlersRegistered = true;
                            break;
                        }
                    }
                }
            }
            // Any invocation point other than the two SYNC ones is stored as false.
            handlersRegisteredMap.put(key, handlersRegistered);
        }
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.exiting(CLASS_NAME, "areHandlersRegistered",
                    handlersRegistered);
        return handlersRegistered;
    }

    /**
     * Invoke all registered pre-handlers for the given Event
     * 
     * @param event
     * @throws EventHandlerInitException
     * @throws EventHandlerException
     */
    public EventChangeIndicator invokePre(Event event)
            throws EventHandlerInitException, EventHandlerException {
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLASS_NAME, "invokePre", event);

        // Create a set of handlers that are appropriate for this event. If not
        // any, then don't bother creating a mutable event.
        LinkedHashSet<MutableEventHandler> handlerSet = new LinkedHashSet<MutableEventHandler>();
        // Matches are gathered first so that the mutable event is only built when at least one
        // handler applies.
        Iterator<MutableEventHandler> iter = this.preHandlers.iterator();
        while (iter.hasNext()) {
            MutableEventHandler handler = iter.next();
            if (handler.handles(event))
                handlerSet.add(handler);
        }

        // Created even when no handler matches, so callers always get a non-null indicator.
        MutableEventChangeIndicator returnVal = new MutableEventChangeIndicator();

        if (handlerSet.size() > 0) {
            SPIMutableEventImpl mutableEvent = null;
            // One mutable event, bound to returnVal, is handed to every matching handler in turn.
            mutableEvent = new SPIMutableEventImpl(event, returnVal);

            // Now call the handlers in order in which they appear in the set.
            iter = handlerSet.iterator();
            while (iter.hasNext()) {
                MutableEventHandler handler = iter.next();
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "invokePre",
                            "Invoking handler {0}", handler.getName());
                // An exception from a handler propagates at once. Handlers later in the order are
                // not invoked.
                handler.invoke(mutableEvent);
            }
        } else {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CLASS_NAME, "invokePre",
                        "No handlers for event");
        }
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.exiting(CLASS_NAME, "invokePre", returnVal);

        return returnVal;
    }

    /**
     * Invoke all registered post-handlers for the given Event
     * 
     * @param event
     */
    public void invokePost(Event event) throws EventHandlerInitException,
            EventHandlerException {
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLASS_NAME, "invokePost", event);

        // Create a set of handlers that are appropriate for this event.
        // If not any, then don't bother creating an event.
        HashSet<EventHandler> handlerSet = new HashSet<EventHandler>();
        // Same filtering as areHandlersRegistered: the invocation point must be SYNC_AFTER_COMMIT
        // and the handler must accept the event.
        Iterator<EventHandler> iter = this.postHandlers.iterator();
        while (iter.hasNext()) {
            EventHandler handler = iter.next();
            // First match on InvocationPoint, then on the rest of the event.
            if (handler.getInvocationPoint() == EventConstants.InvocationPoint.SYNC_AFTER_COMMIT) {
                if (handler.handles(event)) {
                    handlerSet.add(handler);
                }
            }
        }
        if (handlerSet.size() > 0) {
            // There exists at least one handler. Now call all of them.
            SPIEventImpl myEvent = new SPIEventImpl(event);
            iter = handlerSet.iterator();
            while (iter.hasNext()) {
                EventHandler handler = iter.next();
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "invokePost",
                            "Invoking handler {0}", handler.getName());
                // A failing handler stops the loop. Because the order is unspecified, which
                // handlers already ran is not predictable.
                handler.invoke(myEvent);
            }
        } else {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CLASS_NAME, "invokePost",
                        "No handlers for event");
        }
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.exiting(CLASS_NAME, "invokePost");
    }

    @Override
    public Set<EventConstants.DataSet> getRequiredDataSets(EventConstants.InvocationPoint invokePt,
            EventConstants.Source src, EventConstants.Type type, String status) {
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.entering(CLASS_NAME, "getRequiredDataSets", new Object[] {
                    invokePt, src, type, status });
        // Union of the data sets of every matching handler. It is empty for invocation points
        // other than the two SYNC ones.
        Set<EventConstants.DataSet> dataSets = new HashSet<EventConstants.DataSet>();
        // Look up the InvocationEventKey in cache
        AbstractSPIMediator.InvokeEventKey key = new AbstractSPIMediator.InvokeEventKey(
                invokePt, src, type, status);
        // On a hit, the cached contents are copied into the new set rather than returning the
        // cached set.
        if (handlerDataSetsMap.containsKey(key)) {
            // fetch the result from cache
            dataSets.addAll(handlerDataSetsMap.get(key));
        } else {
            if (invokePt == EventConstants.InvocationPoint.SYNC_BEFORE_COMMIT) {
                Iterator<MutableEventHandler> iter = this.preHandlers
                        .iterator();
                while (iter.hasNext()) {
                    MutableEventHandler handler = iter.next();
                    if (handler.handles(src, type, status))
                        dataSets.addAll(handler.getDataSets());
                }
            } else if (invokePt == EventConstants.InvocationPoint.SYNC_AFTER_COMMIT) {
                Iterator<EventHandler> iter = this.postHandlers
                        .iterator();
                while (iter.hasNext()) {
                    EventHandler handler = iter.next();
                    if (handler.getInvocationPoint() == invokePt && handler.handles(src, type, status))
                        dataSets.addAll(handler.getDataSets());
                }
            }
            // Save the result to cache
            handlerDataSetsMap.put(key, new HashSet<EventConstants.DataSet>(dataSets));
        }
        if (LOGGER.isLoggable(Level.FINER))
            LOGGER.exiting(CLASS_NAME, "getRequiredDataSets", dataSets);
        return dataSets;
    }
}
