package com.ibm.lconn.core.web.bidi;

/**
 * String tests of the list tags.
 */
public class StringHelper {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
