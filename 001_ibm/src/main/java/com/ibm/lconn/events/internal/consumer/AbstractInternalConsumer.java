/*
 * Shared base for internal consumers. It marks an outgoing JMS message for delivery to the
 * consumer by setting a string property to "true", using a property name the subclass chooses.
 */
package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.invoke.async.AsyncEventInvokerException;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;

public abstract class AbstractInternalConsumer implements InternalConsumer {
    
    private static final String CLASS_NAME = AbstractInternalConsumer.class.getName();
    private static final Logger LOGGER =  Logger.getLogger(CLASS_NAME);
    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(AbstractInternalConsumer.class);

    /**
     * Name of the JMS property set on augmented messages. Subclass constructors assign it, for
     * example "files" or "metrics".
     */
    protected String jmsProperty = null;
    private final String value = "true";    
  
    @Override
    public void augmentMessage(Message message) throws AsyncEventInvokerException {
    	
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, "augmentEventMapMessage");
        }
        
        // If setting the property throws a JMSException, the error is logged at SEVERE with a
        // localized text. It is then rethrown as AsyncEventInvokerException carrying that text and
        // the original cause, so callers deal with a single exception type.
        try {            
            if(LOGGER.isLoggable(Level.FINEST)){
                LOGGER.logp(Level.FINEST, CLASS_NAME, "augmentEventMapMessage",
                  "Event is augmented for delivery to " + getName());   
            }
            
            //Add the augmentation to the JMS message
            message.setStringProperty(jmsProperty, value);
            
        } catch (JMSException e) {
            String error = bundle.getString("error.augment.jms.message");
            if(LOGGER.isLoggable(Level.SEVERE)){
                LOGGER.logp(Level.SEVERE, CLASS_NAME, "augmentMessage", error, e);
            }
            throw new AsyncEventInvokerException(error, e);
        }
        
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.exiting(CLASS_NAME, "augmentEventMapMessage");
        }
    }

}
