/*
 * Built either from the four identity strings or from the event map. The map constructor passes
 * the four plain keys to the other constructor and then rebuilds the owning organization from its
 * JSON list. serialize writes the same five keys back, so a round trip through the map keeps the
 * organization's ID and name along with the other fields.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.ContainerDetails;
import com.ibm.lconn.events.internal.Organization;

import java.util.HashMap;
import java.util.Map;

/**
 * The container of an event's item, stored under the "_er_container_*" keys; the owning
 * organization is a serialized DefaultOrganization.
 */
public class DefaultContainerDetails extends JSONAwareEventObject implements ContainerDetails, EventObjectNodeSerializer {

	private String uuid = null;
	private String name = null;
	private String htmlPath = null;
	private String atomPath = null;
	private Organization owningOrganization = null;

	/**
	 * This constructor leaves the owning organization null. Use setOwningOrganization to set it.
	 */
	protected DefaultContainerDetails(String uuid, String name, String htmlPath, String atomPath) {
		this.uuid = uuid;
		this.name = name;
		this.htmlPath = htmlPath;
		this.atomPath = atomPath;
	}

	protected DefaultContainerDetails(Map<String, String> map) {
		this(map.get("_er_container_id"), map.get("_er_container_name"), map.get("_er_container_html_path"),
				map.get("_er_container_atom_path"));
		String org = map.get("_er_container_owning_org");
		// If the key is absent, the organization stays null, and serialize then writes null under
		// "_er_container_owning_org".
		if (org != null) {
			this.owningOrganization = new DefaultOrganization(new LeafData(org));
		}
	}

	/**
	 * The UUID has no setter, so it is fixed once the object is constructed.
	 */
	public String getUUID() {
		return this.uuid;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHTMLPath() {
		return this.htmlPath;
	}

	public void setHTMLPath(String path) {
		this.htmlPath = path;
	}

	public String getAtomPath() {
		return this.atomPath;
	}

	public void setAtomPath(String path) {
		this.atomPath = path;
	}

	public Organization getOwningOrganization() {
		return this.owningOrganization;
	}

	public void setOwningOrganization(Organization organization) {
		this.owningOrganization = organization;
	}

	public Map<String, String> serialize() {
		Map<String, String> props = new HashMap<String, String>(5);
		props.put("_er_container_id", this.uuid);
		props.put("_er_container_name", this.name);
		props.put("_er_container_html_path", this.htmlPath);
		props.put("_er_container_atom_path", this.atomPath);
		// The organization is flattened to its own two-element JSON list string, which is the form
		// the map constructor wraps in LeafData and parses.
		props.put("_er_container_owning_org",
				this.owningOrganization == null ? null : this.owningOrganization.serialize());
		return props;
	}
}
