package com.ibm.lconn.events.internal.config;

import com.ibm.connections.spi.events.EventHandlerException;
import com.ibm.connections.spi.events.EventHandlerInitException;
import com.ibm.connections.spi.events.object.Event;
import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.spi.EventHandlerRuntime;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal extension of eventing API supplied object for handling all the 
 * implementation specific tasks.
 *
 */
public class EventHandler extends AbstractEventHandler {
  
  /**
   * Subscription and Event handler state is kept per instance; only the logger and class name are
   * shared.
   */
  private final static String CLASS_NAME = EventHandler.class.getName();
  private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
  private EventConstants.InvocationPoint invoke = EventConstants.InvocationPoint.ASYNC;
  private EventHandlerRuntime handler = null;

  private boolean transactionalDelivery;

  /**
   * Construct an internal representation of an {@link com.ibm.connections.spi.
   * events.EventHandler}.
   * @param handlerName Handler classname.
   * @param invocation Handler invocation request.
   * @param subscriptions Event handler event subscriptions.
   * @param dataSets Data sets requested by an Eventhandler.
   * @param handler Internal invocation object. 
   */
  protected EventHandler(String handlerName, String invocation,  
      Set<Subscription> subscriptions, Set<EventConstants.DataSet> dataSets,
      EventHandlerRuntime handler, boolean transactionalDelivery){
    
   
    super(handlerName, subscriptions, dataSets);
   
    //Translate the invocation settings into something we can use later.    
    if(null == invocation || invocation.equals("")){
      this.invoke = EventConstants.InvocationPoint.ASYNC;
    }else{
      if(invocation.equalsIgnoreCase("SYNC")){
        this.invoke = EventConstants.InvocationPoint.SYNC_AFTER_COMMIT;
      }else if(invocation.equalsIgnoreCase("ASYNC")){
        this.invoke = EventConstants.InvocationPoint.ASYNC;
      }
    }
    this.handler = handler;
    this.transactionalDelivery = transactionalDelivery;
  }
 
  public EventConstants.InvocationPoint getInvocationPoint() {
    return invoke;
  }
  
  /**
   * Invoke an implementation specific event handler.
   * @param event Event to be passed through to the configured event handler.
   */
  public void invoke(Event event)
  throws EventHandlerException, EventHandlerInitException{
    // Guarded so the argument array is only built when FINER tracing is on.
    if(LOGGER.isLoggable(Level.FINER)){
      LOGGER.entering(CLASS_NAME, "invoke", new Object[]{getName(), event});
    }
    
    // Exceptions from the runtime propagate unchanged, and the exit trace is then skipped.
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
	    
	    // Delegates to the runtime, which must have been supplied as non-null at construction.
	    handler.destroy();
	    
	    if(LOGGER.isLoggable(Level.FINER)){
	      LOGGER.exiting(CLASS_NAME, "destroy");
	    }
	}

	/**
	 * Returned exactly as passed to the constructor; this class never derives or changes it.
	 */
	public boolean isTransactionalDelivery() {
		return transactionalDelivery;
	}  
}
