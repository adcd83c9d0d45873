package com.ibm.connections.directory.services.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One directory entry (a user, group, organization or subscription) with its attributes by name:
 * id, orgid, name, email, entitlements (a comma list such as "bh_communities,lc_news") and any
 * others of the entry.
 */
public class DSObject {

	private final String type;
	private final Map<String, String> attributes = new ConcurrentHashMap<String, String>();

	/** The entry types by number, as the directory's callers name them. */
	private static final String[] TYPES = { "user", "group", null, null, null, null, null, null, "organization" };

	/** A blank entry, e.g. a message row in a list of entries. */
	public DSObject() {
		this("user", new java.util.HashMap<String, String>());
	}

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

	public String get_name() {
		return attributes.get("name");
	}

	public void set_name(String name) {
		attributes.put("name", name);
	}

	public String get_email() {
		return attributes.get("email");
	}

	/** The login names (the comma list of the login attribute); empty if none. */
	public java.util.List<String> get_login() {
		String login = attributes.get("login");
		return login == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<String>(java.util.Arrays.asList(login.split("\\s*,\\s*")));
	}

	/** Whether the entry is marked inactive="true". */
	public boolean is_inactive() {
		return Boolean.parseBoolean(attributes.get("inactive"));
	}

	public String get_guid() {
		return attributes.get("guid");
	}

	public String get_dn() {
		return attributes.get("dn");
	}

	public String get_description() {
		return attributes.get("description");
	}

	public String get_primaryOrgid() {
		return attributes.get("primaryOrgid");
	}

	/** The type's number: user 0, group 1, organization 8, subscription 24. */
	public int get_type() {
		return typeOf(type);
	}

	static int typeOf(String type) {
		return "subscription".equals(type) ? 24 : java.util.Arrays.asList(TYPES).indexOf(type);
	}

	/** The entry's attributes, each as the list of its comma-separated values. */
	public Map<String, Object> get_ext() {
		Map<String, Object> ext = new java.util.HashMap<String, Object>();
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			ext.put(e.getKey(), java.util.Arrays.asList(e.getValue().split("\\s*,\\s*")));
		}
		return ext;
	}

	public String getExtValue(String name) {
		return attributes.get(name);
	}

	/** The entries of this type number. */
	public static DSObject[] getSubsetByType(DSObject[] objects, int type) {
		java.util.List<DSObject> subset = new java.util.ArrayList<DSObject>();
		for (DSObject o : objects) {
			if (o.get_type() == type) {
				subset.add(o);
			}
		}
		return subset.toArray(new DSObject[subset.size()]);
	}

	@Override
	public String toString() {
		return type + attributes;
	}
}
