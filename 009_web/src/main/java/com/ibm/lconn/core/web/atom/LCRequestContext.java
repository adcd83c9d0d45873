package com.ibm.lconn.core.web.atom;

import org.apache.abdera.protocol.server.RequestContext;

/**
 * The request context of the Atom/REST framework: an Abdera request context whose target
 * carries an action and filters.
 */
public interface LCRequestContext extends RequestContext {

	LCTarget getTarget();

	LCProvider getLCProvider();

	/**
	 * @return true if the request came over a secure channel
	 */
	boolean isSecure();
}
