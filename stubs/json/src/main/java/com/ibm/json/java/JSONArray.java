// Stand-in for the vendor's JSON library: a JSON array is a list of its values (JSONObject,
// JSONArray, String, Long, Double, Boolean or null); toString writes it as JSON text.
package com.ibm.json.java;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;

	/** This array as JSON text. */
	public String toString() {
		StringBuilder b = new StringBuilder();
		JSONObject.write(b, this, null);
		return b.toString();
	}
}
