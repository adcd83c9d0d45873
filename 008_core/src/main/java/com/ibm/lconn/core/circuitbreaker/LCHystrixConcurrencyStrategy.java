/*
 * Supplies Hystrix with WebSphere-managed worker threads, and with callables that carry the
 * caller's HTTP request onto them. HystrixInit.init registers this strategy, after which Hystrix
 * calls wrapCallable for every command and getThreadPool for each pool it creates.
 */
package com.ibm.lconn.core.circuitbreaker;

import com.ibm.lconn.core.concurrent.WASThreadFactory;
import com.ibm.websphere.asynchbeans.WorkManager;
import com.netflix.hystrix.HystrixThreadPoolKey;
import com.netflix.hystrix.strategy.concurrency.HystrixConcurrencyStrategy;
import com.netflix.hystrix.strategy.properties.HystrixProperty;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LCHystrixConcurrencyStrategy extends HystrixConcurrencyStrategy {
	private static Log LOGGER = LogFactory.getLog(HystrixConcurrencyStrategy.class); 
	

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Callable wrapCallable(Callable callable) {
		// Wrapping happens on the submitting thread, so LCHystrixContextCallable captures that
		// thread's request before the work moves to a pool thread.
		return new LCHystrixContextCallable<Object>(callable);
	}

	@Override
	public ThreadPoolExecutor getThreadPool(HystrixThreadPoolKey threadPool,
			HystrixProperty<Integer> corePoolSize,
			HystrixProperty<Integer> maximumPoolSize,
			HystrixProperty<Integer> keepAliveTimeInMinutes,
			TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		ThreadPoolExecutor ret = null;
		
		try {
			// Threads are made by WASThreadFactory over the wm/default work manager; a failed
			// lookup is logged and the default Hystrix thread pool is used instead.
			WorkManager wm = (WorkManager) new InitialContext().lookup("wm/default");
			WASThreadFactory tf = new WASThreadFactory(wm);
			// Pool sizes and keep-alive are read once from the Hystrix properties at creation.
			// Later property changes do not resize this executor.
			ret = new ThreadPoolExecutor(corePoolSize.get(), maximumPoolSize.get(), keepAliveTimeInMinutes.get(), unit, workQueue, tf);
		} catch (NamingException e) {
			LOGGER.error("err.failed.to.set.threadpool", e);
			// The fallback pool uses Hystrix's own threads and skips the work manager.
			ret = super.getThreadPool(threadPool, corePoolSize, maximumPoolSize, keepAliveTimeInMinutes, unit, workQueue);
		}
		
		return ret;
	}

}
