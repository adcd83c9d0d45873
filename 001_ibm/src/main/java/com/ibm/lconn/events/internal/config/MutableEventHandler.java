package com.ibm.lconn.events.internal.config;

import com.ibm.connections.spi.events.EventHandlerException;
import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.connections.spi.events.object.mutable.MutableEvent;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.spi.sync.PreEventHandlerRuntime;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal extension of eventing API supplied object for handling all the 
 * implementation specific tasks.
 *
 */
public class MutableEventHandler extends AbstractEventHandler {
  
  private final static String CLASS_NAME = MutableEventHandler.class.getName();
  private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Unlike EventHandler, there is no invocation point or transactional flag. The runtime receives
   * a MutableEvent, which it can alter before the event is delivered further.
   */
  private PreEventHandlerRuntime handler = null;

  /**
   * Construct an internal representation of an {@link com.ibm.connections.spi.
   * events.EventHandler}.
   * @param handlerName Handler classname.
   * @param subscriptions Event handler event subscriptions.
   * @param dataSets Data sets requested by an Eventhandler.
   * @param handler Internal invocation object. 
   */
  protected MutableEventHandler(String handlerName,  
      Set<Subscription> subscriptions, Set<EventConstants.DataSet> dataSets,
      PreEventHandlerRuntime handler){
    
   
    super(handlerName, subscriptions, dataSets);
    this.handler = handler;
  }
 
  /**
   * Invoke an implementation specific event handler.
   * @param event Event to be passed through to the configured event handler.
   */
  public void invoke(MutableEvent event)
  throws EventHandlerException, EventHandlerInitException{
    // Guarded so the argument array is only built when FINER tracing is on.
    if(LOGGER.isLoggable(Level.FINER)){
      LOGGER.entering(CLASS_NAME, "invoke", new Object[]{getName(), event});
    }
    
    // Exceptions from the runtime propagate unchanged, with no exit trace.
    handler.invoke(event);
    
    if(LOGGER.isLoggable(Level.FINER)){
      LOGGER.exiting(CLASS_NAME, "invoke");
    }
  }

	@Override
	public void destroy() {
	    if(LOGGER.isLoggable(Level.FINER)){
	      LOGGER.entering(CLASS_NAME, "destroy");
	    }
	    
	    // The runtime given at construction must be non-null, or destroy throws
	    // NullPointerException.
	    handler.destroy();
	    
	    if(LOGGER.isLoggable(Level.FINER)){
	      LOGGER.exiting(CLASS_NAME, "destroy");
	    }
	}
}
