/*
 * Holds one decoded string element, passed to leaf-class constructors during expansion.
 */
package com.ibm.lconn.events.internal.object;

public class LeafData {
	
	private String data;
	
	public LeafData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
