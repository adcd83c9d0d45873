/*
 * Keeps one map-backed LCModel per request as an attribute under LCModel.MODEL_KEY, reachable from
 * either an Abdera RequestContext or a plain HttpServletRequest. The getModel overloads create and
 * store the model on first use unless told not to. The attribute getters never create one, while
 * the setters always do.
 */
package com.ibm.lconn.core.web.atom.util;

import com.ibm.lconn.core.web.atom.LCModel;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.abdera.protocol.server.RequestContext;

public final class LCModelHelper {

	private static final class ModelImpl extends HashMap<String, Object> implements LCModel {
		/** generated serialVersionUID */
		private static final long serialVersionUID = -3891001905064619160L;

		public ModelImpl() {
		}

		public ModelImpl(Map<? extends String, ? extends Object> map) {
			super(map);
		}
	}
	
	public static final LCModel getModel(RequestContext requestContext) {
		return getModel(requestContext, true);
	}
	
	public static final LCModel getModel(RequestContext requestContext, boolean createIfDoesNotExist) {
		// Reads only the REQUEST scope; with createIfDoesNotExist false, a missing model comes
		// back as null.
		LCModel model = (LCModel) requestContext.getAttribute(RequestContext.Scope.REQUEST, LCModel.MODEL_KEY);
		if (model == null && createIfDoesNotExist) {
			model = new ModelImpl();
			requestContext.setAttribute(LCModel.MODEL_KEY, model);
		}
		return model;
	}

	public static final LCModel getModel(HttpServletRequest request) {
		return getModel(request, true);
	}
	
	public static final LCModel getModel(HttpServletRequest request, boolean createIfDoesNotExist) {
		LCModel model = (LCModel) request.getAttribute(LCModel.MODEL_KEY);
		if (model == null && createIfDoesNotExist) {
			model = new ModelImpl();
			request.setAttribute(LCModel.MODEL_KEY, model);
		}
		return model;
	}

	public static final Object getModelAttribute(RequestContext requestContext, String key) {
		LCModel model = getModel(requestContext, false);
		// Returns null both when no model exists and when the key is absent or maps to null.
		return model == null ? null : model.get(key);
	}

	public static final Object getModelAttribute(HttpServletRequest request, String key) {
		LCModel model = getModel(request, false);
		return model == null ? null : model.get(key);
	}

	public static final Object setModelAttribute(RequestContext requestContext, String key, Object value) {
		LCModel model = getModel(requestContext);
		// Returns the previous value for key, or null, as Map.put does.
		return model.put(key, value);
	}

	public static final Object setModelAttribute(HttpServletRequest request, String key, Object value) {
		LCModel model = getModel(request);
		return model.put(key, value);
	}

}
