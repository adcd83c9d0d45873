/*
 * Adapts an annotated action bean to the LCCollectionAdapter interface. The constructor scans the
 * bean's class once into an AnnotatedBeanInfo. Each do* handler names its CollectionAction, and
 * doAction looks up the bean method registered for that action, invokes it with the request and
 * casts the result to ResponseContext.
 */
package com.ibm.lconn.core.web.atom.bean;

import com.ibm.lconn.core.web.atom.LCCollectionAdapter;
import com.ibm.lconn.core.web.atom.annotation.CollectionAction;
import com.ibm.lconn.core.web.atom.exception.UnsupportedActionMethodException;

import org.apache.abdera.protocol.server.RequestContext;
import org.apache.abdera.protocol.server.ResponseContext;

public final class AnnotatedLCCollectionAdapter implements LCCollectionAdapter {
	
	private final AnnotatedBeanInfo beanInfo;
	private final Object actionBean;

	public AnnotatedLCCollectionAdapter(Object actionBean) throws BeanMappingException {
		super();
		this.actionBean = actionBean;
		// Scanning happens here, so mapping problems in the bean class surface as
		// BeanMappingException when the adapter is built rather than on a request.
		beanInfo = new AnnotatedBeanInfo(actionBean.getClass());
	}

	public ResponseContext doGetFeed(RequestContext request) throws Exception {
		return doAction(CollectionAction.GetFeed, request);
	}

	public ResponseContext doHeadFeed(RequestContext request) throws Exception {
		return doAction(CollectionAction.HeadFeed, request);
	}

	public ResponseContext doDeleteEntry(RequestContext request) throws Exception {
		return doAction(CollectionAction.DeleteEntry, request);
	}

	public ResponseContext doGetEntry(RequestContext request) throws Exception {
		return doAction(CollectionAction.GetEntry, request);
	}

	public ResponseContext doHeadEntry(RequestContext request) throws Exception {
		return doAction(CollectionAction.HeadEntry, request);
	}

	public ResponseContext doOptionsEntry(RequestContext request) throws Exception {
		return doAction(CollectionAction.OptionsEntry, request);
	}

	public ResponseContext doPostEntry(RequestContext request) throws Exception {
		return doAction(CollectionAction.PostEntry, request);
	}

	public ResponseContext doPutEntry(RequestContext request) throws Exception {
		return doAction(CollectionAction.PutEntry, request);
	}

	/**
	 * Every extension request shares the single ExtensionAction entry, so one bean method serves
	 * them all.
	 */
	public ResponseContext doExtensionRequest(RequestContext request) throws Exception {
		return doAction(CollectionAction.ExtensionAction, request);
	}

	private ResponseContext doAction(CollectionAction action, RequestContext request) throws Exception {
		AnnotatedBeanMethodInfo beanMethodInfo = beanInfo.getRequestMethods().get(action);
		// An action the bean declares no method for is reported as a bad request, not as a coding
		// error.
		if (null == beanMethodInfo) {
			throw new UnsupportedActionMethodException();
		}
		// A null return from the bean method is passed through unchanged.
		return (ResponseContext)beanMethodInfo.invoke(actionBean, request);
	}

}
