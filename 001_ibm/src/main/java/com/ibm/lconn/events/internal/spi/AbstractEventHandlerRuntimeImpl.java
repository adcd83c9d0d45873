/*
 * Base class for event handler runtimes: it holds a handler's name, class name and configuration
 * properties, and gives subclasses two helpers for building and configuring a handler instance.
 * createHandler loads className through the current thread's context class loader and instantiates
 * it with the no-argument constructor. It checks the result against the required type and logs,
 * then wraps, load, instantiation and access failures in EventHandlerInitException. setProperties
 * then pushes each configured property onto the handler through bean setters.
 * EventHandlerRuntimeImpl calls them in that order before init() and sets isInstantiated
 * afterwards.
 */
package com.ibm.lconn.events.internal.spi;

import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * An abstract base class for all event handler*Impls.
 */
public abstract class AbstractEventHandlerRuntimeImpl {
	private static final String CLASS_NAME = AbstractEventHandlerRuntimeImpl.class.getName();
    private static final Logger LOGGER =  Logger.getLogger(CLASS_NAME);
    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(AbstractEventHandlerRuntimeImpl.class);
    
    /**
     * Identifies the handler in every log and resource bundle message below.
     */
    protected String name;
    /**
     * Stays null when the two-argument constructor is used; createHandler reads it to find the
     * class to load.
     */
    protected String className;
    protected Properties properties;
    /**
     * The base class only declares this flag; subclasses set it once a handler is created,
     * configured and initialized.
     */
    protected boolean isInstantiated = false;

    /**
     * Constructor for event handlers where the subclass already holds
     * an event handler instance.
     * @param name
     * @param properties
     */
    protected AbstractEventHandlerRuntimeImpl(String name, Properties properties) {
    	this.name = name;
    	this.properties = properties;
    }

    /**
     * Constructor for event handlers where we only have
     * the event handler classname.
     * @param name
     * @param className
     * @param properties
     */
    protected AbstractEventHandlerRuntimeImpl(String name, String className, Properties properties) {
    	this.name = name;
    	this.className = className;
    	this.properties = properties;
    }

    /**
     * Copies every entry of properties onto the handler through BeanUtils. The string value is
     * converted to the type of the matching bean property, so "30" can reach an int setter as 30.
     * properties must be non-null, because its keySet is read directly.
     */
    protected void setProperties(Object handler) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "setProperties", new Object[]{properties, handler});
        }

        BeanUtilsBean beanUtilsBean  = new BeanUtilsBean();
        for (Iterator propsIter = properties.keySet().iterator(); propsIter.hasNext(); ) {
            // The cast sits outside the try, so a non-String key throws ClassCastException out of
            // this method instead of being logged and skipped.
            String propertyName = (String)propsIter.next();
            String propertyValue = properties.getProperty(propertyName);
            // The try is per property: a value that fails conversion or setting is logged as a
            // warning and the loop moves on to the next entry.
            try {
                beanUtilsBean.copyProperty(handler, propertyName, propertyValue);                
            } catch (Exception e) {
                String msg =  bundle.getString("warn.eventhandler.class.property", new Object[] {name, propertyName});
                if (LOGGER.isLoggable(Level.WARNING)) {
                    LOGGER.logp(Level.WARNING, CLASS_NAME, "setProperties", msg, e);
                }
            } 
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "setProperties", handler);
        }
    }
    
    /**
     * Builds a new instance of className and confirms it is an instance of c, so the caller's cast
     * to c cannot fail.
     */
    protected Object createHandler(Class c) throws EventHandlerInitException {
    	Object newInstance = null;
        try {
        	// The class is resolved with the calling thread's context class loader, not with the
        	// loader that loaded this class.
        	Class handlerClass = Thread.currentThread().getContextClassLoader().loadClass(className);
            // Class.newInstance needs an accessible no-argument constructor; a missing or
            // inaccessible one ends in the InstantiationException or IllegalAccessException
            // handlers below.
            newInstance = handlerClass.newInstance();
            
            // The EventHandlerInitException thrown here is not one of the caught types below, so
            // it leaves the method directly.
            if (!c.isInstance(newInstance)) {
                String msg = bundle.getString("error.eventhandler.class.invalid", new Object[] {name, className});
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.logp(Level.SEVERE, CLASS_NAME , "instantiateHandler", msg);
                }
                throw new EventHandlerInitException(msg);
            }
            
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, "init", "Successfully created event handler instance for {0}", name);
            }

        } catch (ClassNotFoundException cnfe) {
            String msg = bundle.getString("error.eventhandler.class.notfound", new Object[] {name, className});
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS_NAME , "init", msg, cnfe);
            }
            throw new EventHandlerInitException(msg, cnfe);
        } catch (InstantiationException ie) {
            String msg = bundle.getString("error.eventhandler.class.instantiate", new Object[] {name, className});
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS_NAME , "init", msg, ie);
            }
            throw new EventHandlerInitException(msg, ie);
        } catch (IllegalAccessException iae) {
            String msg = bundle.getString("error.eventhandler.class.illegal", new Object[] {name, className});
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.logp(Level.SEVERE, CLASS_NAME , "init", msg, iae);
            }
            throw new EventHandlerInitException(msg, iae);
        } 
        
        // Non-null on every normal return, since each failure path above throws.
        return newInstance;
    }
}
