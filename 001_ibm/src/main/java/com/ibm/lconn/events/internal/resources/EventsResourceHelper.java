/*
 * Lazily builds a ResourceBundleHelper for the events internal resources on the first call and
 * returns that cached instance afterwards.
 */
package com.ibm.lconn.events.internal.resources;

import com.ibm.ventura.util.ResourceBundleHelper;

public class EventsResourceHelper {
	private static ResourceBundleHelper _helper;
	
	public static ResourceBundleHelper getResourceHelper() {
		if(_helper == null) {
			_helper = new ResourceBundleHelper("com.ibm.lconn.events.internal_resources");
		}
		
		return _helper;
	}
}
