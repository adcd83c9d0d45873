/*
 * Carries the submitting thread's HttpServletRequest over to the Hystrix worker thread that runs
 * the wrapped callable. The constructor captures the request, and call installs it around the
 * delegated work.
 */
package com.ibm.lconn.core.circuitbreaker;

import com.ibm.lconn.core.url.ThreadHttpRequest;

import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LCHystrixContextCallable<K> implements Callable<K> {
	
	private final static Log LOGGER = LogFactory.getLog( LCHystrixContextCallable.class );
	private HttpServletRequest threadRequest = null;
	private final Callable<K> actual;

	public LCHystrixContextCallable(Callable<K> actual){
		this.actual = actual;
		// Runs on the submitting thread, where ThreadHttpRequest holds the current request.
		HttpServletRequest req = ThreadHttpRequest.get();
		if (req != null){
			if (LOGGER.isTraceEnabled()) LOGGER.trace("Got Thread Local Request: "+req);
			threadRequest = req;
		} else {
			if (LOGGER.isTraceEnabled()) LOGGER.trace("No Thread Local Request");
		}
	}

	@Override
	public K call() throws Exception{
		try {
			if (threadRequest != null){
				if (LOGGER.isTraceEnabled()) LOGGER.trace("Setting thread local in worker thread");
				ThreadHttpRequest.set(threadRequest);
			}
			return actual.call();
		} finally {
			if (threadRequest != null){
				if (LOGGER.isTraceEnabled()) LOGGER.trace("Remove thread local in worker thread");
				// Removing the request in finally, even when the call throws, keeps a pooled
				// thread from holding a stale request for its next task.
				ThreadHttpRequest.remove();
			}
		}
	}
}
