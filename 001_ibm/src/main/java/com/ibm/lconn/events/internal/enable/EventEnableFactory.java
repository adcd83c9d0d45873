package com.ibm.lconn.events.internal.enable;

import com.ibm.lconn.events.internal.impl.EventRuntimeException;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the EventEnable used to establish whether the various
 * pathways of event delivery are enabled.
 * <p>
 * A custom implementation class can be named with a system property.
 * If the system property is not set, or the custom class cannot be
 * created, then the default implementation will be provided.
 */
public class EventEnableFactory {

    /**
     * The enable is created on the first getEnable call and cached in a static field until
     * overrideEnable replaces it.
     */
    private static final String CLASS_NAME = EventEnableFactory.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(EventEnableFactory.class);
	
	private static final String ENABLE_SYSTEM_PROPERTY = "com.ibm.lconn.events.enableClass";
	private static final String DEFAULT_ENABLE_CLASS_NAME = "com.ibm.lconn.events.internal.enable.LCEventEnable";
	
	/**
	 * The class name of the enable implementation to instantiate (default or system-property provided).
	 */
	private static String enableClassName = DEFAULT_ENABLE_CLASS_NAME;

	/**
	 * The instantiated enable.
	 */
	private static EventEnable enable = null;
	
	/**
	 * A custom class named by the system property is tried first. Any failure, including a class
	 * that is not an EventEnable, falls back to LCEventEnable. The property is reread on every
	 * call.
	 */
	private static void init() {
		
		if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "init");
        }
		
		// Obtain the class name of the event enable to use
		enableClassName = System.getProperty(ENABLE_SYSTEM_PROPERTY, DEFAULT_ENABLE_CLASS_NAME);
		
		boolean isCreated = false;
		// If the user set a custom class name then try to instantiate that
		if(!enableClassName.equals(DEFAULT_ENABLE_CLASS_NAME)) {
			try {
				if(LOGGER.isLoggable(Level.FINEST)) {
		            LOGGER.logp(Level.FINEST, CLASS_NAME, "init", "Creating event enable using class: {0}", enableClassName);
		        }
				// newInstance needs an accessible no-argument constructor. Without one, this falls
				// to the catch and then to the default.
				Class<?> enableClass = Class.forName(enableClassName);
				Object enableObj = enableClass.newInstance();
				if(enableObj instanceof EventEnable) {
					enable = (EventEnable)enableObj;
					isCreated = true;
				} else {
					String warningMsg = "The event enable implementation class " + enableClassName + " does not implement EventEnable";
					if(LOGGER.isLoggable(Level.WARNING)) {
			        	LOGGER.logp(Level.WARNING, CLASS_NAME, "init", warningMsg);
			        }
				}
			} catch (Exception e) {
				if(LOGGER.isLoggable(Level.WARNING)) {
		        	String warningMsg = bundle.getString("warning.event.enable.creation.failed", enableClassName); 
		        	LOGGER.logp(Level.WARNING, CLASS_NAME, "init", warningMsg, e);
		        }
			} 
		}
		// If the default cannot be created either, enable stays null and the next getEnable call
		// runs init again.
		if(!isCreated) {
			try {
				if(LOGGER.isLoggable(Level.FINEST)) {
		            LOGGER.logp(Level.FINEST, CLASS_NAME, "init", "Creating default event enable using class: {0}", DEFAULT_ENABLE_CLASS_NAME);
		        }
				Class<?> enableClass = Class.forName(DEFAULT_ENABLE_CLASS_NAME);
				Object enableObj = enableClass.newInstance();
				if(enableObj instanceof EventEnable) {
					enable = (EventEnable)enableObj;
					isCreated = true;
				} else {
					String errMsg = bundle.getString("error.default.event.enable.invalid", DEFAULT_ENABLE_CLASS_NAME);
					if(LOGGER.isLoggable(Level.SEVERE)) {
			        	LOGGER.logp(Level.SEVERE, CLASS_NAME, "init", errMsg);
			        }
					throw new EventRuntimeException(errMsg);
				}
			} catch (Exception e) {
				String errMsg = bundle.getString("error.default.event.enable.creation.failed", DEFAULT_ENABLE_CLASS_NAME);
	        	if(LOGGER.isLoggable(Level.SEVERE)) {
		        	LOGGER.logp(Level.SEVERE, CLASS_NAME, "init", errMsg, e);
		        }
			}
		}
		
		if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "init");
        }
		
	}
	
	/**
	 * Get the event enable, creating it on first use.
	 * @return the EventEnable to be used to query pathway enablement.
	 */
	public static EventEnable getEnable() {
		
		if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "getEnable");
        }
		
		if(enable == null) {
			init();
		}
		
		if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "getEnable", enable);
        }
		
		return enable;
	}
	
	/**
	 * Will override the event enable provided by the factory. Pass in null to cause
	 * the enable to be re-initialized by the factory.
	 * @param enable enable to use - no init is carried out on this
	 */
	public static void overrideEnable(EventEnable enable) {
		if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "overrideEnable", new Object[] { enable });
        }
		// Passing null makes the next getEnable run init and reread the system property. A
		// non-null value is used as given, without init.
		EventEnableFactory.enable = enable;
		
		if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "overrideEnable");
        }
	}
}
