/*
 * A serializable string map holding a user's identity fields and permission flags behind typed
 * accessors on fixed keys. Boolean flags are stored as the strings "true" or "false" and read back
 * with Boolean.valueOf, so a missing key reads as false. Being a plain HashMap, it also lets
 * callers put or read any other key directly.
 */
package com.ibm.lconn.core.acl.model;

import java.io.Serializable;
import java.util.HashMap;

public class UserInfo extends HashMap<String, String> implements Serializable {

	private static final long serialVersionUID = -2880665925404664155L;

	public UserInfo() {
		super();
		// Only canPersonalize gets an entry here; canView and canContribute stay absent until set,
		// yet still read as false.
		setCanPersonalize(false);
	}

	public boolean canPersonalize() {
		return Boolean.valueOf(get("canPersonalize"));
	}

	public void setCanPersonalize(boolean canPersonalize) {
		this.put("canPersonalize", String.valueOf(canPersonalize));
	}

	public boolean canView() {
		return Boolean.valueOf(get("canView"));
	}

	public void setCanView(boolean canView) {
		this.put("canView", String.valueOf(canView));
	}

	public boolean canContribute() {
		return Boolean.valueOf(get("canContribute"));
	}

	public void setCanContribute(boolean canContribute) {
		this.put("canContribute", String.valueOf(canContribute));
	}

	public String getDisplayName() {
		return get("displayName");
	}

	public void setDisplayName(String displayName) {
		this.put("displayName", displayName);
	}

	public String getEmail() {
		return get("email");
	}

	public void setEmail(String email) {
		this.put("email", email);
	}

	public String getUserId() {
		return get("userId");
	}

	public String getUserid() {
		return get("userid");
	}

	/**
	 * Writes the id under both "userId" and "userid" so getUserId and getUserid agree; putting
	 * either key directly breaks that pairing.
	 */
	public void setUserId(String userId) {
		this.put("userId", userId);
		this.put("userid", userId);
	}

	public String getOrgId() {
		return get("orgId");
	}

	public void setOrgId(String orgId) {
		this.put("orgId", orgId);
	}

	public String getOrgName() {
		return get("orgName");
	}

	public void setOrgName(String orgName) {
		this.put("orgName", orgName);
	}

	public String getKey() {
		return get("key");
	}

	public void setKey(String key) {
		this.put("key", key);
	}

}
