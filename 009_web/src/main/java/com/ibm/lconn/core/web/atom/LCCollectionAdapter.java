/*
 * Turns one execute call into a call of a per-method handler: the target type and the HTTP method
 * pick one of the do methods. Every pair without its own handler, and every target that is neither
 * a collection nor an entry, goes to doExtensionRequest.
 */
package com.ibm.lconn.core.web.atom;

import org.apache.abdera.protocol.server.RequestContext;
import org.apache.abdera.protocol.server.ResponseContext;
import org.apache.abdera.protocol.server.TargetType;

/**
 * The action of a collection and its entries: a collection target answers GET, HEAD and POST, an
 * entry target GET, HEAD, OPTIONS, PUT and DELETE; any other request is an extension request.
 */
public interface LCCollectionAdapter extends LCAction {

	ResponseContext doGetFeed(RequestContext request) throws Exception;

	ResponseContext doHeadFeed(RequestContext request) throws Exception;

	ResponseContext doPostEntry(RequestContext request) throws Exception;

	ResponseContext doGetEntry(RequestContext request) throws Exception;

	ResponseContext doHeadEntry(RequestContext request) throws Exception;

	ResponseContext doOptionsEntry(RequestContext request) throws Exception;

	ResponseContext doPutEntry(RequestContext request) throws Exception;

	ResponseContext doDeleteEntry(RequestContext request) throws Exception;

	ResponseContext doExtensionRequest(RequestContext request) throws Exception;

	/**
	 * Method names compare ignoring case, so "get" on an entry reaches doGetEntry.
	 */
	default ResponseContext execute(LCRequestContext request) throws Exception {
		TargetType type = request.getTarget().getType();
		String method = request.getMethod();
		if (type == TargetType.TYPE_COLLECTION) {
			if ("GET".equalsIgnoreCase(method))
				return doGetFeed(request);
			if ("HEAD".equalsIgnoreCase(method))
				return doHeadFeed(request);
			if ("POST".equalsIgnoreCase(method))
				return doPostEntry(request);
		} else if (type == TargetType.TYPE_ENTRY) {
			if ("GET".equalsIgnoreCase(method))
				return doGetEntry(request);
			if ("HEAD".equalsIgnoreCase(method))
				return doHeadEntry(request);
			if ("OPTIONS".equalsIgnoreCase(method))
				return doOptionsEntry(request);
			if ("PUT".equalsIgnoreCase(method))
				return doPutEntry(request);
			if ("DELETE".equalsIgnoreCase(method))
				return doDeleteEntry(request);
		}
		// For example, PUT on a collection, POST on an entry, or any request on a target of
		// another type lands here.
		return doExtensionRequest(request);
	}
}
