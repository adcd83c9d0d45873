/*
 * Stores id strings in a linked list and finds one by case-insensitive match, returning the stored
 * spelling or an empty string when nothing matches.
 */
package com.ibm.lconn.statusupdates.opensocial.model;

import java.util.LinkedList;

public class IdList extends LinkedList<String> {

	/**
	 * The argument is cast to String, so a non-String throws ClassCastException, and a null id
	 * matches nothing and yields "". The scan is linear and returns the first match in insertion
	 * order.
	 */
	public String containsid(Object spf) {
		String id = (String) spf;
		for (String record : this) {
			if (record.equalsIgnoreCase(id)) {
				return record;
			}
		}
		return "";

	}
}
