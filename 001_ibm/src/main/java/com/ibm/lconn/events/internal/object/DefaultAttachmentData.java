/*
 * Reads the added and removed attachment sets from JSON strings in the event map, rebuilding each
 * element as a DefaultAttachment. serialize writes both sets back as JSON under the same two keys.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.Attachment;
import com.ibm.lconn.events.internal.AttachmentData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Attachments added and removed, stored under "_er_attach_added" and "_er_attach_removed". The
 * getters create and keep an empty set on first use.
 */
public class DefaultAttachmentData extends JSONAwareEventObject implements AttachmentData, EventObjectNodeSerializer {

	private Set<Attachment> added = null;
	private Set<Attachment> removed = null;

	@SuppressWarnings("unchecked")
	protected DefaultAttachmentData(Map<String, String> map) {
		this.added = (Set<Attachment>) expandJSONStringToLeafSet(map.get("_er_attach_added"), DefaultAttachment.class);
		this.removed = (Set<Attachment>) expandJSONStringToLeafSet(map.get("_er_attach_removed"), DefaultAttachment.class);
	}

	public Set<Attachment> getAdded() {
		if (this.added == null) {
			this.added = new HashSet<Attachment>();
		}
		return this.added;
	}

	/**
	 * Keeps the caller's set itself. Passing null makes the next getAdded create and keep an empty
	 * set.
	 */
	public void setAdded(Set<Attachment> attachments) {
		this.added = attachments;
	}

	public Set<Attachment> getRemoved() {
		if (this.removed == null) {
			this.removed = new HashSet<Attachment>();
		}
		return this.removed;
	}

	public void setRemoved(Set<Attachment> attachments) {
		this.removed = attachments;
	}

	public Map<String, String> serialize() {
		Map<String, String> props = new HashMap<String, String>(2);
		// The fields are passed as they are, not through the getters, so a set that was never
		// created stays null when it is flattened.
		props.put("_er_attach_added", flattenLeafSetToJSONString(this.added));
		props.put("_er_attach_removed", flattenLeafSetToJSONString(this.removed));
		return props;
	}
}
