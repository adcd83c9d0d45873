package com.ibm.lconn.core.web.atom;

import org.apache.abdera.protocol.server.ResponseContext;

/**
 * Answers the requests of a target.
 */
public interface LCAction {

	ResponseContext execute(LCRequestContext request) throws Exception;
}
