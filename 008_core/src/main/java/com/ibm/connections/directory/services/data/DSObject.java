package com.ibm.connections.directory.services.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One directory entry (a user, group or organization) with its attributes by name: id, orgid,
 * entitlements (a comma list such as "bh_communities,lc_news") and any others of the entry.
 */
public class DSObject {

	private final String type;
	private final Map<String, String> attributes = new ConcurrentHashMap<String, String>();

	public DSObject(String type, Map<String, String> attributes) {
		this.type = type;
		this.attributes.putAll(attributes);
	}

	public String getType() {
		return type;
	}

	public String get(String name) {
		return attributes.get(name);
	}

	public String get_id() {
		return attributes.get("id");
	}

	public String get_orgid() {
		return attributes.get("orgid");
	}

	public String get_entitlements() {
		return attributes.get("entitlements");
	}

	public void set_entitlements(String entitlements) {
		attributes.put("entitlements", entitlements);
	}

	@Override
	public String toString() {
		return type + attributes;
	}
}
