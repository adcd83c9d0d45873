package com.ibm.lconn.core.circuitbreaker;

import com.netflix.hystrix.exception.HystrixBadRequestException;
import com.netflix.hystrix.exception.HystrixRuntimeException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interceptor to automatically hook all calls to the provider interfaces.
 */
public class HystrixHandler implements InvocationHandler
{
	private static Log LOGGER = LogFactory.getLog(HystrixHandler.class); 

	private LCHystrixCommand hc;
	/**
	 * Decided once when the class loads; Hystrix is bypassed unless HystrixInit reported enabled
	 * at that moment.
	 */
	private static boolean skipHystrix = true;
	static {
		if (HystrixInit.isEnabled()){
			skipHystrix = false;
		}
	}
	
	/**
	 * Pass in the command to run
	 * @param aObject the command invoked for each call
	 */
	public HystrixHandler(LCHystrixCommand aObject)
	{
		hc = aObject;
	}

	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			if (skipHystrix){
			    if (LOGGER.isTraceEnabled())
			    	LOGGER.debug("skipping hystrix, invoking run method directly on "+method.toGenericString());
			    // The bypass calls run() directly, with no timeout, thread pool, fallback or
			    // circuit state.
			    return hc.skipHystrixAndRun();
			} else {
				if (LOGGER.isTraceEnabled()) {
					LOGGER.debug("invoking hystrix wrapper on "+method.toGenericString());
					LOGGER.debug("HystrixKey="+hc.getCommandKey().name());
				}
				return hc.execute();
			}
					
		} catch (HystrixRuntimeException e) {
			// HystrixRuntimeExceptions can be thrown for these reasons:
			//  1) The callable has thrown an exception that we need to get to
			//  2) Hystrix is rejecting the call for some other reason and we should throw it
			if (LOGGER.isTraceEnabled()) LOGGER.debug("caught exception "+e.toString()+", decoding");
			// Only COMMAND_EXCEPTION wraps an exception thrown by run(); timeouts, rejections and
			// short circuits are rethrown unchanged.
			if (e.getFailureType().equals(HystrixRuntimeException.FailureType.COMMAND_EXCEPTION)){
				// scenario one, check if the interface throws exceptions that are the same as the underlying exception
				Class<?>[] exceptions = method.getExceptionTypes();
				for (int i = 0; i < exceptions.length; i++){
					if(LOGGER.isTraceEnabled()) LOGGER.debug("Comparing "+e.getCause().getClass()+ " against "+exceptions[i]);
					// Exact class match only, so a subclass of a declared exception is not
					// unwrapped. Matching against the method's declared types keeps a checked
					// cause from leaving the proxy as UndeclaredThrowableException.
					if (e.getCause().getClass() == exceptions[i]){
						if(LOGGER.isTraceEnabled()) LOGGER.debug("throwing underlying exception "+e.getCause());
						throw e.getCause();
					}
				}
				// could not find a match, just throw the original exception
				if(LOGGER.isTraceEnabled()) LOGGER.debug("failed to locate root exception, throwing original ("+e.toString()+")");
				throw e;
			} else {
				// throw the original exception as it was hystrix related
				if(LOGGER.isTraceEnabled()) LOGGER.debug("Exception is circuit breaker related, throwing original ("+e.toString()+")");
				throw e;
			}
		} catch (HystrixBadRequestException e) {
			// Bad-request exceptions are unwrapped so callers see the underlying cause rather than
			// the Hystrix wrapper.
			Throwable t = findCause(e);
			if(LOGGER.isTraceEnabled()){
				if (t == e){
					LOGGER.debug("HystrixBadRequestException caught and can't locate recognized cause.");
					e.printStackTrace(System.out);
				}else
					LOGGER.debug("HystrixBadRequestException caught, throwing cause ("+t+")");
			}
			throw findCause(t);
		}
	}
	
	/**
	 * Walk the cause chain of the Throwable until we find one that ISN'T a HystrixRuntimeException or
	 * HystrixBadRequestException and whose cause isn't one either.
	 */
	public static Throwable findCause(Throwable e){
		if(LOGGER.isTraceEnabled()) {
			LOGGER.debug("Throwable: "+e.toString());
			if(e.getCause() != null)
				LOGGER.debug("Cause: "+e.getCause().toString());
			else
				LOGGER.debug("Cause is null");
		}
		// Stops at a null or self-referencing cause as well. Example: HystrixBadRequestException
		// -> IOException -> null returns the IOException; a Hystrix exception with no cause is
		// returned as is.
		while (e != null && (e instanceof HystrixRuntimeException || e.getCause() instanceof HystrixRuntimeException || 
				e instanceof HystrixBadRequestException || e.getCause() instanceof HystrixBadRequestException ) &&
				e.getCause() != null && e.getCause() != e) {
			e = e.getCause();
		}
		if (LOGGER.isTraceEnabled()) LOGGER.debug("Returning "+e.toString());
		return e;
	}
}
