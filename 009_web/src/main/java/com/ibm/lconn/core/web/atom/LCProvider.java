package com.ibm.lconn.core.web.atom;

import java.util.Map;

import org.apache.abdera.Abdera;
import org.apache.abdera.protocol.server.RequestContext;

/**
 * Resolves requests to targets. An implementation must also be an Abdera
 * {@link org.apache.abdera.protocol.server.Provider}, as the request context is built on it.
 */
public interface LCProvider {

	/**
	 * Called once, with every servlet context init parameter.
	 */
	void init(Abdera abdera, Map<String, String> properties);

	/**
	 * @return the target of the request, or null if nothing matches
	 */
	LCTarget resolveTarget(RequestContext request);
}
