package com.ibm.lconn.events.internal.object;

import java.util.Map;

/**
 * Implemented by objects that flatten into several named string properties.
 */
public interface EventObjectNodeSerializer {
	/*
	 * serialize a node object into a map of property names to values
	 */
	public Map<String, String> serialize();
}
