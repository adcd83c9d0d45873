/*
 * Holds an organization's ID and name. The LeafData constructor parses the JSON list that
 * serialize writes, so the two round-trip. Only a constructor sets the ID, because it has no
 * setter.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.Organization;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An organization by external ID and name, serialized as a two-element JSON list [id, name].
 */
public class DefaultOrganization extends JSONAwareEventObject implements Organization, EventObjectLeafSerializer {

	private String id = null;
	private String name = null;

	/**
	 * Leaves both the ID and the name null.
	 */
	protected DefaultOrganization() {
	}

	protected DefaultOrganization(String extId) {
		this.id = extId;
	}

	/**
	 * Needs at least two elements, with the ID at index 0 and the name at index 1. A shorter list
	 * makes get throw IndexOutOfBoundsException.
	 */
	protected DefaultOrganization(LeafData data) {
		List<String> list = expandJSONStringToStringList(data.getData());
		this.id = list.get(0);
		this.name = list.get(1);
	}

	public String getID() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality requires the same class and equal ID and name, matching the fields that
		// hashCode uses.
		return obj != null && getClass() == obj.getClass()
				&& Objects.equals(id, ((DefaultOrganization) obj).id) && Objects.equals(name, ((DefaultOrganization) obj).name);
	}

	public String serialize() {
		List<String> list = new ArrayList<String>(2);
		list.add(this.id);
		list.add(this.name);
		return flattenStringListToJSONString(list);
	}
}
