package com.ibm.lconn.core.web.atom;

/**
 * Resolves something, such as the target, from a request.
 */
public interface LCResolver<T> {

	/**
	 * @return the resolved value, or null if there is none
	 */
	T resolve(LCRequestContext context);
}
