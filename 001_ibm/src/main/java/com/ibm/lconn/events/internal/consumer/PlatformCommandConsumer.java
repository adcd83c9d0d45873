package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.EventConstants.DataSet;
import com.ibm.lconn.events.internal.EventConstants.Source;
import com.ibm.lconn.events.internal.EventConstants.Type;
import com.ibm.lconn.events.internal.invoke.async.AsyncEventInvokerException;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Implements InternalConsumer directly rather than extending AbstractInternalConsumer. Instead of
 * one JMS property, it marks command messages with one property per application.
 */
public class PlatformCommandConsumer implements InternalConsumer {

    private static final String CLASS_NAME = PlatformCommandConsumer.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private static final ResourceBundleHelper bundle = new ResourceBundleHelper(PlatformCommandConsumer.class);
	
    private static final String NAME = "CommandConsumer";
	/**
	 * Each entry becomes a string property set to "true" on every command message, so an entry
	 * added here is marked on later command messages.
	 */
	private static String apps[] = {
		"activities_command",
		"blogs_command",
		"bookmarks_command",
		"communities_command",
		"files_command",
		"homepage_command",
		"news_command",
		"forums_command",
		"wikis_command",
		"search_command",
		"mobile_command",
		"metrics_command"} ;

	
	/**
	 * Add an extra set of JMS properties.
	 * @param message The JMS message being augmented
	 * @throws AsyncEventInvokerException Thrown if an error occurs when augmenting the message
	 */
	public void augmentMessage(Message message) throws AsyncEventInvokerException {
		try {	
			// Each property is independent, so order does not matter. If a set fails part way, the
			// earlier properties stay on the message and the checked exception is still thrown.
			for (String app : apps) {
				message.setStringProperty(app, "true");
			}
				
			if(LOGGER.isLoggable(Level.FINEST)) {    	
				LOGGER.logp(Level.FINEST, CLASS_NAME, "augmentEventMapMessage", "Event is augmented for delivery to platform command consumers");             
			}
	    } catch (JMSException e) {
	    	// The same localized text is logged and carried in the thrown exception.
	    	String message1 = bundle.getString("error.augment.command.jms.message"); 
	    	if(LOGGER.isLoggable(Level.SEVERE) ) {
	    		LOGGER.logp(Level.SEVERE, CLASS_NAME, "augmentMessage",  
	    				message1, e);
	    	}
	    	// Throw a meaningful checked exception
	    	throw new AsyncEventInvokerException(message1, e);		    	    
	    }
	}

    /**
     * {@inheritDoc}
     * 
     *  @see com.ibm.lconn.events.internal.consumer.InternalConsumer#getName()
     */
    public String getName() {
        
        return NAME;
    }
	

    /**
     * An event is destined for the CommandConsumer if, and only if:
     * <ul>
     *  <li>It is of type {@link Type#COMMAND}</li>
     * </ul>
     * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#handles(EventConstants.Source, EventConstants.Type, String, boolean)
     * {@inheritDoc}
     */
	public boolean handles(Source source, Type type, String eventName, boolean activityStreamPublishing) {
        // Only COMMAND counts. Source, name and the activity stream flag are ignored.
        boolean result = false;
        
        // Check whether the event type is the correct one
        result = (type == Type.COMMAND);
    	
    	if(LOGGER.isLoggable(Level.FINEST)) {    	
    		LOGGER.logp(Level.FINEST, CLASS_NAME, "handles", "Event is destined for platform command consumers: {0}", result);        
    	}
    	
    	return result;
	}
	

    /**
     * The CommandConsumer does not require any data sets
     * @see com.ibm.lconn.events.internal.consumer.InternalConsumer#getRequiredDataSets(EventConstants.Source, EventConstants.Type, String)
     * {@inheritDoc}
     */
	public Set<DataSet> getRequiredDataSets(Source source, Type type,
			String eventName) {
		// It is assumed that this is only used for type == Type.COMMAND
		return null;
	}
}
