/*
 * Routes events from their origin to consumers through static state. init reads the enablement
 * settings and stores the sync, async and internal mediators, which the query and sync invoke
 * methods then use, so init has to run before them. Callers ask isEventRequired and
 * getRequiredDataSets, which use the sync mediator for the two commit points and the async and
 * internal mediators for the async point. They then publish with the matching invoke method, and
 * any failure other than a handler exception is wrapped in FatalEventException. When a system
 * property turns validation on, an inheritable thread-local marker records that an async event was
 * published.
 */
package com.ibm.lconn.events.internal.impl;

import com.ibm.connections.spi.events.EventHandlerException;
import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.lconn.events.internal.Event;
import com.ibm.lconn.events.internal.EventChangeIndicator;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.EventConstants.DataSet;
import com.ibm.lconn.events.internal.EventConstants.InvocationPoint;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;
import com.ibm.lconn.events.internal.consumer.InternalConsumerMediator;
import com.ibm.lconn.events.internal.enable.EventEnable;
import com.ibm.lconn.events.internal.enable.EventEnableFactory;
import com.ibm.lconn.events.internal.invoke.async.AsyncEventInvokerFactory;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;
import com.ibm.lconn.events.internal.spi.async.AsyncSPIMediator;
import com.ibm.lconn.events.internal.spi.sync.SyncSPIMediator;
import com.ibm.lconn.events.internal.subscriber.EventSubscriber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the origin side mediator of Activity-stream Events.
 * Its methods are used to publish events to the consumer components.
 * 
 *
 */
public class Events {
    private static final String CLASS_NAME = Events.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(Events.class);

    /**
     * Written only by init; while false, isEventRequiredExternally reports no handlers at the two
     * commit points.
     */
    private static boolean syncEnabled = false;
    /**
     * Gates the async point in isEventRequired and isEventRequiredExternally; it is set by init or
     * by forceAsyncEnabled.
     */
    private static boolean asyncEnabled = false;
    /**
     * When true, init turns async on without calling the invoker's initInvoker or consulting the
     * enable settings.
     */
    private static boolean forceAsyncEnabled = false;

    /**
     * Only grows, through registerEventSubscriber, and getEventSubscribers returns this same list
     * object rather than a copy.
     */
    private static List<EventSubscriber> eventSubscribers = new ArrayList<EventSubscriber>();

    /**
     * These stay null until init runs; getRequiredDataSets and the sync invoke methods dereference
     * the mediators without a null check.
     */
    private static EventEnable enable = null;
    private static SyncSPIMediator syncMediator = null;
    private static AsyncSPIMediator asyncMediator = null;
    private static InternalConsumerMediator internalMediator = null;

    /**
     * Inheritable, so a thread started after the marker is set also sees it; it is written only by
     * invokeAsync while validation is on.
     */
    private static InheritableThreadLocal<String> asyncInvokedThreadLocal = new InheritableThreadLocal<String>();
    /**
     * validateAsyncEvents reads this system property on every call, so the setting can change at
     * runtime.
     */
    public static final String VALIDATE_ASYNC_EVENTS_PROP = "com.ibm.lconn.events.validateEvents";

    /**
     * Followers have been deferred to the consumers.
     */
    public static final String DEFER_FOLLOWERS = "lconn.followers.deferred";
    
    /**
     * Each call rereads the enablement settings, replaces all three mediators and recomputes both
     * flags, so a second call swaps the mediators. Async ends up forced on, on only if the invoker
     * initialises without throwing, or off.
     */
    public static void init(SyncSPIMediator syncMediator, AsyncSPIMediator asyncMediator,
            InternalConsumerMediator internalMediator) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "init", new Object[] { syncMediator, asyncMediator });
        }
        enable = EventEnableFactory.getEnable();
        syncEnabled = enable.isSyncEnabled();
        Events.syncMediator = syncMediator;
        Events.asyncMediator = asyncMediator;
        Events.internalMediator = internalMediator;

        if (syncEnabled) {
            if (LOGGER.isLoggable(Level.INFO)) {
                String message = bundle.getString("info.syncevent.enabled");
                LOGGER.logp(Level.INFO, CLASS_NAME, "init", message);
            }
        } else {
            if (LOGGER.isLoggable(Level.INFO)) {
                String message = bundle.getString("info.syncevent.disabled");
                LOGGER.logp(Level.INFO, CLASS_NAME, "init", message);
            }
        }
        // Forcing skips invoker initialisation, so an invoker that would fail initInvoker is still
        // treated as enabled.
        if (forceAsyncEnabled) {
            asyncEnabled = true;
        } else if (enable.isAsyncEnabled()) {
            // Any Throwable from getting or initialising the invoker, Errors included, leaves
            // async off instead of failing init; it is logged and init goes on.
            try {
                AsyncEventInvokerFactory.getInvoker().initInvoker();
                asyncEnabled = true;
                if (LOGGER.isLoggable(Level.INFO)) {
                    String message = bundle.getString("info.asyncevent.operational");
                    LOGGER.logp(Level.INFO, CLASS_NAME, "static", message);
                }
            } catch (Throwable t) {
                asyncEnabled = false;
                if (LOGGER.isLoggable(Level.SEVERE))
                    LOGGER.logp(Level.SEVERE, CLASS_NAME, "static",
                            "Exception when checking async event invoker", t);
                if (LOGGER.isLoggable(Level.WARNING)) {
                    String message = bundle.getString("warning.asyncevent.inoperable");
                    LOGGER.logp(Level.WARNING, CLASS_NAME, "static", message);
                }
            }
        } else {
            asyncEnabled = false;
            if (LOGGER.isLoggable(Level.INFO)) {
                String message = bundle.getString("info.asyncevent.disabled");
                LOGGER.logp(Level.INFO, CLASS_NAME, "static", message);
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "init");
        }
    }

    /**
     * Utility to determine if an Event for the given parameters would be required to be processed.
     * 
     * @param point
     * @param source
     * @param type
     * @param name
     * @param anonymous
     * @return
     */
    public static boolean isEventRequired(InvocationPoint point, Source source, Type type, String name,
            boolean anonymous) {
        // Delegates with anyPrivateItem false.
        boolean required = isEventRequired(point, source, type, name, anonymous, false);
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "isEventRequired", required);
        }
        return required;
    }

    public static boolean isEventRequired(InvocationPoint point, Source source, Type type, String name,
            boolean anonymous, boolean anyPrivateItem) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "isEventRequired", new Object[] { point, source, type, name, anonymous });
        }
        // External handlers are asked first, and internal consumers only when none were found.
        // Example: at point ASYNC with async on, no async handlers and one internal consumer
        // registered for the source, type and name, the result is true.
        boolean required = isEventRequiredExternally(point, source, type, name);
        if (!required && asyncEnabled && point == InvocationPoint.ASYNC) {
            // The internal mediator is consulted only at the async point and only while async is
            // on; at the commit points the result is the external answer alone.
            required = internalMediator.areInternalConsumersRegistered(source, type, name, false, anyPrivateItem);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "isEventRequired", required);
        }
        return required;
    }

    /**
     * Utility to check if any external consumers of events have been registered
     * for a given type of event.
     * 
     * @param point
     * @param source
     * @param type
     * @param name
     * @return
     */
    public static boolean isEventRequiredExternally(InvocationPoint point, Source source, Type type, String name) {
    	if ( LOGGER.isLoggable(Level.FINER) ) {
        	LOGGER.entering(CLASS_NAME, "isEventRequiredExternally", new Object[] {point,source,type,name});
    	}
    	// Any other point, null included, falls through to false.
    	boolean required = false;

    	// Use the Sync event engine if required.
    	if ((point == InvocationPoint.SYNC_AFTER_COMMIT) || (point == InvocationPoint.SYNC_BEFORE_COMMIT)) {
    		// The sync branch ignores asyncEnabled, and when syncEnabled is false it never touches
    		// syncMediator.
    		if (syncEnabled) {
    			required = syncMediator.areHandlersRegistered(point, source, type, name);
    		}
    	}
    	// Else, use the Async engine if required.
    	else if(point == InvocationPoint.ASYNC) {
    		// Unlike the sync branch, a null async mediator is tolerated here and yields false.
    		if (asyncEnabled && asyncMediator != null) {
    			required = asyncMediator.areHandlersRegistered(point, source, type, name);
    		}
    	}
    	if ( LOGGER.isLoggable(Level.FINER) ) {
        	LOGGER.exiting(CLASS_NAME, "isEventRequiredExternally", required);
    	}
    	return required;
    }

    /**
     * Interrogates all event consumers to create a consolidated set
     * of required DataSets for the particular event type.
     * 
     * @param point
     * @param source
     * @param type
     * @param name
     * @return
     */
    public static Set<DataSet> getRequiredDataSets(InvocationPoint point, Source source, Type type, String name) {
        // Delegates with anonymous and anyPrivateItem both false.
        return getRequiredDataSets(point, source, type, name, false, false);
    }

    public static Set<DataSet> getRequiredDataSets(InvocationPoint point, Source source, Type type, String name,
            boolean anonymous, boolean anyPrivateItem) {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.entering(CLASS_NAME, "getRequiredDataSets", new Object[] { point, source, type, name });
    	}
    	// A new set is built on each call, so the caller owns it.
    	Set<DataSet> requiredDataSets = new HashSet<DataSet>();

    	// Ensure no null pointers from checking Type parameter if null.
    	if (type == EventConstants.Type.NOTIFY) {
    		requiredDataSets.add(EventConstants.DataSet.NOTIFICATION);
    	} else if (type == EventConstants.Type.MEMBERSHIP) {
    		requiredDataSets.add(EventConstants.DataSet.MEMBERSHIP);
    	}
    	// These branches check neither the enabled flags nor a null mediator, unlike
    	// isEventRequiredExternally. Example: point ASYNC with type NOTIFY gives NOTIFICATION plus
    	// the union of what the async and internal mediators return, and duplicates collapse in
    	// the set. A point outside the three returns only the type-based entry, or an empty set.
    	if (point == InvocationPoint.SYNC_AFTER_COMMIT || point == InvocationPoint.SYNC_BEFORE_COMMIT) {
    		requiredDataSets.addAll(syncMediator.getRequiredDataSets(point, source, type, name));
    	} else if (point == InvocationPoint.ASYNC) {
    		requiredDataSets.addAll(asyncMediator.getRequiredDataSets(point, source, type, name));
    		requiredDataSets.addAll(internalMediator.getRequiredDataSets(source, type, name, false, anyPrivateItem));
    	}
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.exiting(CLASS_NAME, "getRequiredDataSets", requiredDataSets);
    	}
    	return requiredDataSets;
    }

    public static EventChangeIndicator invokeSyncBeforeCommit(Event event) throws FatalEventException,
    EventHandlerInitException, EventHandlerException {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.entering(CLASS_NAME, "invokeSyncBeforeCommit", event);
    	}
    	EventChangeIndicator eci = null;

    	try {
    		// syncEnabled is not checked here; the indicator comes straight from invokePre and may
    		// be whatever that returns.
    		eci = syncMediator.invokePre(event);
    	} catch (Exception e) {
    		// Handler exceptions keep their own type so callers can tell them apart from engine
    		// failures.
    		if (e instanceof EventHandlerException)
    			throw (EventHandlerException) e;
    		if (e instanceof EventHandlerInitException)
    			throw (EventHandlerInitException) e;
    		// Any other exception, runtime ones included, becomes FatalEventException with the
    		// event's name and ID in the message, so event must not be null when this path is
    		// taken.
    		String message = bundle.getString("error.sync.pre.invoke.failed", new Object[] { event.getName(),
    				event.getID() });
    		throw new FatalEventException(message, e);
    	}
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.exiting(CLASS_NAME, "invokeSyncBeforeCommit", eci);
    	}
    	return eci;
    }

    public static void invokeSyncAfterCommit(Event event) throws FatalEventException, EventHandlerInitException,
    EventHandlerException {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.entering(CLASS_NAME, "invokeSyncAfterCommit", event);
    	}
    	try {
    		// Same exception mapping as invokeSyncBeforeCommit, applied to the post-commit
    		// handlers; nothing is returned.
    		syncMediator.invokePost(event);
    	} catch (Exception e) {
    		if (e instanceof EventHandlerException)
    			throw (EventHandlerException) e;
    		if (e instanceof EventHandlerInitException)
    			throw (EventHandlerInitException) e;
    		String message = bundle.getString("error.sync.post.invoke.failed", new Object[] { event.getName(),
    				event.getID() });
    		throw new FatalEventException(message, e);
    	}
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.exiting(CLASS_NAME, "invokeSyncAfterCommit");
    	}
    }

    public static void invokeAsync(Event event) throws FatalEventException {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "invokeAsync", event);
        }
        // Delegates with segmented and opensocial both false.
        invokeAsync(event, false, false);
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "invokeAsync");
        }
    }

    public static void invokeAsync(Event event, boolean segmented) throws FatalEventException {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "invokeAsync", new Object[] { event, segmented });
        }
        // Delegates with opensocial false.
        invokeAsync(event, segmented, false);
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "invokeAsync");
        }
    }

    /**
     * Publishes the event through the async event invoker.
     * 
     * @param event
     * @param segmented
     * @param opensocial
     * @throws FatalEventException
     */
    public static void invokeAsync(Event event, boolean segmented, boolean opensocial)
            throws FatalEventException {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "invokeAsync", new Object[] { event, segmented });
        }
        try {
            // Publishing goes straight to the invoker from the factory, not through asyncMediator,
            // and asyncEnabled is not checked.
            AsyncEventInvokerFactory.getInvoker().publishEvent(event, segmented, opensocial);
            // The property is reread after each successful publish; when it is true, the event
            // name is logged as an audit line and the thread is marked for isAsyncEventInvoked. If
            // publish throws, the marker is left as it was.
            if (validateAsyncEvents()) {
                if (LOGGER.isLoggable(Level.INFO)) {
                    LOGGER.logp(Level.INFO, CLASS_NAME, "invokeAsync", "AUDIT: async event invoked. eventName = {0}", event.getName());
                }
                asyncInvokedThreadLocal.set("TRUE");
            }
        } catch (Exception e) {
            // Any Exception from the factory or the publish call is wrapped with the event's name
            // and ID; Errors propagate unchanged.
            String message = bundle.getString("error.async.invoke.failed", new Object[] { event.getName(),
                    event.getID() });
            throw new FatalEventException(message, e);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "invokeAsync");
        }
    }

    /**
     * Convenience method to set the followers for a new entity.
     * 
     * @param objectID
     * @param followers
     */
    public static void setFollowers(String objectID, Set<String> followers) throws FatalEventException {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "setFollowers", new Object[] { objectID, followers });
        }
        try {
            // Goes directly to the async invoker like invokeAsync, and any Exception is wrapped in
            // FatalEventException naming objectID.
            AsyncEventInvokerFactory.getInvoker().setFollowers(objectID, followers);
        } catch (Exception e) {
            String m = bundle.getString("error.async.setFollowers.failed", new Object[] { objectID });
            throw new FatalEventException(m, e);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "setFollowers");
        }
    }

    /**
     * Registers an event subscriber.
     * 
     * @param subscriber
     */
    public static void registerEventSubscriber(EventSubscriber subscriber) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.entering(CLASS_NAME, "registerEventSubscriber", new Object[] { subscriber });
        }
        // Null is rejected before the add, so the list never holds null; this also throws
        // IllegalArgumentException instead of returning quietly.
        if (subscriber == null) {
            String message = bundle.getString("error.eventsubscriber.null");
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS_NAME, "registerEventSubscriber", message);
            }
            throw new IllegalArgumentException(message);
        }
        // Duplicates are not checked, so a subscriber registered twice appears twice.
        eventSubscribers.add(subscriber);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.exiting(CLASS_NAME, "registerEventSubscriber");
        }
    }

    protected static List<EventSubscriber> getEventSubscribers() {
        // Returns the live list, so additions made later through registerEventSubscriber show up
        // in a list already handed out.
        return eventSubscribers;
    }

    public static void forceAsyncEnabled(boolean enabled) {
        // The argument is kept only for the next init, where true forces async on and false falls
        // back to the normal invoker check.
        forceAsyncEnabled = enabled;
        // asyncEnabled becomes true at once, even for false. Example: forceAsyncEnabled(false)
        // with no later init leaves async enabled.
        asyncEnabled = true;
    }

    public static boolean isAsyncEventInvoked() {
        // Sees only the value this thread set or inherited.
        return "TRUE".equals(asyncInvokedThreadLocal.get());
    }

    public static void clearAsyncEventInvoked() {
        // Clears only this thread's value; threads created earlier keep their inherited copy.
        asyncInvokedThreadLocal.remove();
    }

    public static boolean validateAsyncEvents() {
        boolean validate = false;
        // A missing property defaults to "false"; parseBoolean gives true only for "true" in any
        // letter case, so values like "yes" or "1" give false.
        String b = System.getProperty(VALIDATE_ASYNC_EVENTS_PROP, "false");
        validate = Boolean.parseBoolean(b);
        return validate;
    }

}
