package com.ibm.lconn.core.circuitbreaker;

import com.netflix.hystrix.HystrixCommand;

/**
 * An abstract superclass to ultimately be wrapped using Java InvocationHandler (see HystrixHandler)
 * @param <T> the return type of the {@link HystrixCommand#execute()} method of your implementation
 */
public abstract class LCHystrixCommand<T> extends HystrixCommand<T>{

	public LCHystrixCommand(Setter setter) {
		super( setter );
	}
	
	/**
	 * You MUST implement the <code>run</code> method in a a derived class to define the actual behaviour you want LCHystrixCommand to have.
	 * Note that the {@link HystrixCommand#execute()} method in <code>HystrixCommand</code> is declared final.
	 * @see HystrixCommand#run()
	 * @return relevant object as defined in each derived <code>HystrixCommand</code>
	 */
	public T skipHystrixAndRun() throws Exception{
		// Runs on the caller's thread with no timeout, pool, fallback or circuit; used when the
		// breaker is disabled.
		return run();
	}
}
