package com.ibm.lconn.events.internal.object;

/**
 * Implemented by values that flatten to one string, such as a recipient.
 */
public interface EventObjectLeafSerializer {
	/*
	 * serialize a leaf object into a String
	 */
	public String serialize();
}
