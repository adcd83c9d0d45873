/*
 * Carries only a community id; subclasses add more detail.
 */
package com.ibm.lconn.core.web.layout;

/**
 * Static community parameters
 */
public class CommunityHandle {
	private String id;

	public CommunityHandle(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
