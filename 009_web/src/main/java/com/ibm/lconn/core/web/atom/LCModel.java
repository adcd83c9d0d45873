package com.ibm.lconn.core.web.atom;

import java.util.Map;

/**
 * The model of one request: named values that filters and actions share.
 */
public interface LCModel extends Map<String, Object> {

	/** The request attribute that holds the model. */
	String MODEL_KEY = LCModel.class.getName();
}
