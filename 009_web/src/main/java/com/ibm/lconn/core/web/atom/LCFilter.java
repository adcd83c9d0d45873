package com.ibm.lconn.core.web.atom;

import org.apache.abdera.protocol.server.ResponseContext;

/**
 * Runs before a target's action; it either answers the request itself or calls chain.next.
 */
public interface LCFilter {

	ResponseContext filter(LCRequestContext request, LCFilterChain chain) throws Exception;
}
